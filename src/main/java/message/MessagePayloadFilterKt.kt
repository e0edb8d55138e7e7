/*
 * Turns each enabled filter flag into a query parameter set to "true". Disabled flags add nothing
 * and leave any existing entry with that key untouched.
 */
package message

fun MutableMap<String, String>.addFilterParams(messagePayloadFilter: MessagePayloadFilter) {
    if (messagePayloadFilter.includeMetaArray) put("with_sorted_meta_array", "true")
    if (messagePayloadFilter.includeReactions) put("include_reactions_summary", "true")
    if (messagePayloadFilter.includeThreadInfo) put("include_thread_info", "true")
    if (messagePayloadFilter.includeParentMessageInfo) put("include_parent_message_info", "true")
}
