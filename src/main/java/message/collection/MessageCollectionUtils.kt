/*
 * Shared helpers for message collections, where each public function delegates to a private one.
 * The latest and oldest send times look only at the first and last elements, so they are right
 * only for lists kept in time order. The fill check joins the page size with that time range, and
 * errors become exceptions posted on the main thread to both init callbacks.
 */
package message.collection

import com.sendbird.android.handler.MessageCollectionInitHandler as AppStateListener
import app.core.common.MainThreadDispatcher
import logging.Logger2
import app.message.BaseMessage
import com.sendbird.android.exception.SendbirdException

internal object MessageCollectionUtils {

    /**
     * 选出最新消息的发送时间
     */
    fun getLatestTimestamp(list: Collection<BaseMessage>): Long {
        return getLatestTs2(list)
    }

    /**
     * 选出最早消息的发送时间
     */
    fun getOldestTimestamp(list: Collection<BaseMessage>): Long {
        return getOldestTs2(list)
    }

    /**
     * Lets a listener report an error through an extension call; the work is done by
     * notifyCollectionError.
     */
    fun AppStateListener.reportError(error: CollectionError) {
        notifyCollectionError(this, error)
    }

    fun shouldFillMore2(
        list: List<BaseMessage>,
        requestLimit: Int,
        endTs: Long
    ): Boolean {
        return evaluateShouldFillMore(list, requestLimit, endTs)
    }

    /**
     * 选出最新消息的发送时间
     */
    private fun getLatestTs2(collection: Collection<BaseMessage>): Long {
        Logger2.debug("getLatestTs(). size: ${collection.size}")
        // An empty collection yields 0 instead of failing on first().
        if (collection.isEmpty()) {
            return 0
        }

        // Only the two ends are compared, so times [100, 300, 200] give 200, not 300.
        val (firstMessage, lastMessage) = collection.first() to collection.last()
        Logger2.debug("getLatestTs(). firstMessage: [${firstMessage.messageId}/${firstMessage.createdAt}], lastMessage: [${lastMessage.messageId}/${lastMessage.createdAt}]")
        return maxOf(firstMessage.createdAt, lastMessage.createdAt)
    }

    /**
     * 选出最早消息的发送时间
     */
    private fun getOldestTs2(collection: Collection<BaseMessage>): Long {
        Logger2.debug("getOldestTs(). size: ${collection.size}")
        if (collection.isEmpty()) {
            // An empty collection yields Long.MAX_VALUE, the opposite extreme of the 0 that
            // getLatestTs2 returns.
            return Long.MAX_VALUE
        }

        val (firstMessage, lastMessage) = collection.first() to collection.last()
        Logger2.debug("getOldest(). firstMessage: [${firstMessage.messageId}/${firstMessage.createdAt}], lastMessage: [${lastMessage.messageId}/${lastMessage.createdAt}]")
        return minOf(firstMessage.createdAt, lastMessage.createdAt)
    }

    private fun notifyCollectionError(listener: AppStateListener, error: CollectionError) {
        // 消息列表错误通知
        val (message, code) = when (error) {
            CollectionError.COLLECTION_DISPOSED -> "Collection has been disposed." to 800600
            CollectionError.INVALID_INITIALIZATION -> "Collection is already initialized." to 800100
        }
        // Both callbacks get a null result and their own exception instance, with the same message
        // and code.
        MainThreadDispatcher.post(listener) {
            listener.onCacheResult(null, SendbirdException(message, code))
            listener.onApiResult(null, SendbirdException(message, code))
        }
    }

    private fun evaluateShouldFillMore(
        list: List<BaseMessage>,
        requestLimit: Int,
        endTs: Long
    ): Boolean {
        Logger2.debug("BaseMessageCollection::shouldFillMore(). list size=${list.size}, requestLimit: $requestLimit, endTs=$endTs")
        // With a requestLimit of zero or less this never returns, so even an empty list reaches
        // the range test.
        if (list.size < requestLimit) {
            // 不足一页时不再继续拉取
            return false
        }
        // For times 100..200, endTs 150 returns false and endTs 250 returns true; an empty list
        // gives the empty range MAX_VALUE..0, so it returns true.
        val tsRange = getTimestampRange(list)
        // endTs 不在消息列表的时间范围内时，继续拉取
        return !(tsRange.first <= endTs && endTs <= tsRange.last)
    }

    private fun getTimestampRange(collection: Collection<BaseMessage>): LongRange {
        val oldest = getOldestTs2(collection)
        val latest = getLatestTs2(collection)
        return LongRange(oldest, latest)
    }
}
