package at.sollaria.knowledgepulse.gui.tasks

import android.content.Context

interface IExceptionHandler {
    val context: Context
    fun handleException(e: Exception): Boolean
}
