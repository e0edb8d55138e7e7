/*
 * value gives each type a lowercase string name, for example LONG gives "long".
 */
package api.client

/**
 * Which HTTP client a request goes through: LONG has 60 s read and write timeouts, BACK_SYNC is
 * kept apart for background sync.
 */
enum class OkHttpType(val value: String) {
    DEFAULT("default"),
    LONG("long"),
    BACK_SYNC("back_sync"),
}
