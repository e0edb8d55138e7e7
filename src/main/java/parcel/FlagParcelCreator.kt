/*
 * Serialises FlagParcel as a SafeParcel object holding one boolean. Reading walks the fields up to
 * the header's end, keeps field 1 and skips the rest. Writing wraps that single boolean field in
 * an object header whose length is filled in at the end.
 */
package parcel

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter

/**
 * Field 1 is the flag; a parcel without it reads back as false.
 */
class FlagParcelCreator : Parcelable.Creator<FlagParcel> {
    override fun createFromParcel(parcel: Parcel): FlagParcel {
        val end = SafeParcelReader.validateObjectHeader(parcel)
        var flag = false
        while (parcel.dataPosition() < end) {
            val header = SafeParcelReader.readHeader(parcel)
            when (SafeParcelReader.getFieldId(header)) {
                // A repeated field 1 overwrites the earlier value, so the last one read decides
                // the flag.
                1 -> flag = SafeParcelReader.readBoolean(parcel, header)
                else -> SafeParcelReader.skipUnknownField(parcel, header)
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end)
        return FlagParcel(flag)
    }

    override fun newArray(size: Int): Array<FlagParcel?> = arrayOfNulls(size)

    companion object {
        @JvmStatic
        fun writeParcel(value: FlagParcel, dest: Parcel, flags: Int) {
            val start = SafeParcelWriter.beginObjectHeader(dest)
            SafeParcelWriter.writeBoolean(dest, 1, value.flag)
            SafeParcelWriter.finishObjectHeader(dest, start)
        }
    }
}
