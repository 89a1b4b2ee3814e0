package at.sollaria.knowledgepulse.gui.tasks

import android.os.AsyncTask
import at.sollaria.knowledgepulse.business.SettingsManager
import org.koin.java.KoinJavaComponent

/** Checks in the background whether the device is online and reports the Boolean to the observer. */
class CheckOnlineStateTask(
    @Suppress("UNUSED_PARAMETER") handler: IExceptionHandler,
    private val observer: TaskObserver
) : AsyncTask<Void, Void, Boolean>() {

    override fun doInBackground(vararg params: Void?): Boolean =
        KoinJavaComponent.get(SettingsManager::class.java).checkOnline()

    override fun onPostExecute(result: Boolean) {
        observer.taskCompleted(this, result)
    }
}
