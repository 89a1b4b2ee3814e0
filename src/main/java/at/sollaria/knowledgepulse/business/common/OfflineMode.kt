package at.sollaria.knowledgepulse.business.common

enum class OfflineMode { ONLINE_ONLY, CACHED, UNIFORM }

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.SOURCE)
annotation class HasOfflineMode(val value: OfflineMode)

/** The device has no network: a call that needs the server was not made. */
class OfflineException : Exception("No network connection")

/** The device has no network and no stored data could answer the call. */
class OfflineCacheException(cause: Throwable) : Exception("No network connection and no cached data", cause)
