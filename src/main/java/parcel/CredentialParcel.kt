/*
 * Wraps a TypedBundleParcel credential in a safe parcel. Writing delegates to
 * CredentialParcelCreator, and CREATOR is exposed as a static field for unmarshalling.
 */
package parcel

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable

class CredentialParcel(val credential: TypedBundleParcel) : AbstractSafeParcelable() {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        CredentialParcelCreator.writeParcel(this, dest, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CredentialParcel> = CredentialParcelCreator()
    }
}
