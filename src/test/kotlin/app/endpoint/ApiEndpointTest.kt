/*
 * Checks how ApiEndpoint paths are filled in and how UrlUtils encodes single values and
 * collections.
 */
package app.endpoint

import app.util.UrlUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ApiEndpointTest {
    @Test
    fun publicPathTakesEncodedIdsAndSdkPathGetsPrefix() {
        // Ids are encoded before format. A slash becomes %2F and stays inside one path segment, a
        // space becomes %20 and an ampersand %26.
        val url = ApiEndpoint.GROUPCHANNELS_CHANNELURL_MUTE_USERID.publicUrl()
            .format(UrlUtils.encode("sendbird_group/a b&c"), UrlUtils.encode("user/1"))
        assertEquals("/v3/group_channels/sendbird_group%2Fa%20b%26c/mute/user%2F1", url)
        // url(true) inserts the sdk segment after the version segment.
        assertEquals("/v3/sdk/statistics", ApiEndpoint.SDK_STATISTICS.url(true))
    }

    @Test
    fun collectionIsJoinedWithCommasAndNullStaysNull() {
        // The comma inside an item is encoded, and only the separators between items stay bare.
        assertEquals("a%2Cb,c", UrlUtils.urlEncodeCollection(listOf("a,b", "c")))
        assertNull(UrlUtils.urlEncode(null))
    }
}
