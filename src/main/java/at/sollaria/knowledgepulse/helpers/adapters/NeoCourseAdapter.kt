package at.sollaria.knowledgepulse.helpers.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.gui.helpers.NeoCourseViewHelper
import at.sollaria.knowledgepulse.gui.widgets.NeoCourseView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.koin.java.KoinJavaComponent

/** Grid of course cards; a tap emits the card view with its course on positionClicks. */
abstract class NeoCourseAdapter : RecyclerView.Adapter<NeoCourseAdapter.Holder>() {
    class CourseViewTuple(val view: View, val course: Course)
    class Holder(val courseView: NeoCourseView) : RecyclerView.ViewHolder(courseView)

    private val clicks = PublishSubject.create<CourseViewTuple>()
    val positionClicks: Observable<CourseViewTuple> get() = clicks

    protected abstract fun courseAt(position: Int): Course

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(NeoCourseView(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val course = courseAt(position)
        holder.courseView.refreshForCourse(course, KoinJavaComponent.get(NeoCourseViewHelper::class.java).loadCourseImage(course))
        holder.courseView.setOnClickListener { onCourseClicked(it, course) }
    }

    protected open fun onCourseClicked(view: View, course: Course) = clicks.onNext(CourseViewTuple(view, course))
}
