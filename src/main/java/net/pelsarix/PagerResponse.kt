/*
 * Serializable page of results with a count, covariant in element type.
 */
package net.pelsarix

import kotlinx.serialization.Serializable

@Serializable
data class PagerResponse<out T : Any>(val count: Int, val results: List<T>)
