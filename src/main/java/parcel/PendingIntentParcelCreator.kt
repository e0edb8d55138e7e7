/*
 * Reads and writes PendingIntentParcel as a SafeParcel object whose only known field, id 1, is a
 * PendingIntent. Reading loops over field headers until the end given by the object header and
 * skips ids it does not know. Writing opens the header, writes field 1 and finishes the header so
 * the length covers what was written.
 */
package parcel

import android.app.PendingIntent
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter

/**
 * Field 1 is the pending intent.
 */
class PendingIntentParcelCreator : Parcelable.Creator<PendingIntentParcel> {
    override fun createFromParcel(parcel: Parcel): PendingIntentParcel {
        val end = SafeParcelReader.validateObjectHeader(parcel)
        var pendingIntent: PendingIntent? = null
        while (parcel.dataPosition() < end) {
            val header = SafeParcelReader.readHeader(parcel)
            when (SafeParcelReader.getFieldId(header)) {
                1 -> pendingIntent = SafeParcelReader.createParcelable(parcel, header, PendingIntent.CREATOR)
                else -> SafeParcelReader.skipUnknownField(parcel, header)
            }
        }
        // Throws if the position after the loop is not the object's recorded end.
        SafeParcelReader.ensureAtEnd(parcel, end)
        // Without field 1 pendingIntent stays null and this throws; a duplicated field 1 keeps the
        // later value.
        return PendingIntentParcel(pendingIntent!!)
    }

    override fun newArray(size: Int): Array<PendingIntentParcel?> = arrayOfNulls(size)

    companion object {
        @JvmStatic
        fun writeParcel(value: PendingIntentParcel, dest: Parcel, flags: Int) {
            val start = SafeParcelWriter.beginObjectHeader(dest)
            SafeParcelWriter.writeParcelable(dest, 1, value.pendingIntent, flags, false)
            SafeParcelWriter.finishObjectHeader(dest, start)
        }
    }
}
