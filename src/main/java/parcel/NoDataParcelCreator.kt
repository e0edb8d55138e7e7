/*
 * Serialises NoDataParcel as an empty SafeParcel object. Writing emits only the header and its
 * length and never reads the value passed in. Reading discards every field in the body and checks
 * that it stopped exactly at the recorded end.
 */
package parcel

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter

/**
 * Writes only the object header; any field found on reading is skipped.
 */
class NoDataParcelCreator : Parcelable.Creator<NoDataParcel> {
    override fun createFromParcel(parcel: Parcel): NoDataParcel {
        val end = SafeParcelReader.validateObjectHeader(parcel)
        while (parcel.dataPosition() < end) {
            SafeParcelReader.skipUnknownField(parcel, SafeParcelReader.readHeader(parcel))
        }
        // Throws if skipping fields carried the position past the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end)
        return NoDataParcel()
    }

    override fun newArray(size: Int): Array<NoDataParcel?> = arrayOfNulls(size)

    companion object {
        @JvmStatic
        fun writeParcel(value: NoDataParcel, dest: Parcel, flags: Int) {
            val start = SafeParcelWriter.beginObjectHeader(dest)
            SafeParcelWriter.finishObjectHeader(dest, start)
        }
    }
}
