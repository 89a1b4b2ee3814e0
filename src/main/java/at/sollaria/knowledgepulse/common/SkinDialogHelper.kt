/*
 * Implements KPAlertDialog.SkinningHook by passing each dialog to NeoSkinningHelper's
 * applySkinToDialog. The private constructor and eager companion instance make getInstance always
 * return one object.
 */
package at.sollaria.knowledgepulse.common

import android.app.Dialog
import at.sollaria.knowledgepulse.rsa_legacy.KPAlertDialog
import at.sollaria.knowledgepulse.skinning.neolight.NeoSkinningHelper

class SkinDialogHelper private constructor() : KPAlertDialog.SkinningHook {
    override fun skinDialog(dialog: Dialog) = NeoSkinningHelper.getInstance().applySkinToDialog(dialog)

    companion object {
        private val instance = SkinDialogHelper()

        fun getInstance(): SkinDialogHelper = instance
    }
}
