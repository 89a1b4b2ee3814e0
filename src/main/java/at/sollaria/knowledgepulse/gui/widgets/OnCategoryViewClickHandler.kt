package at.sollaria.knowledgepulse.gui.widgets

import android.view.View
import at.sollaria.knowledgepulse.common.Category

interface OnCategoryViewClickHandler {
    fun handleViewCourseClick(view: View, category: Category)
}
