/*
 * Hosts TestColoredIconsFragment in its fragment container, inside the toolbar root layout
 * returned by createRootLayout.
 */
package at.sollaria.knowledgepulse.feature.debug

import android.os.Bundle
import androidx.fragment.app.Fragment
import at.sollaria.knowledgepulse.R
import at.sollaria.parents.FoxToolbarActivity

class TestScreen : FoxToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val frag: Fragment = TestColoredIconsFragment()
        // commit is asynchronous, so the fragment's views are created after this transaction runs,
        // not within onCreate.
        supportFragmentManager.beginTransaction().add(R.id.fragment_container, frag).commit()
    }

    override fun createRootLayout(): Int {
        return R.layout.activity_neo_toolbar_root_layout
    }
}
