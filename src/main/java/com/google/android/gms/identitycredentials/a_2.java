/*
 * Parcelable creator that reads and writes GetCredentialRequest in SafeParcel form. Fields carry
 * ids 1 to 4: options list, data Bundle, origin string and ResultReceiver. c writes them in id
 * order inside an object header, and createFromParcel reads fields until the header's end. Both
 * sides must agree on ids and types.
 */
package com.google.android.gms.identitycredentials;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ResultReceiver;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

/**
 * 获取凭证请求创建器
 *
 * 注意：此类只负责Parcelable序列化/反序列化
 */
public final class a_2 implements Parcelable.Creator {

    @SuppressWarnings({"unchecked", "UnsafeParcelApi"})
    @Override
    public GetCredentialRequest createFromParcel(Parcel parcel) {
        // end is the position just past this object, taken from its header; the loop reads only up
        // to it.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        Bundle bundle = null;
        ArrayList arrayList = null;
        String str = null;
        ResultReceiver resultReceiver = null;

        // Fields are matched by id, not position, so ids 3 then 1 still fill origin and options; a
        // field absent from the parcel stays null in the constructor call.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    arrayList = SafeParcelReader.createTypedList(parcel, header, CredentialOption.CREATOR);
                    break;
                case 2:
                    bundle = SafeParcelReader.createBundle(parcel, header);
                    break;
                case 3:
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    resultReceiver = SafeParcelReader.createParcelable(parcel, header, ResultReceiver.CREATOR);
                    break;
                default:
                    // Unknown ids are skipped by the size in their header, so a writer with extra
                    // fields can still be read.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        
        // Throws unless reading stopped exactly at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new GetCredentialRequest(arrayList, bundle, str, resultReceiver);
    }

    @Override
    public GetCredentialRequest[] newArray(int i) {
        return new GetCredentialRequest[i];
    }

    /**
     * 写入Parcel
     *
     * @param getCredentialRequest 请求对象
     * @param parcel Parcel
     * @param i 标志位
     */
    static void c(GetCredentialRequest getCredentialRequest, Parcel parcel, int i) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeTypedList(parcel, 1, getCredentialRequest.getCredentialOptions(), false);
        SafeParcelWriter.writeBundle(parcel, 2, getCredentialRequest.getData(), false);
        SafeParcelWriter.writeString(parcel, 3, getCredentialRequest.getOrigin(), false);
        // i, the Parcelable write flags, goes only to the ResultReceiver, the one nested
        // Parcelable.
        SafeParcelWriter.writeParcelable(parcel, 4, getCredentialRequest.getResultReceiver(), i, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
