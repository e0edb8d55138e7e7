/*
 * Pairs a type string with a Bundle in a safe parcel. Writing delegates to
 * TypedBundleParcelCreator, and CREATOR is exposed as a static field for unmarshalling.
 */
package parcel

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable

class TypedBundleParcel(
    val type: String,
    val data: Bundle,
) : AbstractSafeParcelable() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        TypedBundleParcelCreator.writeParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TypedBundleParcel> = TypedBundleParcelCreator()
    }
}
