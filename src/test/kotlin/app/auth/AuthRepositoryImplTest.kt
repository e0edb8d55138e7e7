/*
 * Tests when AuthRepositoryImpl asks the server for a new session. Each test first saves a token
 * through AuthRepository over a shared key-value store. getValidSession either returns that stored
 * token unchanged or reaches for the server.
 */
package app.auth

import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import app.auth.local.AuthRepository
import app.auth.model.AuthToken
import app.common.JwtToken
import app.common.parseUuid
import app.storage.KeyValueStore
import auth.remote.AuthService
import com.renletro.core.network.createHttpClient
import java.net.ConnectException
import java.util.Base64
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The server address is a closed local port: a test passes only if the refresh rule decides
 * whether the service is called at all.
 */
@RunWith(AndroidJUnit4::class)
class AuthRepositoryImplTest {
    /**
     * One named store backs every test, and each call to stored overwrites the token it holds.
     */
    private val store = KeyValueStore(ApplicationProvider.getApplicationContext(), "auth_test")
    private val repository = AuthRepositoryImpl(
        AuthService(createHttpClient("http://127.0.0.1:1/")),
        AuthRepository(store),
    )

    private fun jwt(expiresInSeconds: Long): JwtToken {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        // exp is now in seconds plus the offset, so -60 expired a minute ago and 3600 lasts an
        // hour.
        val exp = System.currentTimeMillis() / 1000 + expiresInSeconds
        return JwtToken(
            encoder.encodeToString("{\"alg\":\"none\"}".toByteArray()) + "." +
                encoder.encodeToString("{\"exp\":$exp}".toByteArray()) + ".",
        )
    }

    /**
     * Saves through a second AuthRepository over the same store, so the repository under test
     * reads this token.
     */
    private fun stored(access: Long, refresh: Long): AuthToken =
        AuthToken("0b4f6c2e-7777-4a6b-9c1d-000000000007".parseUuid(), jwt(access), jwt(refresh))
            .also { AuthRepository(store).saveToken(it) }

    @Test
    fun storedTokenIsKeptUnlessForcedExpiredAndRefreshable() = runBlocking {
        // Traced, none of these touch the server. An expired access token is returned unchanged
        // when refresh is not forced. A forced refresh with valid access returns it as it is. A
        // forced refresh with the refresh token also expired returns the dead token.
        val expired = stored(access = -60, refresh = 3600)
        assertEquals(expired, repository.getValidSession(forceRefresh = false))
        val valid = stored(access = 3600, refresh = 7200)
        assertEquals(valid, repository.getValidSession(forceRefresh = true))
        val dead = stored(access = -60, refresh = -30)
        assertEquals(dead, repository.getValidSession(forceRefresh = true))
    }

    @Test
    fun forcedRefreshOfExpiredAccessCallsTheServer() = runBlocking {
        stored(access = -60, refresh = 3600)
        // Only a call that reached for the closed port fails this way.
        val error = runCatching { repository.getValidSession(forceRefresh = true) }.exceptionOrNull()
        // Walks the whole cause chain, since the connection failure may arrive wrapped.
        assertTrue("$error", generateSequence(error) { it.cause }.any { it is ConnectException })
    }
}
