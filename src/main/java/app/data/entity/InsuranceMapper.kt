/*
 * Maps insurance rows to the domain model and back, converting the relationship through enum names
 * and the card images through URI strings.
 */
package app.data.entity

import app.common.parseUri
import app.model.Insurance

/**
 * valueOf throws if the stored relationship is not an exact Relationship name.
 */
fun InsuranceEntity.toDomain() = Insurance(
    id = id,
    `primary` = primary,
    relationship = Insurance.Relationship.valueOf(relationship),
    payerId = payerId,
    membershipId = membershipId,
    inNetwork = inNetwork,
    insuranceCardFront = parseUri(insuranceCardFront),
    insuranceCardBack = parseUri(insuranceCardBack)
)

/**
 * A missing card URI is stored as an empty string.
 */
fun Insurance.toEntity() = InsuranceEntity(
    id = id,
    primary = primary,
    inNetwork = inNetwork,
    relationship = relationship.name,
    payerId = payerId,
    membershipId = membershipId,
    insuranceCardFront = insuranceCardFront?.toString().orEmpty(),
    insuranceCardBack = insuranceCardBack?.toString().orEmpty()
)
