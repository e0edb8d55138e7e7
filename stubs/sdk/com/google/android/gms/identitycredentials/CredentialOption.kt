// Stand-in for Play services identity credentials' CredentialOption
// (com.google.android.gms:play-services-identity-credentials): one kind of credential a request
// asks for, with the data the provider gets and the query used to match candidates; parcelled as
// fields 1 to 6. See the README, "Stand-ins".
package com.google.android.gms.identitycredentials

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter

class CredentialOption(
    val type: String,
    val credentialRetrievalData: Bundle,
    val candidateQueryData: Bundle,
    val requestMatcher: String,
    val requestType: String,
    val protocolType: String,
) : AbstractSafeParcelable() {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val start = SafeParcelWriter.beginObjectHeader(dest)
        SafeParcelWriter.writeString(dest, 1, type, false)
        SafeParcelWriter.writeBundle(dest, 2, credentialRetrievalData, false)
        SafeParcelWriter.writeBundle(dest, 3, candidateQueryData, false)
        SafeParcelWriter.writeString(dest, 4, requestMatcher, false)
        SafeParcelWriter.writeString(dest, 5, requestType, false)
        SafeParcelWriter.writeString(dest, 6, protocolType, false)
        SafeParcelWriter.finishObjectHeader(dest, start)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CredentialOption> = object : Parcelable.Creator<CredentialOption> {
            override fun createFromParcel(parcel: Parcel): CredentialOption {
                val end = SafeParcelReader.validateObjectHeader(parcel)
                val strings = arrayOfNulls<String>(7)
                val bundles = arrayOfNulls<Bundle>(4)
                while (parcel.dataPosition() < end) {
                    val header = SafeParcelReader.readHeader(parcel)
                    when (val id = SafeParcelReader.getFieldId(header)) {
                        1, 4, 5, 6 -> strings[id] = SafeParcelReader.createString(parcel, header)
                        2, 3 -> bundles[id] = SafeParcelReader.createBundle(parcel, header)
                        else -> SafeParcelReader.skipUnknownField(parcel, header)
                    }
                }
                SafeParcelReader.ensureAtEnd(parcel, end)
                return CredentialOption(
                    strings[1] ?: "", bundles[2] ?: Bundle(), bundles[3] ?: Bundle(),
                    strings[4] ?: "", strings[5] ?: "", strings[6] ?: "",
                )
            }

            override fun newArray(size: Int): Array<CredentialOption?> = arrayOfNulls(size)
        }
    }
}
