/*
 * Routes incoming push messages to the injected notifier. Payloads with a "sendbird" data key
 * become chat notifications on the Messages channel, and other messages with a notification part
 * post on the General channel. Token refreshes only defer to the base class.
 */
package com.renletro.dreemhealth.services

import com.google.firebase.messaging.FirebaseMessagingService as BaseFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import notification.Notifier
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlin.random.Random

public class FirebaseMessagingService : BaseFirebaseMessagingService(), KoinComponent {
    private val notifier: Notifier by inject()

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // Chat pushes return here, so any notification part they carry is never shown through the
        // General branch below.
        if("sendbird" in message.data) {
            handleSendbirdMessage(message)
            return
        }
        message.notification?.let {
            // A fresh random id lets general notifications stack instead of replacing each other;
            // a null title or body becomes empty.
            notifier.notify(Random.nextInt(), it.title ?: "", it.body ?: "", Notifier.Channel.General)
        }
    }

    private fun handleSendbirdMessage(message: RemoteMessage) {
        val title = try {
            // The !! relies on the key check in onMessageReceived; a value that is not a JSON
            // object throws and falls to the catch.
            JSONObject(message.data["sendbird"]!!).optString("push_title", "")
        } catch (e: JSONException) {
            ""
        }
        // The fixed id 0 makes each chat push replace the last one. A missing or unreadable
        // "push_title" gives an empty title.
        notifier.notify(0, title, message.data["message"] ?: "" , Notifier.Channel.Messages)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
