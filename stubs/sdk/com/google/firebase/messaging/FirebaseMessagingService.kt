// Stand-in for Firebase Cloud Messaging's service base class (com.google.firebase:firebase-messaging):
// the service that Play services wakes with a push; here a test or the start harness hands it the
// message. See the README, "Stand-ins".
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {
    open fun onMessageReceived(message: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
