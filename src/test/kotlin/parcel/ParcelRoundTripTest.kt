package parcel

import android.app.Application
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(application = Application::class)
class ParcelRoundTripTest {
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        try {
            value.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            return creator.createFromParcel(parcel)
        } finally {
            parcel.recycle()
        }
    }

    @Test
    fun nestedCredentialKeepsTypeAndBundle() {
        val data = Bundle().apply { putString("k", "v") }
        val back = roundTrip(CredentialParcel(TypedBundleParcel("password", data)), CredentialParcel.CREATOR)
        assertEquals("password", back.credential.type)
        assertEquals("v", back.credential.data.getString("k"))
    }

    @Test
    fun flagAndPendingIntentSurvive() {
        assertTrue(roundTrip(FlagParcel(true), FlagParcel.CREATOR).flag)
        val context = ApplicationProvider.getApplicationContext<Application>()
        val intent = PendingIntent.getActivity(context, 1, Intent("x"), PendingIntent.FLAG_IMMUTABLE)
        assertEquals(intent, roundTrip(PendingIntentParcel(intent), PendingIntentParcel.CREATOR).pendingIntent)
    }

    @Test
    fun emptyParcelsReadBackAndLeaveTheParcelAtTheirEnd() {
        val parcel = Parcel.obtain()
        NoDataParcel().writeToParcel(parcel, 0)
        parcel.writeInt(7)
        parcel.setDataPosition(0)
        NoDataParcel.CREATOR.createFromParcel(parcel)
        assertEquals(7, parcel.readInt())
        parcel.recycle()
    }
}
