/*
 * Five states for DNS resolution across default and fallback resolvers.
 */
package app.net.config;

public enum DnsFallbackState {
    NEVER_TRIED,
    SUCCEEDED_WITH_DEFAULT_DNS,
    SUCCEEDED_WITH_FALLBACK_DNS,
    FAILED_AFTER_DEFAULT_DNS,
    FAILED_AFTER_FALLBACK_DNS
}
