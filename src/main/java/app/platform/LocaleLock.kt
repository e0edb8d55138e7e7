package app.platform

/**
 * A monitor object that locale caches synchronize on.
 */
class LocaleLock
