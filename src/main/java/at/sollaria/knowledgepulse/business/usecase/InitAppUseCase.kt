/*
 * Declares app start-up, which emits an InitAppLog, plus logout with data clearing and sending of
 * unsent card feedback.
 */
package at.sollaria.knowledgepulse.business.usecase

import android.net.Uri
import at.sollaria.knowledgepulse.business.common.Resource
import io.reactivex.Single

interface InitAppUseCase {
    fun prepareApp(
        fetchSkin: Boolean,
        fetchCourses: Boolean,
        extraStartIntent: String? = null,
        extraStartIntentUri: Uri? = null
    ): Single<InitAppLog>

    fun logoutAndClear(): Single<Resource<Boolean>>
    fun sendUnsentCardFeedback(): Single<Resource<Boolean>>
}
