/*
 * Holds application settings parsed from JSON: an attribute list, the stats upload flag and an
 * optional request dedup interval. applyJson can be called again with newer JSON. It overwrites
 * only the fields whose keys are present, so keys that are absent keep their earlier values.
 * Reading and updating the attributes share this object's lock, and readers get a copy.
 */
package app.auth2

import app.sendbird.util.JsonUtils
import com.google.gson.JsonObject

class AuthToken(json: JsonObject) {
    var json: JsonObject = json
        private set;
    /**
     * Changed only inside applyJson, under the lock; it is cleared and refilled only when the JSON
     * carries an attribute list.
     */
    private val attributes: ArrayList<Any>;
    var allowSdkStatsUpload = true
        private set;
    var requestDedupIntervalMs: Long? = null
        private set;
    /**
     * The application attributes that name features, such as the log publish keys.
     */
    val enabledFeatures: List<String>
        get() = getApplicationAttributes().filterIsInstance<String>()
    /**
     * Reads the same flag as allowSdkStatsUpload and has no state of its own.
     */
    val isUseStatV2: Boolean
        get() = allowSdkStatsUpload

    init {
        this.attributes = ArrayList();
        applyJson(json);
    }

    @Synchronized
    fun getApplicationAttributes(): List<Any> {
        // Returns a copy, so callers can iterate while a later applyJson clears and refills the
        // list.
        val list = this.attributes.toList();
        return list;
    }

    @Synchronized
    fun applyJson(json: JsonObject) {
        val attributesList = JsonUtils.getList(json, "application_attributes");
        if (attributesList != null) {
            this.attributes.clear();
            this.attributes.addAll(attributesList);
        }
        val allowStatsUpload = JsonUtils.getBoolean(json, "allow_sdk_log_ingestion");
        if (allowStatsUpload != null) {
            this.allowSdkStatsUpload = allowStatsUpload;
        }
        val dedupInterval = JsonUtils.getNumber(json, "request_dedup_interval_ms");
        if (dedupInterval != null) {
            // toLong drops any fraction, so 1500.7 becomes 1500.
            this.requestDedupIntervalMs = dedupInterval.toLong();
        }
        // Replaced on every call, even when none of the three keys were present.
        this.json = json;
    }

    @Synchronized
    override
    fun toString(): String {
        return ("AuthAppInfo{attributesInUse=" + getApplicationAttributes() + ", allowSdkStatsUpload=" + this.allowSdkStatsUpload + ", requestDedupIntervalInMillis=" + this.requestDedupIntervalMs + '}').trimMargin();
    }
}
