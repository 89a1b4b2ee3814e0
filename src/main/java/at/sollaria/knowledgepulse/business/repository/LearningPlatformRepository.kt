/*
 * Lists the learning platforms bundled as a JSON asset, parsed with Gson.
 */
package at.sollaria.knowledgepulse.business.repository

import android.content.res.AssetManager
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.helper.ContextConstantsHelper
import at.sollaria.knowledgepulse.business.model.domain.LearningPlatform
import com.google.gson.Gson

interface LearningPlatformRepository {
    /** The learning platforms bundled with the app (assets/learning_platforms.json). */
    fun getLearningPlatforms(): List<LearningPlatform>
}

class DefaultLearningPlatformRepository(
    settingsManager: SettingsManager,
    contextConstantsHelper: ContextConstantsHelper,
    private val assetManager: AssetManager
) : LearningPlatformRepository {
    /**
     * The asset is opened and parsed on every call, synchronously and without caching; use closes
     * the reader, and a missing file or bad JSON throws to the caller.
     */
    override fun getLearningPlatforms(): List<LearningPlatform> =
        assetManager.open(PLATFORMS_FILE).reader().use { Gson().fromJson(it, Array<LearningPlatform>::class.java).toList() }

    companion object {
        const val PLATFORMS_FILE = "learning_platforms.json"
    }
}
