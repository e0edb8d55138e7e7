package app.data.api;

import za.e_2;

public interface InsuranceRepository {
    /**
     * The flag is optional and defaults to false through DefaultImpls.
     */
    Object getInsurances(boolean z, e_2 continuation);

    abstract class DefaultImpls {
        // Bit 1 of the mask means the flag was omitted and defaults to false.
        public static Object getInsurances$default(InsuranceRepository repository, boolean z, e_2 continuation, int i2, Object obj) {
            // A non-null last argument means a super call with defaults, which is rejected.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getInsurances");
            }
            return repository.getInsurances((i2 & 1) != 0 ? false : z, continuation);
        }
    }
}
