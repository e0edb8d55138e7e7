/*
 * Maps a user event's category number to an enum constant: fromValue(20001) gives USER_BLOCK and
 * fromValue(5) gives NONE.
 */
package user

/**
 * The kind of a user event (USEV), read from its "cat" number; an unknown number reads as NONE.
 */
enum class UserEventCategory(val value: Int) {
    NONE(0),
    USER_UNBLOCK(20000),
    USER_BLOCK(20001),
    FRIEND_DISCOVERED(20900);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): UserEventCategory = entries.firstOrNull { it.value == value } ?: NONE
    }
}
