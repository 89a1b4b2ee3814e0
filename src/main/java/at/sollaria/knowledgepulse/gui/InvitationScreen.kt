/*
 * Opens a Knowledge Match invitation from the intent's data URI. The match is fetched, stored
 * through KnowledgeMatchManager and its initiator shown; accept or decline then sends the answer.
 * Every server call runs through the background helper in one CompositeDisposable cleared in
 * onDestroy. Any failure, and a URI without a numeric id, shows the invalid-invitation text. A
 * successful answer stores the returned match and opens the overview on a cleared back stack.
 */
package at.sollaria.knowledgepulse.gui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.common.Match
import at.sollaria.knowledgepulse.feature.kmatch.KMOverview
import at.sollaria.knowledgepulse.feature.kmatch.background
import at.sollaria.knowledgepulse.logic.knowledgematch.KnowledgeMatchManager
import at.sollaria.knowledgepulse.webservice.interfaces.KnowledgeMatchWebService
import at.sollaria.parents.BaseFoxActivity
import io.reactivex.disposables.CompositeDisposable
import org.koin.java.KoinJavaComponent

/** The match invitation of the data URI (".../invitation/<matchId>" or "?matchId="): accept or decline it. */
class InvitationScreen : BaseFoxActivity() {
    private val disposables = CompositeDisposable()
    private val matchManager = KoinJavaComponent.get(KnowledgeMatchManager::class.java)
    private lateinit var txtInvitation: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invitation)
        txtInvitation = findViewById(R.id.txtInvitation)
        val uri = intent.data
        // The query parameter wins: ".../invitation/42?matchId=7" gives 7, ".../invitation/42"
        // gives 42, and a non-number gives null.
        val matchId = (uri?.getQueryParameter("matchId") ?: uri?.lastPathSegment)?.toLongOrNull()
            ?: return txtInvitation.setText(R.string.km_invitation_invalid)
        val webService = KoinJavaComponent.get(KnowledgeMatchWebService::class.java)
        // The fetched match is stored before its initiator is shown.
        disposables.background({ matchManager.updateMatch(webService.getMatch(matchId), false) }, { txtInvitation.setText(R.string.km_invitation_invalid) }) {
            txtInvitation.text = getString(R.string.km_invitation_text, it.initiatorName ?: "")
            // Listeners are set only after the match has loaded, so the buttons do nothing before
            // that.
            findViewById<Button>(R.id.btnAccept).setOnClickListener { answer { webService.acceptMatch(matchId) } }
            findViewById<Button>(R.id.btnDecline).setOnClickListener { answer { webService.declineMatch(matchId) } }
        }
    }

    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private fun answer(call: () -> Match) {
        // The returned match is stored before the overview opens; a failed answer leaves the
        // screen open with the invalid text.
        disposables.background({ matchManager.updateMatch(call(), false) }, { txtInvitation.setText(R.string.km_invitation_invalid) }) {
            startActivity(Intent(this, KMOverview::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            finish()
        }
    }
}
