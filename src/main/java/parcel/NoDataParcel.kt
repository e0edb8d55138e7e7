package parcel

import android.os.Parcel
import android.os.Parcelable
import common.BaseParcelable

/**
 * Carries no fields; the creator still writes whatever framing BaseParcelable expects.
 */
class NoDataParcel : BaseParcelable() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        NoDataParcelCreator.writeParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoDataParcel> = NoDataParcelCreator()
    }
}
