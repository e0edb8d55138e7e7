/*
 * Models a feed channel as a wrapper around a group channel built from the same JSON. Name, url,
 * createdAt and the read timestamp are read from and written to that group channel, and the feed
 * adds a category filter flag and notification categories. Each JSON update refreshes the group
 * channel first and then the feed fields. It then compares the group's read timestamp with a
 * cached copy and, when that timestamp has advanced, marks the channel read on a background
 * executor.
 */
package app.groupchannel

import app.channel.sync.ChannelEventProcessor
import logging.Logger2
import app.messagesync.CachingJobs
import app.sendbird.util.ExecutorFactory
import util.ExecutorUtils
import app.sendbird.util.NetworkReceiver
import app.sendbird.util.getBooleanOrDefault
import app.sendbird.util.getListOrDefault
import app.core.common.Timestamps
import app.session2.SessionState
import com.google.gson.JsonObject
import com.sendbird.android.exception.SendbirdException

internal class FeedChannel : BaseChannel {

    // notification
    var isCategoryFilterEnabled = false
        private set

    // notification categories
    var categories: List<NotificationFilter> = emptyList()
        private set

    // group channel that backs this feed channel
    val groupChannel: GroupChannel

    // member field to detect update of my last read timestamp from json
    private var cachedMyLastRead = 0L
    val myLastReadTimestamp: Long get() = groupChannel.myLastRead

    val isLabelEnabled: Boolean get() = groupChannel.isTemplateLabelEnabled

    // BaseChannel supertype properties delegations
    override var name: String
        get() = groupChannel.name
        set(value) {
            groupChannel.name = value
        }
    override var url: String
        get() = groupChannel.url
        set(value) {
            groupChannel.url = value
        }
    override var createdAt: Long
        get() = groupChannel.createdAt
        set(value) {
            groupChannel.createdAt = Timestamps.normalize(value)
        }

    constructor(
        context: SessionState,
        channelManager: ChannelEventProcessor,
        messageManager: CachingJobs,
        channelJson: JsonObject
    ) : super(context, messageManager, channelManager, channelJson) {
        // The group channel must exist before updateFromJson runs, because that method and the
        // delegated properties read it.
        this.groupChannel = GroupChannel(context, channelManager, messageManager, channelJson)
        updateFromJson(channelJson, true)
    }

    override fun toDebugString(): String {
        return "FeedChannel(groupChannel=${groupChannel.toDebugString()} ${super.toDebugString()}, isCategoryFilterEnabled=$isCategoryFilterEnabled, isLabelEnabled=$isLabelEnabled, categories=$categories)"
    }

    @Synchronized
    override fun toJson(baseObj: JsonObject): JsonObject {
        groupChannel.toJson(baseObj)
        // This is written after the group channel's fields, so this key replaces the type the
        // group channel wrote.
        baseObj.addProperty("channel_type", ChannelType.FEED.value)
        baseObj.addProperty("is_category_filter_enabled", isCategoryFilterEnabled)
        baseObj.add("categories", NetworkReceiver.toJsonArray(categories.map { it.toJson() }))
        return baseObj
    }

    override fun updateFromJson(channelJson: JsonObject, isFull: Boolean) {
        groupChannel.updateFromJson(channelJson, isFull)
        this.isCategoryFilterEnabled = channelJson.getBooleanOrDefault("is_category_filter_enabled", false)
        // Non-object entries are dropped, and any category whose construction throws
        // SendbirdException is skipped rather than failing the whole update.
        this.categories = channelJson.getListOrDefault("categories", emptyList<JsonObject>()).filterIsInstance<JsonObject>().mapNotNull {
            try {
                NotificationFilter(it)
            } catch (e: SendbirdException) {
                null
            }
        }

        // Example: a cached value of 100 and a new value of 150 trigger a notification; a cached
        // value of 0, or a new value of 100 or lower, only stores the value.
        val isMorePurgedOffset = cachedMyLastRead != 0L && cachedMyLastRead < myLastReadTimestamp
        this.cachedMyLastRead = myLastReadTimestamp
        if (isMorePurgedOffset) {
            ExecutorUtils.runOnExecutor(ExecutorFactory, "ntf-mlr") {
                notifyMyLastReadUpdated()
            }
        }
    }

    private fun notifyMyLastReadUpdated() {
        Logger2.trace(">> FeedChannel::notifyMyLastReadUpdated()")
        // The cache is refreshed with the value current when the task runs, which may be newer
        // than the one that scheduled it.
        cachedMyLastRead = myLastReadTimestamp
        channelManager.markAsRead(this, myLastReadTimestamp)
    }

    override fun toString(): String {
        return "FeedChannel(groupChannel=$groupChannel) ${super.toString()}, isCategoryFilterEnabled=$isCategoryFilterEnabled, isLabelEnabled=$isLabelEnabled, categories=$categories"
    }

    companion object
}
