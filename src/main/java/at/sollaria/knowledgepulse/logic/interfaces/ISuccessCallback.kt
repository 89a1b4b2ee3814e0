package at.sollaria.knowledgepulse.logic.interfaces

/** Tells whether something (e.g. a notification) was shown. */
fun interface ISuccessCallback {
    fun onResult(success: Boolean)
}
