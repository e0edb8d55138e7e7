/*
 * Shared Gson instance that leaves out every field and value of type AuthContext when converting
 * to or from JSON, and keeps all other fields.
 */
package app.auth2

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GsonHolder {
    val gson: Gson = GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
        override
        fun shouldSkipClass(clazz: Class<*>): Boolean {
            // Exact class match, so subclasses of AuthContext are not skipped.
            return clazz == AuthContext::class.java;
        }

        override
        fun shouldSkipField(field: FieldAttributes): Boolean {
            return false;
        }
    }).create();
}
