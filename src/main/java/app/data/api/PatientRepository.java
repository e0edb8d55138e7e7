package app.data.api;

import app.model.Patient;

import files.FilePath;

import za.e_2;

public interface PatientRepository {
    /**
     * The flag is optional and defaults to false through the helper below.
     */
    Object getPatient(boolean z, e_2 continuation);

    Object updatePatient(Patient patient, e_2 continuation);

    Object uploadAvatar(FilePath filePath, e_2 continuation);

    Object getMedications(e_2 continuation);

    Object getConsents(e_2 continuation);

    abstract class DefaultImpls {
        // Bit 1 of the mask means the flag was omitted and defaults to false.
        public static Object getPatient$default(PatientRepository r, boolean z, e_2 continuation, int i, Object obj) {
            // A non-null last argument means a super call with defaults, which is rejected.
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getPatient");
            }
            return r.getPatient((i & 1) != 0 ? false : z, continuation);
        }
    }
}
