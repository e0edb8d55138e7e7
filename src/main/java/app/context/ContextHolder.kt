/*
 * Wraps an optional Context and resolves its Application and resource names.
 */
package app.context

import android.app.Application
import android.content.Context
import android.content.res.Resources

class ContextHolder(private val context: Context?) {
    fun getContext(): Context? {
        return context
    }

    fun getApplication(): Application? {
        return context?.applicationContext as? Application
    }

    fun getResourceName2(resId: Int): String {
        return try {
            context!!.resources.getResourceName(resId)
        } catch (e: Resources.NotFoundException) {
            resId.toString()
        }
    }
}
