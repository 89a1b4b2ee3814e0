package at.sollaria.knowledgepulse.gui.helpers

import android.app.Activity
import at.sollaria.knowledgepulse.common.Multimedia
import at.sollaria.knowledgepulse.feature.multimedia.NeoMultimediaHelper
import at.sollaria.knowledgepulse.feature.multimedia.NeoMultimediaView

class NeoMultimediaDisplayHelper(private val multimediaHelper: NeoMultimediaHelper) {

    /** Shows a picture (zoomable when an activity is given), an audio or a video; anything else shows nothing. */
    fun showMultimediaInWidget(activity: Activity?, view: NeoMultimediaView, multimedia: Multimedia?) {
        val image = multimediaHelper.loadImageDrawable(multimedia)
        val audioPath = multimediaHelper.loadAudioPath(multimedia)
        when {
            multimedia == null -> view.displayNone()
            image != null -> {
                view.displayImage(image, multimedia)
                activity?.let { view.prepareListener(it, multimedia) }
            }
            audioPath != null -> view.displayAudio(audioPath)
            multimedia.mediaType == Multimedia.Type.VIDEO -> view.displayVideo(multimedia)
            else -> view.displayNone()
        }
    }
}
