/*
 * Flags that choose which optional parts a message response includes. All are off by default, and
 * all() turns every one on.
 */
package message

data class MessagePayloadFilter(
    val includeMetaArray: Boolean = false,
    val includeReactions: Boolean = false,
    val includeParentMessageInfo: Boolean = false,
    val includeThreadInfo: Boolean = false
) {
    companion object {
        fun all() = MessagePayloadFilter(
            includeMetaArray = true,
            includeReactions = true,
            includeParentMessageInfo = true,
            includeThreadInfo = true,
        )
    }

    /**
     * A plain copy() suffices because every field is an immutable Boolean.
     */
    fun duplicate() = copy()
}
