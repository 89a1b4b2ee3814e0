package at.sollaria.parents

import androidx.appcompat.app.AppCompatActivity

abstract class BaseFoxActivity : AppCompatActivity() {
    /** May run before setContentView: only sets the title; a shown toolbar comes from FoxToolbarActivity. */
    open fun configureToolbar(show: Boolean, title: Int) {
        setTitle(title)
    }
}
