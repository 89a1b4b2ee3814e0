/*
 * Resolves skin colors, texts and images for the UI, and paints toolbars, search fields, edit
 * fields and alert dialogs with them. Every read goes through skin(), which asks the
 * Koin-registered SkinFileManager for the active skin on each call. A newly deployed skin
 * therefore shows up on the next lookup, and with no skin the built-in defaults apply. Colors are
 * read when a styling method runs, so widgets styled earlier keep their colors until they are
 * styled again.
 */
package at.sollaria.knowledgepulse.skinning.neolight

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import at.sollaria.knowledgepulse.skinning.neo_drawables.models.NeoColoredIcon
import at.sollaria.knowledgepulse.skinning.neo_drawables.models.NeoIconColorType
import at.sollaria.knowledgepulse.skinning.neo_drawables.models.NeoIconKey
import org.koin.java.KoinJavaComponent

/** Reads the active skin (falling back to the app colors) and applies it to widgets and dialogs. */
class NeoSkinningHelper private constructor() {
    val iconCache: MutableMap<NeoIconKey, NeoColoredIcon> = mutableMapOf()

    /**
     * Looked up anew on every call rather than cached; null when no skin is deployed for the
     * active server.
     */
    private fun skin(): ManagedNeoSkin? = KoinJavaComponent.get(SkinFileManager::class.java).activeSkin()

    /**
     * Returns the skin's value for the property key, else the given default; for example, a skin
     * without a "secondary" line gives DEFAULT_SECONDARY.
     */
    private fun color(name: String, default: Int): Int = skin()?.color(name) ?: default

    fun primary() = color("primary", DEFAULT_PRIMARY)
    fun secondary() = color("secondary", DEFAULT_SECONDARY)
    fun onPrimary() = color("onPrimary", Color.WHITE)
    fun onSecondary() = color("onSecondary", Color.BLACK)

    /**
     * Maps icon color roles onto the skin; BLACK and WHITE stay fixed whatever the skin says.
     */
    fun color(type: NeoIconColorType): Int = when (type) {
        NeoIconColorType.PRIMARY -> primary()
        NeoIconColorType.SECONDARY -> secondary()
        NeoIconColorType.ON_PRIMARY -> onPrimary()
        NeoIconColorType.ON_SECONDARY -> onSecondary()
        NeoIconColorType.BLACK -> Color.BLACK
        NeoIconColorType.WHITE -> Color.WHITE
    }

    fun customString(key: String): String? = skin()?.string(key)

    fun getImageBitmap(key: ImageKey): Bitmap? = skin()?.image(key)

    fun getLaunchBanner(context: Context): Bitmap? = getImageBitmap(ImageKey.IMG_LAUNCH_BANNER)

    fun getCockpitBanner(context: Context): Bitmap? = getImageBitmap(ImageKey.IMG_COCKPIT_BANNER)

    /**
     * Falls back to primary(), so it never returns null despite its nullable type; the !! calls
     * below depend on that.
     */
    fun neoToolbarBackground(): Int? = color("toolbarBackground", primary())

    /**
     * Only AlertDialogs are touched. Their buttons exist only once the dialog is shown, hence the
     * show listener, which replaces any listener set earlier. The color is taken now, not at show
     * time.
     */
    fun applySkinToDialog(dialog: Dialog) {
        if (dialog is AlertDialog) {
            val color = primary()
            dialog.setOnShowListener {
                listOf(AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE)
                        .forEach { dialog.getButton(it)?.setTextColor(color) }
            }
        }
    }

    /**
     * Styles only the view passed in, not its children, and only if it is an EditText.
     */
    fun styleEditTexts(view: View, tint: ColorStateList, text: ColorStateList, hint: Int, highlight: Int, cursor: Int, link: Int) {
        if (view is EditText) {
            view.backgroundTintList = tint
            view.setTextColor(text)
            view.setHintTextColor(hint)
            view.highlightColor = highlight
            view.setLinkTextColor(link)
        }
    }

    fun styleToolbarNormal(toolbar: Toolbar) = styleToolbar(toolbar, neoToolbarBackground()!!, onPrimary())

    fun styleToolbarInvert(toolbar: Toolbar) = styleToolbar(toolbar, onPrimary(), neoToolbarBackground()!!)

    fun styleSearchViewNormal(searchView: SearchView) = styleSearchText(searchView, onPrimary())

    fun styleSearchViewInvert(searchView: SearchView) = styleSearchText(searchView, neoToolbarBackground()!!)

    private fun styleToolbar(toolbar: Toolbar, background: Int, foreground: Int) {
        toolbar.setBackgroundColor(background)
        toolbar.setTitleTextColor(foreground)
        toolbar.navigationIcon?.setTint(foreground)
    }

    private fun styleSearchText(searchView: SearchView, color: Int) {
        val id = searchView.resources.getIdentifier("android:id/search_src_text", null, null)
        searchView.findViewById<TextView>(id)?.setTextColor(color)
    }

    companion object {
        private val DEFAULT_PRIMARY = Color.parseColor("#1565C0")
        private val DEFAULT_SECONDARY = Color.parseColor("#FF8F00")
        private val helper by lazy { NeoSkinningHelper() }

        fun getInstance(): NeoSkinningHelper = helper
    }
}
