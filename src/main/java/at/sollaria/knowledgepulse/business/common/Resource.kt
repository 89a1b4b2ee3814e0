/*
 * Wraps an optional value with an optional error; success() sets the data and leaves the error
 * null.
 */
package at.sollaria.knowledgepulse.business.common

data class Resource<out T>(val data: T?, val throwable: Throwable? = null) {
    companion object {
        fun <T> success(data: T): Resource<T> = Resource(data)
    }
}
