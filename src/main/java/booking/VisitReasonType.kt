/*
 * Immutable Apollo fragment data holding a visit reason's id, key, name and duration, compared by
 * value.
 */
package booking

import com.apollographql.apollo.api.Fragment

class VisitReasonType(
    val id: String,
    val key: String,
    val name: String,
    val duration: Int
): Fragment.Data {
    /**
     * Two instances are equal only when all four fields match, and reference equality
     * short-circuits the checks.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VisitReasonType) return false
        if (id != other.id) return false
        if (key != other.key) return false
        if (name != other.name) return false
        if (duration != other.duration) return false
        return true
    }

    /**
     * Combines the same four fields with multiplier 31, so equal instances get equal hash codes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + key.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + duration.hashCode()
        return result
    }

    override fun toString(): String {
        return "VisitReason(id=$id, key=$key, name=$name, duration=$duration)"
    }
}
