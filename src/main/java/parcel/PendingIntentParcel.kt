/*
 * Wraps a PendingIntent in a safe parcel. writeToParcel hands the work to
 * PendingIntentParcelCreator, and @JvmField makes CREATOR the static field that Android needs to
 * rebuild it.
 */
package parcel

import android.app.PendingIntent
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable

class PendingIntentParcel(val pendingIntent: PendingIntent) : AbstractSafeParcelable() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        PendingIntentParcelCreator.writeParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PendingIntentParcel> = PendingIntentParcelCreator()
    }
}
