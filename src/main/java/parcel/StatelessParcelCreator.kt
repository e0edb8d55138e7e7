/*
 * Serialises StatelessParcel as an empty SafeParcel object. Writing produces just a header with
 * its length and ignores the value given. Reading skips whatever fields the body holds and then
 * checks that the position landed on the recorded end.
 */
package parcel

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter

/**
 * Writes only the object header; any field found on reading is skipped.
 */
class StatelessParcelCreator : Parcelable.Creator<StatelessParcel> {
    override fun createFromParcel(parcel: Parcel): StatelessParcel {
        val end = SafeParcelReader.validateObjectHeader(parcel)
        while (parcel.dataPosition() < end) {
            SafeParcelReader.skipUnknownField(parcel, SafeParcelReader.readHeader(parcel))
        }
        // Throws if skipping fields carried the position past the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end)
        return StatelessParcel()
    }

    override fun newArray(size: Int): Array<StatelessParcel?> = arrayOfNulls(size)

    companion object {
        @JvmStatic
        fun writeParcel(value: StatelessParcel, dest: Parcel, flags: Int) {
            val start = SafeParcelWriter.beginObjectHeader(dest)
            SafeParcelWriter.finishObjectHeader(dest, start)
        }
    }
}
