package at.sollaria.knowledgepulse.feature.cards.logic

import android.os.CountDownTimer
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/** Counts the test's time limit (ms) down; when it runs out the test stops with timeout. */
class NeoTestStrategyCountdown(
    private val cardLearnManager: CardLearnManager,
    millisInFuture: Long,
    countDownInterval: Long
) : CountDownTimer(millisInFuture, countDownInterval) {

    var timeLeft: Long = millisInFuture
        private set

    override fun onTick(millisUntilFinished: Long) {
        timeLeft = millisUntilFinished
    }

    override fun onFinish() {
        timeLeft = 0
        // stopTest blocks on the repositories and the server, so it leaves the main thread
        Schedulers.io().scheduleDirect {
            try {
                cardLearnManager.stopTest(true)
            } catch (e: Exception) {
                Timber.e(e, "Could not stop test on timeout")
            }
        }
    }

    companion object {
        fun formatTime(ms: Long): String = String.format("%02d:%02d", ms / 60000, ms / 1000 % 60)
    }
}
