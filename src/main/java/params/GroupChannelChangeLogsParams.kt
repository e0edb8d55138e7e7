package params

internal class GroupChannelChangeLogsParams internal constructor(
    /** The custom types of channels that can be included in the result. */
    val customTypes: List<String>? = null,

    /** Whether empty channels (channels that the user hasn't entered before) will be included in the result. */
    var includeEmpty: Boolean = true,

    /** Whether frozen channels will be included in the result. */
    var includeFrozen: Boolean = true,

    /** Whether chat notification channels will be included in the result. */
    var includeChatNotification: Boolean = false
) {
    companion object {}

    /**
     * Value equality over all four filters, so params built with the same settings compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GroupChannelChangeLogsParams) return false

        if (customTypes != other.customTypes) return false
        if (includeEmpty != other.includeEmpty) return false
        if (includeFrozen != other.includeFrozen) return false
        if (includeChatNotification != other.includeChatNotification) return false

        return true
    }

    /**
     * Standard 31-multiplier hash over the same fields as equals; a null customTypes hashes as 0.
     */
    override fun hashCode(): Int {
        var result = customTypes?.hashCode() ?: 0
        result = 31 * result + if (includeEmpty) 1 else 0
        result = 31 * result + if (includeFrozen) 1 else 0
        result = 31 * result + if (includeChatNotification) 1 else 0
        return result
    }

    override fun toString(): String {
        return "GroupChannelChangeLogsParams(customTypes=$customTypes, includeEmpty=$includeEmpty, includeFrozen=$includeFrozen, includeChatNotification=$includeChatNotification)"
    }


}
