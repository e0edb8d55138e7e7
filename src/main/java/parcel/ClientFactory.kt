/*
 * Returns a new ChannelRepositoryImpl for the given context on each call.
 */
package parcel

import android.content.Context
import client.ChannelRepositoryImpl

abstract class ClientFactory {
    companion object {
        fun create(context: Context): ChannelRepository {
            return ChannelRepositoryImpl(context)
        }
    }
}
