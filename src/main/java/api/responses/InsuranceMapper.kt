/*
 * Maps a decoded insurance response onto the domain Insurance model. The relationship text is
 * turned into an enum, and each card's file string is turned into a URI.
 */
package api.responses

import app.common.parseUri
import app.core.apiTry
import app.model.Insurance
import app.text.extensions.capitalize

/**
 * Uppercases the lowercase letter after each underscore and drops the underscore, so "step_child"
 * becomes "stepChild"; an underscore followed by a digit or capital is left as is.
 */
internal fun String.snakeToCamel() = this.replace(Regex("_[a-z]")) { it.value.last().toString().uppercase() }

// A missing or unrecognised relationship falls back to Unknown.
private fun String?.parseStatus() = apiTry {
    // valueOf only accepts an exact constant name, so the text is converted to camel case and
    // capitalized before the lookup.
    Insurance.Relationship.valueOf(this!!.snakeToCamel().capitalize())
}.get() ?: Insurance.Relationship.Unknown

/**
 * Missing payer and membership ids become empty strings, while a missing card side gives a null
 * URI.
 */
internal fun InsuranceResponse.toInsurance() = Insurance(
    id = this.id,
    primary = this.primary,
    relationship = patientRelationship.parseStatus(),
    payerId = customerPayerId.orEmpty(),
    membershipId = membershipId.orEmpty(),
    inNetwork = inNetwork,
    insuranceCardFront = insuranceCardFront?.file?.parseUri(),
    insuranceCardBack = insuranceCardBack?.file?.parseUri(),
)
