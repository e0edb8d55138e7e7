/*
 * Serialises TypedBundleParcel as a SafeParcel object with a string at field 1 and a Bundle at
 * field 2. Reading starts from defaults, overwrites each one when its field appears and skips
 * unknown ids up to the header's end. Writing emits both fields between the header's start and
 * finish.
 */
package parcel

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter

/**
 * Field 1 is the type, field 2 the bundle.
 */
class TypedBundleParcelCreator : Parcelable.Creator<TypedBundleParcel> {
    override fun createFromParcel(parcel: Parcel): TypedBundleParcel {
        val end = SafeParcelReader.validateObjectHeader(parcel)
        // A parcel without field 1 reads back with an empty type, and one without field 2 with an
        // empty Bundle, rather than failing.
        var type = ""
        var data = Bundle()
        while (parcel.dataPosition() < end) {
            val header = SafeParcelReader.readHeader(parcel)
            when (SafeParcelReader.getFieldId(header)) {
                1 -> type = SafeParcelReader.createString(parcel, header)
                2 -> data = SafeParcelReader.createBundle(parcel, header)
                else -> SafeParcelReader.skipUnknownField(parcel, header)
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end)
        return TypedBundleParcel(type, data)
    }

    override fun newArray(size: Int): Array<TypedBundleParcel?> = arrayOfNulls(size)

    companion object {
        @JvmStatic
        fun writeParcel(value: TypedBundleParcel, dest: Parcel, flags: Int) {
            val start = SafeParcelWriter.beginObjectHeader(dest)
            // With writeNull false, a null value writes no field, and reading then falls back to
            // the defaults above.
            SafeParcelWriter.writeString(dest, 1, value.type, false)
            SafeParcelWriter.writeBundle(dest, 2, value.data, false)
            SafeParcelWriter.finishObjectHeader(dest, start)
        }
    }
}
