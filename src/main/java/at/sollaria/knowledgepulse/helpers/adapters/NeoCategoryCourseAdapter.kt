package at.sollaria.knowledgepulse.helpers.adapters

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.sollaria.knowledgepulse.common.Category
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.gui.helpers.NeoCourseViewHelper
import at.sollaria.knowledgepulse.gui.widgets.NeoCourseView
import at.sollaria.knowledgepulse.gui.widgets.OnCategoryViewClickHandler
import at.sollaria.knowledgepulse.gui.widgets.OnCourseListViewClickHandler
import org.koin.java.KoinJavaComponent

/** One header per category (tap: category detail) followed by its courses (tap: course detail). */
class NeoCategoryCourseAdapter(
    @Suppress("UNUSED_PARAMETER") context: Context?,
    private val courseHandler: OnCourseListViewClickHandler,
    private val categoryHandler: OnCategoryViewClickHandler
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<Any> = emptyList()

    @Suppress("UNUSED_PARAMETER")
    fun refresh(categories: List<Category>, categoriesMap: Map<Long, Category>, categoryCourses: Map<Long, List<Course>>,
                languageCourses: Map<String, List<Course>>) {
        items = categories.flatMap { listOf<Any>(it) + (categoryCourses[it.categoryId] ?: emptyList()) }
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = if (items[position] is Category) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = if (viewType == 0) TextView(parent.context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            setPadding(24, 32, 24, 8)
        } else NeoCourseView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        if (item is Category) {
            (view as TextView).text = item.name
            view.setOnClickListener { categoryHandler.handleViewCourseClick(it, item) }
        } else if (item is Course) {
            (view as NeoCourseView).refreshForCourse(item, KoinJavaComponent.get(NeoCourseViewHelper::class.java).loadCourseImage(item))
            view.setOnClickListener { courseHandler.handleViewCourseClick(it, item) }
        }
    }
}
