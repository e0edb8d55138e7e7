package client

import android.content.Context
import parcel.ChannelRepository

/**
 * The client bound to one context; ClientFactory builds a new one on every call.
 */
class ChannelRepositoryImpl(private val context: Context) : ChannelRepository
