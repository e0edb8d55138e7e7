// Stand-in for Play services identity credentials' request type
// (com.google.android.gms:play-services-identity-credentials, GetCredentialRequest): the options
// asked for, the caller's data, its origin and the receiver of the answer. It is written to and
// read from a Parcel by the app's own creator com.google.android.gms.identitycredentials.a_2.
// See the README, "Stand-ins".
package com.google.android.gms.identitycredentials

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.os.ResultReceiver
import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable

class GetCredentialRequest(
    val credentialOptions: List<CredentialOption>?,
    val data: Bundle?,
    val origin: String?,
    val resultReceiver: ResultReceiver?,
) : AbstractSafeParcelable() {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        a_2.c(this, dest, flags)
    }

    companion object {
        // The app's creator implements the raw Parcelable.Creator.
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<GetCredentialRequest> = a_2() as Parcelable.Creator<GetCredentialRequest>
    }
}
