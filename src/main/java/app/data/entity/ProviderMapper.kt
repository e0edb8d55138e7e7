/*
 * Converts providers between the Room row and the domain model, turning the payer and state lists
 * into JSON strings and back again.
 */
package app.data.entity

import app.common.parseUri
import app.model.Provider
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Decoding throws if a stored column is not a JSON array of the expected shape; a null avatarUrl
 * stays null.
 */
fun ProviderEntity.toDomain(): Provider {
    return Provider(
        id = id,
        canvasId = canvasId,
        firstName = firstName,
        lastName = lastName,
        title = title,
        avatarUrl = avatarUrl?.let { parseUri(it) },
        authorizedPayersOnly = Json.decodeFromString<List<PayerJson>>(authorizedPayersOnly)
            .map { Provider.Payer(id = it.id, it.name) },
        states = Json.decodeFromString<List<String>>(states),
    )
}

fun Provider.toEntity(): ProviderEntity {
    return ProviderEntity(
        id = id,
        canvasId = canvasId,
        firstName = firstName,
        lastName = lastName,
        title = title,
        avatarUrl = avatarUrl?.toString(),
        authorizedPayersOnly = Json.encodeToString(authorizedPayersOnly.map { PayerJson(it.id, it.name) }),
        states = Json.encodeToString(states),
    )
}
