package at.sollaria.knowledgepulse.gui.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import at.sollaria.knowledgepulse.R

/** Button opening the voucher dialog. */
class NeoRedeemVoucherButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {
    init {
        setText(R.string.voucher_redeem_button)
    }
}
