package at.sollaria.knowledgepulse.gui.helpers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.aspects.InterventionCounter

/** One bar split into the correct (left) and incorrect (right) answers of the counter. */
class InterventionStatisticWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {
    private val paint = Paint()

    var model: InterventionCounter? = null
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        val m = model ?: return
        val total = m.correct + m.incorrect
        if (total == 0) return
        val split = width * m.correct / total.toFloat()
        paint.color = ContextCompat.getColor(context, R.color.learning_correct)
        canvas.drawRect(0f, 0f, split, height.toFloat(), paint)
        paint.color = ContextCompat.getColor(context, R.color.learning_wrong)
        canvas.drawRect(split, 0f, width.toFloat(), height.toFloat(), paint)
    }
}
