package at.sollaria.knowledgepulse.gui.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import at.sollaria.knowledgepulse.R
import kotlin.math.roundToInt

/** One bar of the lesson-box statistic: count above, animated bar, label below. */
class NeoInterventionBucketStatisticItem(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val txtCount = TextView(context)
    private val bar = View(context)
    private val txtLabel = TextView(context)
    private var barHeight = 0

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        bar.setBackgroundColor(ContextCompat.getColor(context, R.color.learning_bar))
        addView(txtCount)
        addView(bar, LayoutParams((24 * resources.displayMetrics.density).roundToInt(), 0))
        addView(txtLabel)
    }

    fun setCount(count: Int) {
        txtCount.text = count.toString()
    }

    fun setLabel(label: String) {
        txtLabel.text = label
    }

    fun configureAnimation(fraction: Float, heightDp: Int) {
        barHeight = (fraction * heightDp * resources.displayMetrics.density).toInt()
    }

    fun startAnimation() {
        ValueAnimator.ofInt(0, barHeight).apply {
            addUpdateListener {
                bar.layoutParams.height = it.animatedValue as Int
                bar.requestLayout()
            }
            start()
        }
    }
}
