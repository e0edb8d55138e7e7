/*
 * Works out both custom type filters of a copied params object from its old and new values. The
 * single filter wins only when it alone changed. For example, take an old list of null and an old
 * filter "a", so the effective old list is ["a"]. With new values ["a"] and "b", the list is
 * unchanged and the filter changed, so the result is (["b"], "b").
 */
package app.util

/**
 * Works out the custom type filters of a copy made with new values: a single custom type that was
 * changed while the list was left as it was wins and becomes the list; otherwise the new list and the
 * new single type are taken as given.
 *
 * @return the custom types (first) and the custom type (second) the copy should hold; null leaves the
 * copy's own value.
 */
fun resolveCustomTypeFilter(
    oldCustomTypes: Collection<String>?,
    newCustomTypes: Collection<String>?,
    oldCustomTypeFilter: String?,
    newCustomTypeFilter: String?,
): Pair<Collection<String>?, String?> {
    // The list the old params filtered by: the list itself, else the single type, else nothing.
    val oldEffective = oldCustomTypes?.toList() ?: listOfNotNull(oldCustomTypeFilter)
    // A null new list counts as empty, so a null list and an empty list compare as equal here.
    val customTypesChanged = (newCustomTypes?.toList() ?: emptyList()) != oldEffective
    val customTypeChanged = newCustomTypeFilter != oldCustomTypeFilter
    // When both changed, or neither did, the new values are passed through untouched.
    return if (customTypeChanged && !customTypesChanged) {
        Pair(newCustomTypeFilter?.let { listOf(it) }, newCustomTypeFilter)
    } else {
        Pair(newCustomTypes, newCustomTypeFilter)
    }
}
