/*
 * Fills the about page with the installed app's version name and the URL of the server the
 * settings mark as active. Both values are read once, when the view is created, and are not
 * refreshed while the page stays open.
 */
package at.sollaria.knowledgepulse.feature.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.parents.BaseFoxFragment
import org.koin.android.ext.android.inject

/** About: app version and the active server. */
class LaunchCockpitAboutFragment : BaseFoxFragment() {
    private val settingsManager: SettingsManager by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.fragment_launch_cockpit_about, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        // Flags 0: only the basic package info is needed to read versionName.
        val version = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        view.findViewById<TextView>(R.id.txtAboutVersion).text = getString(R.string.about_version, version)
        view.findViewById<TextView>(R.id.txtAboutServer).text = getString(R.string.about_server, settingsManager.activeServerUrl)
    }
}
