package parcel

import android.os.Parcel
import android.os.Parcelable
import common.BaseParcelable

/**
 * Parceling is delegated to FlagParcelCreator, so the write order there must match what its
 * CREATOR reads back.
 */
class FlagParcel(val flag: Boolean) : BaseParcelable() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        FlagParcelCreator.writeParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FlagParcel> = FlagParcelCreator()
    }
}
