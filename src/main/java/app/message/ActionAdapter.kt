/*
 * Wraps a Kotlin lambda so it can be passed where an ActionListener is expected, and invoking
 * onAction runs the lambda.
 */
package app.message

import app.handler.ActionListener
import kotlin.jvm.internal.FunctionAdapter

internal class ActionAdapter(private val function: () -> Unit) : ActionListener, FunctionAdapter {
    override fun onAction() = function()

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun equals(other: Any?): Boolean {
        // Two adapters are equal when they wrap the same function object, even if they are
        // different adapter instances.
        return if (other is ActionListener && other is FunctionAdapter) {
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        // Hashes the delegate so hashCode agrees with equals.
        return getFunctionDelegate().hashCode()
    }
}
