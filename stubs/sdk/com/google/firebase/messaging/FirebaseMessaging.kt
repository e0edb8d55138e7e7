// Stand-in for Firebase Cloud Messaging's client (com.google.firebase:firebase-messaging), whose token
// comes from Google's push servers through Play services on a device; neither is here. It issues
// this install's push token itself, once per process. See the README, "Stand-ins".
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val installToken = UUID.randomUUID().toString()

    /**
     * Already completed here, while Firebase's token task completes only once Play services
     * answers.
     */
    val token: Task<String>
        get() = Tasks.forResult(installToken)

    companion object {
        private val shared by lazy { FirebaseMessaging() }

        @JvmStatic
        fun getInstance(): FirebaseMessaging = shared
    }
}
