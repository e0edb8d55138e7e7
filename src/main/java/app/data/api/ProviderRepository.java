package app.data.api;

import app.common.Uuid;

import app.model.Booking;

import za.e_2;

public interface ProviderRepository {
    /**
     * Providers are loaded asynchronously and the result is delivered through the continuation.
     */
    Object getProviders(boolean z, e_2 continuation);

    abstract class DefaultImpls {
        // Bit 1 of the mask means the flag was omitted and defaults to false.
        public static Object getProviders$default(ProviderRepository p, boolean z, e_2 continuation, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getProviders");
            }
            return p.getProviders((i & 1) != 0 ? false : z, continuation);
        }

        /**
         * Same default rule as getProviders: bit 1 of the mask means the flag was omitted and
         * defaults to false.
         */
        public static Object getVisitReasons$default(ProviderRepository p, boolean z, e_2 continuation, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getVisitReasons");
            }
            return p.getVisitReasons((i & 1) != 0 ? false : z, continuation);
        }
    }

    /**
     * Each lookup by provider id runs asynchronously through the continuation.
     */
    Object getProviderProfile(Uuid uuid, e_2 continuation);

    Object getProviderSchedule(Uuid uuid, e_2 continuation);

    Object getProviderRates(Uuid uuid, e_2 continuation);

    Object getProviderAvailability(Uuid uuid, e_2 continuation);

    Object getProviderSlots(Uuid uuid, e_2 continuation);

    /**
     * Searches using two text arguments and returns the matches through the continuation.
     */
    Object findProviders(String str, String str2, e_2 continuation);

    Object getSpecialties(e_2 continuation);

    Object getLanguages(e_2 continuation);

    Object getTimeZones(e_2 continuation);

    Object getCountries(boolean z, e_2 continuation);

    Object getStates(e_2 continuation);

    Object getVisitReasons(boolean z, e_2 continuation);

    Object createBooking(Booking.Appointment appointment, e_2 continuation);

    /**
     * Needs a reason, unlike cancelAppointment, which takes only the id.
     */
    Object cancelBooking(Uuid uuid, Booking.CancellationReason cancellationReason, e_2 continuation);

    Object cancelAppointment(Uuid uuid, e_2 continuation);
}
