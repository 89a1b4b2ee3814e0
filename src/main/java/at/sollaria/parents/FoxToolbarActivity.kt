/*
 * Base for activities whose layout carries a toolbar. onCreate inflates the subclass layout, finds
 * R.id.toolbar, colors it with the active skin and makes it the action bar.
 */
package at.sollaria.parents

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.skinning.neolight.NeoSkinningHelper

/** Sets the root layout (with R.id.toolbar and R.id.fragment_container) and its toolbar as action bar. */
abstract class FoxToolbarActivity : BaseFoxActivity() {
    lateinit var toolbar: Toolbar

    abstract fun createRootLayout(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(createRootLayout())
        toolbar = findViewById(R.id.toolbar)
        NeoSkinningHelper.getInstance().styleToolbarNormal(toolbar)
        setSupportActionBar(toolbar)
        // The Up arrow shows only when this activity is not the task root; Up then acts as Back.
        supportActionBar?.setDisplayHomeAsUpEnabled(!isTaskRoot)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
