// Stands in for the chat SDK's public type com.sendbird.android.handler.MessageCollectionInitHandler:
// what a message collection's initialize reports, first the messages from the local cache, then those
// from the API (each with the error that stopped it, if any).
package com.sendbird.android.handler

import app.message.BaseMessage
import com.sendbird.android.exception.SendbirdException

/**
 * The lists hold app.message.BaseMessage here, while the SDK's handler takes
 * com.sendbird.android.message.BaseMessage.
 */
interface MessageCollectionInitHandler {
    fun onCacheResult(list: List<BaseMessage>?, e: SendbirdException?)

    fun onApiResult(list: List<BaseMessage>?, e: SendbirdException?)
}
