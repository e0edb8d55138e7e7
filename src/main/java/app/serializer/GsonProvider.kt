/*
 * Holds one shared Gson for the app. It registers dedicated adapters for File and for several
 * message and user types, so that Gson uses those adapters instead of reflection for them. It also
 * adds an exclusion strategy that leaves out AuthContext.
 */
package app.serializer

import app.auth2.AuthContext
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sendbird.android.internal.serializer.FileAdapter
import com.sendbird.android.message.MessageMetaArray
import com.sendbird.android.user.Member
import com.sendbird.android.user.Participant
import com.sendbird.android.user.RestrictedUser
import com.sendbird.android.user.Sender
import com.sendbird.android.user.User
import java.io.File

object GsonProvider {
    /**
     * registerTypeAdapter matches only the exact class given, so a subclass of one of these types
     * falls back to Gson's default handling.
     */
    val gson: Gson = GsonBuilder()
        .registerTypeAdapter(File::class.java, FileAdapter())
        .registerTypeAdapter(MessageMetaArray::class.java, MessageMetaArray.MessageMetaArrayAdapter())
        .registerTypeAdapter(User::class.java, User.UserAdapter())
        .registerTypeAdapter(Member::class.java, Member.MemberAdapter())
        .registerTypeAdapter(RestrictedUser::class.java, RestrictedUser.RestrictedUserAdapter())
        .registerTypeAdapter(Sender::class.java, Sender.SenderAdapter())
        .registerTypeAdapter(Participant::class.java, Participant.ParticipantAdapter())
        .setExclusionStrategies(object : ExclusionStrategy {
            // This strategy excludes no field by name or attribute; only the class check below can
            // exclude anything.
            override fun shouldSkipField(f: FieldAttributes): Boolean {
                return false
            }

            // Only the exact AuthContext class is skipped; its subclasses are still serialized.
            override fun shouldSkipClass(clazz: Class<*>): Boolean {
                // An excluded class is left out both when writing JSON and when reading it.
                return clazz == AuthContext::class.java
            }
        })
        .create()
}
