package at.sollaria.knowledgepulse.gui.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView

/** Shows the selected item; a tap opens a dialog list to pick another one. */
class NeoSpinner(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    private var dialogTitle: String? = null
    private var items: Array<String> = emptyArray()
    private var selectedIndex = 0
    private var listener: AdapterView.OnItemSelectedListener? = null

    init {
        setOnClickListener {
            AlertDialog.Builder(context).setTitle(dialogTitle).setItems(items) { _, which ->
                setSelectedIndex(which)
                listener?.onItemSelected(null, this, which, which.toLong())
            }.show()
        }
    }

    fun setDialogTitleText(title: String) {
        dialogTitle = title
    }

    fun setItems(items: Array<String>) {
        this.items = items
        setSelectedIndex(selectedIndex)
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        text = items.getOrNull(index) ?: ""
    }

    fun setOnItemSelectedListener(listener: AdapterView.OnItemSelectedListener) {
        this.listener = listener
    }
}
