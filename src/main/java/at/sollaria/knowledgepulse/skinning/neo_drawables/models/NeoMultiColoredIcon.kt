/*
 * A two-layer icon: the ground resource is drawn as loaded, and the foreground on top of it is
 * tinted with the skin color.
 */
package at.sollaria.knowledgepulse.skinning.neo_drawables.models

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import androidx.core.content.ContextCompat

/** The tinted foreground drawn over the untinted ground layer. */
data class NeoMultiColoredIcon(
    override val colorType: NeoIconColorType,
    val foreground: Int,
    val ground: Int
) : NeoColoredIcon() {
    override fun getDrawable(context: Context): Drawable? {
        // Returns null if either resource fails to load, rather than a partial icon.
        val groundDrawable = ContextCompat.getDrawable(context, ground) ?: return null
        val foregroundDrawable = tinted(context, foreground) ?: return null
        return LayerDrawable(arrayOf(groundDrawable, foregroundDrawable))
    }
}
