package at.sollaria.knowledgepulse.feature

import android.content.Context
import android.content.Intent
import at.sollaria.knowledgepulse.feature.cards.LearningScreen

object IntentLearningExtras {
    /** Opens card learning for the active course and lesson. */
    fun startLearning(context: Context) {
        context.startActivity(Intent(context, LearningScreen::class.java))
    }
}
