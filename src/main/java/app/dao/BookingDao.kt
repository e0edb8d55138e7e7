/*
 * All calls suspend; getById returns the booking with its related rows, or null when no booking
 * has that id.
 */
package app.dao

import app.common.Uuid
import app.data.entity.BookingEntity
import app.data.entity.BookingWithRelations

/**
 * Storage contract for bookings. Insert replaces a booking with the same id.
 */
interface BookingDao {
    suspend fun insert(booking: BookingEntity)

    suspend fun getById(id: Uuid): BookingWithRelations?

    suspend fun deleteAll()
}
