/*
 * Shows a course's title and two buttons that create a Knowledge Match for that course. One button
 * picks a random opponent and the other uses the name typed into the text field. Both the title
 * lookup and the match creation run through the background helper, whose jobs live in one
 * CompositeDisposable cleared in onDestroy. A created match is first stored through
 * KnowledgeMatchManager; only then does the overview open on a cleared back stack and this screen
 * finish.
 */
package at.sollaria.knowledgepulse.feature.kmatch

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.repository.CoursesRepository
import at.sollaria.knowledgepulse.logic.knowledgematch.KnowledgeMatchManager
import at.sollaria.knowledgepulse.webservice.interfaces.KnowledgeMatchWebService
import at.sollaria.parents.FoxHeadlessActivity
import io.reactivex.disposables.CompositeDisposable
import org.koin.java.KoinJavaComponent

/** For the course EXTRA_COURSE_ID: start a match against a random opponent or one named by the user. */
class KMOpponentTypeSelectionScreen : FoxHeadlessActivity() {
    companion object {
        /**
         * Sent as the opponent type to createMatch; with this value the opponent name is always
         * null.
         */
        const val OPPONENT_RANDOM = "RANDOM"
        /**
         * Sent together with the trimmed text of the name field, which may be empty.
         */
        const val OPPONENT_NAMED = "NAMED"
    }

    private val disposables = CompositeDisposable()
    private lateinit var txtCourseTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_km_opponent_type_selection)
        txtCourseTitle = findViewById(R.id.txtCourseTitle)
        val editName: EditText = findViewById(R.id.editOpponentName)
        // Without a Long extra the method returns here, so the buttons get no listeners and the
        // title is never loaded.
        val courseId = intent.extras?.get("EXTRA_COURSE_ID") as? Long ?: return
        findViewById<Button>(R.id.btnRandomOpponent).setOnClickListener { createMatch(courseId, OPPONENT_RANDOM, null) }
        findViewById<Button>(R.id.btnNamedOpponent).setOnClickListener { createMatch(courseId, OPPONENT_NAMED, editName.text.toString().trim()) }
        // The repository is read blocking on the I/O thread; a failure is only logged by
        // background and the title stays unset.
        disposables.background({ KoinJavaComponent.get(CoursesRepository::class.java).getCourseData(courseId).blockingGet() }, {}) {
            txtCourseTitle.text = it.title
        }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private fun createMatch(courseId: Long, opponentType: String, opponentName: String?) {
        disposables.background({
            val match = KoinJavaComponent.get(KnowledgeMatchWebService::class.java).createMatch(courseId, opponentType, opponentName)
            // The match is stored through the manager before the success callback opens the
            // overview. A failure here or in the web call shows the failure text in the title view
            // instead.
            KoinJavaComponent.get(KnowledgeMatchManager::class.java).updateMatch(match, false)
        }, { txtCourseTitle.setText(R.string.km_create_match_failed) }) {
            startActivity(Intent(this, KMOverview::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            finish()
        }
    }
}
