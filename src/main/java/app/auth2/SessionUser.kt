/*
 * Parses a login response into session data: keys, the device token deletion time, enabled
 * services and per-type log publish settings. It also builds UserInfo, CacheStore and AuthToken
 * from the same JSON object. Equality and hash use only the context and the raw JSON, so two
 * instances with the same context and equal JSON are equal.
 */
package app.auth2

import app.sendbird.util.JsonSerializer
import app.sendbird.util.JsonUtils
import com.google.gson.JsonObject
import com.sendbird.android.auth.stat.StatConfig
import connection.state.CacheStore
import model.ServiceType
import user.UserInfo

class SessionUser(private val context: AuthContext, json: JsonObject) {
    val authAppInfo: AuthToken;
    /**
     * A missing key yields 0.
     */
    val deviceTokenLastDeletedAt: Long = JsonUtils.getLongOrDefault(json, "device_token_last_deleted_at", 0);
    val encryptedKey: String? = JsonUtils.getString(json, "ekey");
    val json: JsonObject;
    val key: String? = JsonUtils.getString(json, "key");
    val logConfig: UserInfo;
    internal val logPublishTypes: Map<String, StatConfig>;
    val newKey: String? = JsonUtils.getString(json, "new_key");
    val services: List<ServiceType?>;
    val settings: CacheStore;

    init {
        this.json = json;
        this.logConfig = UserInfo(context, this.json);
        this.settings = CacheStore(this.json);
        this.authAppInfo = AuthToken(this.json);
        val list = JsonUtils.getLinkedListOrDefault(json, "services", emptyList());
        val serviceTypes = ArrayList<ServiceType>();
        for (serviceName in list) {
            // Each entry is cast to String, so a non-string entry throws ClassCastException. Names
            // for which fromValue returns null are dropped, so services can be shorter than the
            // JSON list.
            val serviceType = ServiceType.fromValue(serviceName as String);
            val serviceTypeOrNull = serviceType;
            if (serviceTypeOrNull != null) {
                serviceTypes.add(serviceTypeOrNull);
            }
        }
        this.services = serviceTypes;
        val logPublishConfigJson = JsonUtils.getJsonObject(json, "log_publish_config");
        val entrySet = logPublishConfigJson?.entrySet();
        if (entrySet != null) {
            // Each key of log_publish_config maps to a StatConfig built from its value, with an
            // empty JsonObject passed to fromJsonElement as the fallback. An absent config gives
            // an empty map.
            this.logPublishTypes = entrySet.associate { entry ->
                val configJson = JsonSerializer.fromJsonElement(entry.value, JsonObject());
                entry.key to StatConfig(configJson)
            };
        } else {
            this.logPublishTypes = emptyMap();
        }
    }

    override
    operator fun equals(other: Any?): Boolean {
        if (this === other) {
            return true;
        }
        if (!(other is SessionUser)) {
            return false;
        }
        if (this.context != (other as SessionUser).context) {
            return false;
        }
        if (this.json != (other as SessionUser).json) {
            return false;
        }
        return true
    }

    override
    fun hashCode(): Int {
        // Combines the same two fields that equals compares, so equal instances hash alike.
        return (31 * this.context.hashCode()) + this.json.hashCode();
    }

    override
    fun toString(): String {
        return "LoginInfo(context=" + this.context + ", json=" + this.json + ')';
    }
}
