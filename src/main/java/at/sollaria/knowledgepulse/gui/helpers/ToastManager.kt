package at.sollaria.knowledgepulse.gui.helpers

import android.content.Context
import android.widget.Toast

object ToastManager {
    fun showInfo(context: Context, message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

    fun showError(context: Context, message: String) = Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}
