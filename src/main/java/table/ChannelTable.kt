/*
 * Keeps one private array of column names and hands out copies of it for queries.
 */
package table

/**
 * The columns of the channel cache table (sendbird_channel_table) that a channel is read back
 * with: the row id, the channel's serialized form and its synced message range.
 */
object ChannelTable {
    /**
     * rowid is SQLite's implicit row key, and a query returns it only when it is named.
     */
    private val COLUMNS = arrayOf(
        "rowid",
        "channel_url",
        "channel_type",
        "serialized_data",
        "synced_range_oldest",
        "synced_range_latest",
        "synced_range_prev_done",
    )

    /** A fresh array each time, so a caller cannot change the next query's columns. */
    fun columns(): Array<String> = COLUMNS.copyOf()
}
