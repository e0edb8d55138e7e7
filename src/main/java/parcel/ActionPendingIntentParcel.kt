package parcel

import android.app.PendingIntent
import android.os.Parcel
import android.os.Parcelable
import common.BaseParcelable

/**
 * Kept as a type apart from PendingIntentParcel, with its own creator, so both sides can tell the
 * two payloads apart.
 */
class ActionPendingIntentParcel(val pendingIntent: PendingIntent) : BaseParcelable() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        ActionPendingIntentParcelCreator.writeParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActionPendingIntentParcel> = ActionPendingIntentParcelCreator()
    }
}
