/*
 * Lists the user's matches as one text line each, with a button that starts a new match from the
 * course list. Each onResume refreshes the list in the background through
 * KnowledgeMatchManager.loadNewMatches. If that fails, the matches the manager already holds are
 * shown instead. Every refresh rebuilds the rows, the empty hint and the turn texts from scratch.
 */
package at.sollaria.knowledgepulse.feature.kmatch

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.common.Match
import at.sollaria.knowledgepulse.common.knowledgematch.MatchStatusStatus
import at.sollaria.knowledgepulse.feature.courses_my.NeoMyCoursesScreen
import at.sollaria.knowledgepulse.logic.knowledgematch.KnowledgeMatchManager
import at.sollaria.parents.FoxHeadlessActivity
import io.reactivex.disposables.CompositeDisposable
import org.koin.java.KoinJavaComponent

/** The user's matches with their status and whose turn it is; a new match starts with choosing a course. */
class KMOverview : FoxHeadlessActivity() {
    /**
     * Fetched from Koin when the activity object is constructed, before onCreate.
     */
    private val matchManager = KoinJavaComponent.get(KnowledgeMatchManager::class.java)
    private val disposables = CompositeDisposable()
    private lateinit var adapter: ArrayAdapter<String>
    private lateinit var txtEmpty: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_km_overview)
        txtEmpty = findViewById(R.id.txtMatchesEmpty)
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1)
        findViewById<ListView>(R.id.matchList).adapter = adapter
        findViewById<Button>(R.id.btnNewMatch).setOnClickListener {
            // Opens the course list with the extra_matchtopicmode flag set.
            startActivity(Intent(this, NeoMyCoursesScreen::class.java).putExtra("extra_matchtopicmode", true))
        }
    }

    override fun onResume() {
        super.onResume()
        // Both callbacks run on the main thread, so getMatches in the failure path is also called
        // there.
        disposables.background({ matchManager.loadNewMatches() }, { show(matchManager.getMatches()) }) { show(it) }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Replaces all rows; the empty hint shows only for an empty collection.
     */
    private fun show(matches: Collection<Match>) {
        adapter.clear()
        adapter.addAll(matches.map { describe(it) })
        txtEmpty.visibility = if (matches.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun describe(m: Match): String {
        val turn = when {
            // Finished and declined matches get no turn text at all.
            MatchStatusStatus.FINISHED.`is`(m.matchStatus) || MatchStatusStatus.DECLINED.`is`(m.matchStatus) -> ""
            matchManager.isMyTurn(m.matchStatus) -> getString(R.string.km_your_turn)
            else -> getString(R.string.km_their_turn)
        }
        val s = m.matchStatus
        // Missing names become empty strings; the status enum's name and both scores fill the
        // remaining format arguments.
        return getString(R.string.km_match_item, m.initiatorName ?: "", m.opponentName ?: "", s.status.name, s.initiatorScore, s.opponentScore, turn)
    }
}
