package norvofen

import norvofen.EventType

/**
 * Integer value helpers, with accessors that forward to [EventType].
 */
object LogLevels {

    // Returns the value unchanged.
    @JvmStatic
    fun identity(level: Int): Int = level

    /**
     * Each getter reads EventType.VALUES on every access and caches nothing, so a Values instance
     * always reports the current EventType values.
     */
    class Values {
        val level1: Int get() = EventType.VALUES.level1
        val level2: Int get() = EventType.VALUES.level2
        val level3: Int get() = EventType.VALUES.level3
        val level4: Int get() = EventType.VALUES.level4
        val level5: Int get() = EventType.VALUES.level5
        val level6: Int get() = EventType.VALUES.level6
        val level7: Int get() = EventType.VALUES.level7
        val level8: Int get() = EventType.VALUES.level8
        val level9: Int get() = EventType.VALUES.level9
        val level10: Int get() = EventType.VALUES.level10
        val level11: Int get() = EventType.VALUES.level11
        val level12: Int get() = EventType.VALUES.level12

    }

    /** Shared instance of the value accessors. */
    @JvmField
    val VALUES = Values()

    /** Whether both values are equal. */
    @JvmStatic
    fun isSame(level: Int, target: Int): Boolean = level == target
}
