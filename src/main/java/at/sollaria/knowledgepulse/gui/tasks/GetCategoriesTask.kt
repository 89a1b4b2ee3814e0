package at.sollaria.knowledgepulse.gui.tasks

import android.os.AsyncTask
import at.sollaria.knowledgepulse.business.api.ApiBuilder
import at.sollaria.knowledgepulse.business.api.CourseApi
import at.sollaria.knowledgepulse.common.Category
import at.sollaria.knowledgepulse.webservice.exception.KPNetworkCommunicationException
import org.koin.java.KoinJavaComponent
import timber.log.Timber
import java.io.IOException

/** Loads the course categories; reports an ArrayList (empty on failure) unless the handler takes a network failure. */
class GetCategoriesTask(
    private val handler: IExceptionHandler,
    private val observer: TaskObserver
) : AsyncTask<Void, Void, MutableList<Category?>?>() {
    private var networkError: KPNetworkCommunicationException? = null

    override fun doInBackground(vararg params: Void?): MutableList<Category?>? = try {
        ArrayList<Category?>(KoinJavaComponent.get(ApiBuilder::class.java).buildApi(CourseApi::class.java).getCategories().blockingGet())
    } catch (e: Exception) {
        Timber.w(e, "Cannot load categories")
        if (e is IOException || e.cause is IOException) networkError = KPNetworkCommunicationException(e.message, e)
        null
    }

    override fun onPostExecute(result: MutableList<Category?>?) {
        val error = networkError
        if (error != null && handler.handleException(error)) return
        observer.taskCompleted(this, result ?: ArrayList<Category?>())
    }
}
