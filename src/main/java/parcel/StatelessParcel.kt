/*
 * A safe parcel with no state. Writing delegates to StatelessParcelCreator, and CREATOR is exposed
 * as a static field for Android unmarshalling.
 */
package parcel

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable

class StatelessParcel : AbstractSafeParcelable() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        StatelessParcelCreator.writeParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StatelessParcel> = StatelessParcelCreator()
    }
}
