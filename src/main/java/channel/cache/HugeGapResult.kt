package channel.cache

import app.message.BaseMessage

/**
 * What a gap check brings back when the gap is not huge: the messages before and after the gap,
 * whether more lie beyond each side, the messages the cache took in, and whether each side is a
 * continuous range.
 */
data class HugeGapResult(
    val prevMessages: List<BaseMessage>,
    val nextMessages: List<BaseMessage>,
    val prevHasMore: Boolean,
    val nextHasMore: Boolean,
    val upsertedMessages: List<BaseMessage>,
    val isPrevContinuous: Boolean,
    val isNextContinuous: Boolean,
)
