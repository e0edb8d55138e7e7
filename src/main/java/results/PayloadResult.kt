/*
 * A result that carries an optional key and a map payload of any keys and values.
 */
package results

class PayloadResult(
    override val key: String?,
    val payload: Map<Any, Any>
) : ResultBase
