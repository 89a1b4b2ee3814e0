/*
 * Base for skinned icons: subclasses choose drawable resources and colorType. tinted loads a
 * resource, mutates it so the tint stays off other users of that resource, and applies the skin
 * color for colorType. It returns null when the resource cannot be loaded.
 */
package at.sollaria.knowledgepulse.skinning.neo_drawables.models

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import at.sollaria.knowledgepulse.skinning.neolight.NeoSkinningHelper

/** A drawable tinted with the skin color of its color type. */
abstract class NeoColoredIcon {
    abstract val colorType: NeoIconColorType

    abstract fun getDrawable(context: Context): Drawable?

    protected fun tinted(context: Context, id: Int): Drawable? =
            ContextCompat.getDrawable(context, id)?.mutate()?.apply { setTint(NeoSkinningHelper.getInstance().color(colorType)) }
}
