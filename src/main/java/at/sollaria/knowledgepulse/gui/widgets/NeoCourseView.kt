package at.sollaria.knowledgepulse.gui.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import at.sollaria.knowledgepulse.common.Course

/** Card showing a course: image (placeholder colour without one) and title. */
class NeoCourseView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val imageView = ImageView(context)
    private val titleView = TextView(context)

    init {
        orientation = VERTICAL
        val dp = resources.displayMetrics.density
        setPadding((8 * dp).toInt(), (8 * dp).toInt(), (8 * dp).toInt(), (8 * dp).toInt())
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, (96 * dp).toInt()))
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        addView(titleView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun refreshForCourse(course: Course, image: Drawable?) {
        titleView.text = course.title
        if (image != null) imageView.setImageDrawable(image) else imageView.setBackgroundColor(Color.LTGRAY)
    }
}
