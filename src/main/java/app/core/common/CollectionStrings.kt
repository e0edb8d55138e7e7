/*
 * Each element is written with its toString, and a null element as the text null.
 */
package app.core.common

object CollectionStrings {
    /**
     * The elements as one string, separated by "," with no spaces; read back with split(",").
     */
    @JvmStatic
    fun join(values: Collection<*>): String = values.joinToString(",")
}
