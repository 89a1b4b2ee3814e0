package at.sollaria.knowledgepulse.helpers.adapters

import android.content.Context
import android.view.View
import android.widget.Filter
import android.widget.Filterable
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.gui.widgets.OnCourseListViewClickHandler

/** Course grid whose filter keeps the courses whose title contains the search text. */
class NeoVerticalCourseAdapter(
    @Suppress("UNUSED_PARAMETER") context: Context?,
    private val courses: List<Course>,
    private val clickHandler: OnCourseListViewClickHandler?
) : NeoCourseAdapter(), Filterable {
    private var shown: List<Course> = courses

    override fun getItemCount() = shown.size

    override fun courseAt(position: Int) = shown[position]

    override fun onCourseClicked(view: View, course: Course) {
        clickHandler?.handleViewCourseClick(view, course)
        super.onCourseClicked(view, course)
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(text: CharSequence?) = FilterResults().apply {
            values = courses.filter { (it.title ?: "").contains(text ?: "", ignoreCase = true) }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(text: CharSequence?, results: FilterResults) {
            shown = results.values as List<Course>
            notifyDataSetChanged()
        }
    }
}
