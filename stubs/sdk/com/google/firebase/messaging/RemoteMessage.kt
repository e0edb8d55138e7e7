// Stand-in for Firebase Cloud Messaging's push message (com.google.firebase:firebase-messaging): its
// data pairs and its optional notification part. See the README, "Stand-ins".
package com.google.firebase.messaging

class RemoteMessage(
    val data: Map<String, String>,
    val notification: Notification? = null,
) {
    class Notification(val title: String?, val body: String?)
}
