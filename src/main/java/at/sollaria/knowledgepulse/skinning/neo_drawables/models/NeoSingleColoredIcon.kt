/*
 * One drawable resource tinted in full with the skin color of colorType; null if it cannot be
 * loaded.
 */
package at.sollaria.knowledgepulse.skinning.neo_drawables.models

import android.content.Context
import android.graphics.drawable.Drawable

data class NeoSingleColoredIcon(override val colorType: NeoIconColorType, val drawable: Int) : NeoColoredIcon() {
    override fun getDrawable(context: Context): Drawable? = tinted(context, drawable)
}
