/*
 * Starts Koin with the app module and grants the notification permission. It then feeds
 * RemoteMessages to a Robolectric-built messaging service and inspects the shadow
 * NotificationManager. Two chat pushes with the same sendbird payload leave one notification on
 * the messages channel, showing the later text. A notification push adds one on the general
 * channel.
 */
package com.renletro.dreemhealth.services

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.di2.createAppModule
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

// N04: a push reaches the service that the manifest declares and shows a notification through the
// Notifier of the app's Koin module.
@RunWith(AndroidJUnit4::class)
class FirebaseMessagingServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun setUp() {
        // Koin must be running before the service is created, and tearDown stops it so the next
        // test can start it again.
        startKoin { androidContext(app); modules(createAppModule()) }
        // The permission is granted so that posting is not refused for lack of the runtime
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun chatPushesReplaceEachOtherAndOthersStack() {
        val service = Robolectric.buildService(FirebaseMessagingService::class.java).create().get()
        val chat = mapOf("sendbird" to """{"push_title":"Care team"}""", "message" to "See you soon")
        service.onMessageReceived(RemoteMessage(chat))
        service.onMessageReceived(RemoteMessage(chat + ("message" to "Running late")))
        service.onMessageReceived(RemoteMessage(emptyMap(), RemoteMessage.Notification("Reminder", "Visit tomorrow")))
        // A data-only push without the chat key shows nothing.
        service.onMessageReceived(RemoteMessage(mapOf("kind" to "silent")))

        val shown = notifications.allNotifications
        assertEquals(2, shown.size)
        val chatOne = notifications.getNotification(0)
        assertEquals("Care team", shadowOf(chatOne).contentTitle)
        assertEquals("Running late", shadowOf(chatOne).contentText)
        assertEquals("messages", chatOne.channelId)
        val general = shown.single { it !== chatOne }
        assertEquals("Reminder", shadowOf(general).contentTitle)
        assertEquals("general", general.channelId)
    }
}
