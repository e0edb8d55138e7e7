/*
 * Describes a provider, the payers they accept and the states they serve.
 */
package app.model

import app.common.Uri2
import app.common.Uuid

data class Provider(
    val id: Uuid,
    val canvasId: String,
    val firstName: String,
    val lastName: String,
    val title: String,
    val avatarUrl: Uri2?,
    val authorizedPayersOnly: List<Payer>,
    val states: List<String>
) {
    /**
     * Pairs a payer's string id with its display name.
     */
    data class Payer(val id: String, val name: String)

    /**
     * A getter, so it is rebuilt on each access and left out of equals, hashCode and toString.
     */
    val fullName get() = "$firstName $lastName"
}
