/*
 * Converts ids, zoned date-times and calendar dates to and from text for Room columns. Each type's
 * toString writes the value and its parse function reads it back.
 */
package db

import androidx.room.TypeConverter
import app.common.Uuid
import app.common.parseUuid
import datetime.ZonedDateTimeValue
import kotlinx.datetime.LocalDate

/**
 * Column converters of the healthcare database: ids and dates are stored as text. A null value
 * stays null in both directions.
 */
class TypeConverters {
    @TypeConverter
    fun fromUuid(value: Uuid?): String? = value?.toString()

    @TypeConverter
    fun toUuid(value: String?): Uuid? = value?.parseUuid()

    /**
     * ISO-8601 text with the zone offset, e.g. 2024-05-01T09:30:00+02:00.
     */
    @TypeConverter
    fun fromDateTime(value: ZonedDateTimeValue?): String? = value?.toString()

    @TypeConverter
    fun toDateTime(value: String?): ZonedDateTimeValue? = value?.let(ZonedDateTimeValue::parse)

    /**
     * ISO-8601 calendar date, e.g. 1990-12-31.
     */
    @TypeConverter
    fun fromLocalDate(value: LocalDate?): String? = value?.toString()

    /**
     * kotlinx LocalDate.parse throws on text that is not an ISO date, so a bad stored value fails
     * the read.
     */
    @TypeConverter
    fun toLocalDate(value: String?): LocalDate? = value?.let(LocalDate::parse)

    fun uuidToString(value: Uuid?): String? = fromUuid(value)

    fun stringToUuid(value: String?): Uuid? = toUuid(value)

    fun zonedDateTimeToString(value: ZonedDateTimeValue?): String? = fromDateTime(value)

    fun stringToZonedDateTime(value: String?): ZonedDateTimeValue? = toDateTime(value)
}
