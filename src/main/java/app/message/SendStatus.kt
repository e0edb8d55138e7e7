/*
 * Names the sending states of a message and maps stored strings back to them. The match ignores
 * case, and an unknown or null value falls back to NONE. isFromServer marks only SUCCEEDED and
 * SCHEDULED as server copies.
 */
package app.message

/**
 * The sending state of a message, as stored in the "sending_status" column and JSON field.
 */
enum class SendStatus(val value: String) {
    NONE("none"),
    PENDING("pending"),
    FAILED("failed"),
    SUCCEEDED("succeeded"),
    CANCELED("canceled"),
    SCHEDULED("scheduled");

    /**
     * A succeeded or scheduled message is the server's copy; the others exist only on this device.
     */
    val isFromServer: Boolean
        get() = this == SUCCEEDED || this == SCHEDULED

    companion object {
        /**
         * Unknown or missing values give NONE.
         */
        fun fromValue(value: String?): SendStatus =
            values().firstOrNull { it.value.equals(value, ignoreCase = true) } ?: NONE
    }
}
