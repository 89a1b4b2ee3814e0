package at.sollaria.knowledgepulse.gui.helpers

import android.content.Context
import android.media.MediaPlayer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import at.sollaria.knowledgepulse.R
import timber.log.Timber
import java.io.File

/** Play/pause button around a MediaPlayer for a local audio file. */
class AudioPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatButton(context, attrs) {
    private var mediaPlayer: MediaPlayer? = null

    init {
        setText(R.string.audio_play)
        setOnClickListener {
            mediaPlayer?.let {
                if (it.isPlaying) it.pause() else it.start()
                setText(if (it.isPlaying) R.string.audio_pause else R.string.audio_play)
            }
        }
    }

    /** False when the file is missing or cannot be played. */
    fun setAudioSourcePath(path: String): Boolean {
        release()
        if (!File(path).exists()) return false
        return try {
            mediaPlayer = MediaPlayer().apply {
                setDataSource(path)
                prepare()
                setOnCompletionListener { setText(R.string.audio_play) }
            }
            true
        } catch (e: Exception) {
            Timber.w(e, "Cannot play %s", path)
            release()
            false
        }
    }

    fun stopMediaPlayer() {
        mediaPlayer?.let { if (it.isPlaying) it.stop() }
        setText(R.string.audio_play)
    }

    fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
