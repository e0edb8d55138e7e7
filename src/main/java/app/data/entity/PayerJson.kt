/*
 * Serializable id and name pair that stores one payer inside a JSON array.
 */
package app.data.entity

import kotlinx.serialization.Serializable

@Serializable
data class PayerJson(
    val id: String,
    val name: String,
)
