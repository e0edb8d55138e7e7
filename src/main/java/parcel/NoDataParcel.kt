/*
 * A safe parcel with no fields. Writing delegates to NoDataParcelCreator, and CREATOR is a JVM
 * static field so Android can read the parcel back.
 */
package parcel

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable

class NoDataParcel : AbstractSafeParcelable() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        NoDataParcelCreator.writeParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoDataParcel> = NoDataParcelCreator()
    }
}
