/*
 * Shows the about fragment in this toolbar activity's fragment container, on the headless root
 * layout, under the about title.
 */
package at.sollaria.knowledgepulse.feature.onboarding

import android.os.Bundle

import at.sollaria.knowledgepulse.R
import at.sollaria.parents.FoxToolbarActivity

class AboutScreen : FoxToolbarActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// This runs on every create, recreation included; replace swaps out any restored fragment
		// in the container instead of stacking a second one.
		supportFragmentManager.beginTransaction().replace(R.id.fragment_container, LaunchCockpitAboutFragment()).commit()

		setTitle(R.string.CP_About)
	}

	override fun createRootLayout(): Int {
		return R.layout.activity_neo_headless_root_layout
	}
}
