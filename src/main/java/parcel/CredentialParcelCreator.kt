/*
 * Serialises CredentialParcel as a SafeParcel object with a single nested parcelable field.
 * Reading takes the end position from the object header and decodes field 1 with
 * TypedBundleParcel.CREATOR. It skips unknown ids until that end is reached. Writing opens the
 * header, writes the credential as field 1 and closes the header with the final length.
 */
package parcel

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter

/**
 * Field 1 is the credential, written and read through TypedBundleParcel's own creator.
 */
class CredentialParcelCreator : Parcelable.Creator<CredentialParcel> {
    override fun createFromParcel(parcel: Parcel): CredentialParcel {
        val end = SafeParcelReader.validateObjectHeader(parcel)
        var credential: TypedBundleParcel? = null
        while (parcel.dataPosition() < end) {
            val header = SafeParcelReader.readHeader(parcel)
            when (SafeParcelReader.getFieldId(header)) {
                1 -> credential = SafeParcelReader.createParcelable(parcel, header, TypedBundleParcel.CREATOR)
                else -> SafeParcelReader.skipUnknownField(parcel, header)
            }
        }
        // Throws if the field loop overran the object's recorded end.
        SafeParcelReader.ensureAtEnd(parcel, end)
        // With no field 1 the credential is still null and this throws; a repeated field 1 keeps
        // the last value read.
        return CredentialParcel(credential!!)
    }

    override fun newArray(size: Int): Array<CredentialParcel?> = arrayOfNulls(size)

    companion object {
        @JvmStatic
        fun writeParcel(value: CredentialParcel, dest: Parcel, flags: Int) {
            val start = SafeParcelWriter.beginObjectHeader(dest)
            SafeParcelWriter.writeParcelable(dest, 1, value.credential, flags, false)
            SafeParcelWriter.finishObjectHeader(dest, start)
        }
    }
}
