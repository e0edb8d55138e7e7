/*
 * Declares suspend-style operations on providers and appointments, each answering through its
 * Continuation. Provider lists and visit reasons take a refresh flag, which the DefaultImpls
 * helpers default to false. The remaining operations are keyed by Uuid: they read single bookings
 * or appointments, refresh pages, map providers to dates, build slot lists, and change an
 * appointment's state. Bookings can also be looked up by two strings, saved, and read as a Flow.
 */
package app.data.api;

import app.common.Uuid;

import app.model.Appointment;
import app.model.Provider;

import kotlinx.datetime.LocalDate;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlinx.coroutines.flow.Flow;

import kotlin.coroutines.Continuation;

public interface ProviderRepository {
    Object listAll(boolean refresh, Continuation<? super List<Provider>> continuation);

    abstract class DefaultImpls {
        // Bit 1 of the mask means the flag was omitted and defaults to false.
        public static Object listAll$default(ProviderRepository p, boolean z, Continuation<? super List<Provider>> continuation, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: listAll");
            }
            // For example, mask 1 with z true calls listAll(false), while mask 0 keeps z.
            return p.listAll((i & 1) != 0 ? false : z, continuation);
        }

        /**
         * Same default rule as listAll: bit 1 of the mask means the flag was omitted and
         * defaults to false.
         */
        public static Object listFavorites$default(ProviderRepository p, boolean z, Continuation<? super List<Appointment.VisitReason>> continuation, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: listFavorites");
            }
            return p.listFavorites((i & 1) != 0 ? false : z, continuation);
        }
    }

    /**
     * This reads one Booking by Uuid, whereas lookupRecord finds a Booking from two strings.
     */
    Object getLocalItem(Uuid uuid, Continuation<? super Appointment.Booking> continuation);

    Object getLocalPage(Uuid uuid, Continuation<? super Appointment> continuation);

    Object refreshPages(Uuid uuid, Continuation<? super Unit> continuation);

    /**
     * The result maps each Provider to a LocalDate for the given Uuid.
     */
    Object loadIndex(Uuid uuid, Continuation<? super Map<Provider, LocalDate>> continuation);

    Object buildSummaries(Uuid uuid, Continuation<? super List<Appointment.Slot>> continuation);

    Object lookupRecord(String str, String str2, Continuation<? super Appointment.Booking> continuation);

    Object fetchRemoteItems(Continuation<? super String> continuation);

    Object fetchAll(Continuation<? super List<Appointment.CancellationReason>> continuation);

    Object clearLocal(Continuation<? super Unit> continuation);

    Object syncLists(boolean refresh, Continuation<? super List<Appointment>> continuation);

    /**
     * Callers receive a Flow of appointment lists, so they observe a stream of lists rather than
     * one snapshot.
     */
    Object getLocalItems(Continuation<? super Flow<? extends List<Appointment>>> continuation);

    Object listFavorites(boolean refresh, Continuation<? super List<Appointment.VisitReason>> continuation);

    Object saveRecord(Appointment.Booking record, Continuation<? super Unit> continuation);

    /**
     * Cancels with a reason, unlike publishSummary, which only marks the appointment as fulfilled.
     */
    Object updateItem(Uuid uuid, Appointment.CancellationReason cancellationReason, Continuation<? super Unit> continuation);

    /**
     * This takes only a Uuid, with no CancellationReason.
     */
    Object publishSummary(Uuid uuid, Continuation<? super Unit> continuation);
}
