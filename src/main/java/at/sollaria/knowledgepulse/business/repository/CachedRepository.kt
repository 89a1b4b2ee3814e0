/*
 * Tracks when each key's data was last cached, as timestamps in SettingsManager under keys
 * prefixed with the class name. Subclasses give the refresh delay per key, mark a key with
 * setCacheTime after caching, and ask isCacheExpired before reusing it.
 */
package at.sollaria.knowledgepulse.business.repository

import at.sollaria.knowledgepulse.business.SettingsManager

/** Remembers per key when a value was cached (in the settings, under "CACHE_" keys). */
abstract class CachedRepository(private val settingsManager: SettingsManager) {
    /**
     * Held in memory only, so resetCacheTimers clears only keys set since this object was created.
     */
    private val keys = mutableSetOf<String>()

    abstract fun getRefreshDelay(key: String): Long
    abstract fun resetCache()

    private fun cacheKey(key: String) = "CACHE_${javaClass.simpleName}_$key"

    /**
     * A key never set reads as time 0, so it counts as expired; for example, with a delay of 60000
     * it expires once 60 seconds have passed since it was set.
     */
    protected fun isCacheExpired(key: String): Boolean =
        System.currentTimeMillis() - settingsManager.getCache(cacheKey(key)) > getRefreshDelay(key)

    protected fun setCacheTime(key: String) {
        keys.add(key)
        settingsManager.setCache(cacheKey(key), System.currentTimeMillis())
    }

    protected fun resetCacheTimers() {
        // Writing 0 makes each key expire on the next check.
        keys.forEach { settingsManager.setCache(cacheKey(it), 0L) }
        keys.clear()
    }
}
