package params

import message.MessagePayloadFilter

// Copies the params, replacing the payload filter with a fresh default one.
internal fun MessageListParams.copyWithoutFilter(): MessageListParams {
    val copied = this.copy()
    // The copy shares its filter with the source, so it is replaced here rather than changed in
    // place.
    copied.messagePayloadFilter = MessagePayloadFilter()
    return copied
}

internal fun MessageListParams.toRangeString(): String {
    // Formats the sizes, e.g. previous 20 and next 0 give "[20, 0]".
    return "[${this.previousResultSize}, ${this.nextResultSize}]"
}
