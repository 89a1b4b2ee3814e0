package at.sollaria.knowledgepulse.common

import android.content.Context
import at.sollaria.knowledgepulse.skinning.neolight.NeoSkinningHelper

/** Texts the deployed skin overrides ("string.<key>" in its skin.properties). */
class CustomStringProvider {
    fun getCustomString(context: Context, key: String): String? = NeoSkinningHelper.getInstance().customString(key)
}
