/*
 * Wraps a PendingIntent in a safe parcel. writeToParcel delegates to
 * ActionPendingIntentParcelCreator, and CREATOR is a static field so Android can unmarshal the
 * parcel.
 */
package parcel

import android.app.PendingIntent
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable

class ActionPendingIntentParcel(val pendingIntent: PendingIntent) : AbstractSafeParcelable() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        ActionPendingIntentParcelCreator.writeParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActionPendingIntentParcel> = ActionPendingIntentParcelCreator()
    }
}
