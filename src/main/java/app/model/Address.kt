/*
 * Holds the parts of a postal address as plain strings.
 */
package app.model

data class Address(
    val firstLine: String,
    val secondLine: String,
    val zipCode: String,
    val city: String,
    val administrativeArea: String,
    val country: String,
)
