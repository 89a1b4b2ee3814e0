package at.sollaria.knowledgepulse.helpers

import android.content.Context
import at.sollaria.knowledgepulse.business.helper.ContextConstantsHelper
import org.koin.java.KoinJavaComponent

object KAppUtil {
    /** True in the app variant whose server cannot be changed; same answer as ContextConstantsHelper. */
    @JvmStatic
    fun isKApp(@Suppress("UNUSED_PARAMETER") context: Context?): Boolean =
        KoinJavaComponent.get<ContextConstantsHelper>(ContextConstantsHelper::class.java).isKApp()
}
