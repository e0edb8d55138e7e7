/*
 * A closed set of three values, with no case for unknown or unset.
 */
package app.model

/**
 * The patient's gender as the profile shows and sends it.
 */
enum class Gender {
    Male,
    Female,
    Other,
}
