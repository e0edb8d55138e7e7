/*
 * Carries a single boolean as a safe parcel. Serialization goes through FlagParcelCreator, which
 * is also exposed as the static CREATOR field.
 */
package parcel

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable

class FlagParcel(val flag: Boolean) : AbstractSafeParcelable() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        FlagParcelCreator.writeParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FlagParcel> = FlagParcelCreator()
    }
}
