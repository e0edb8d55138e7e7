/*
 * A result that carries a thrown cause; its key is always null.
 */
package results

class FailureResult(val cause: Throwable) : ResultBase {
    override val key: String? = null
}
