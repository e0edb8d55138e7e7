/*
 * Lets code read a result's key without knowing its concrete type.
 */
package results

/**
 * A result that may carry a key.
 */
interface ResultBase {
    val key: String?
}
