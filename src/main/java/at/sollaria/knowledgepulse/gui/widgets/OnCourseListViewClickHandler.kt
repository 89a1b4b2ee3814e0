package at.sollaria.knowledgepulse.gui.widgets

import android.view.View
import at.sollaria.knowledgepulse.common.Course

interface OnCourseListViewClickHandler {
    fun handleViewCourseClick(view: View, course: Course)
}
