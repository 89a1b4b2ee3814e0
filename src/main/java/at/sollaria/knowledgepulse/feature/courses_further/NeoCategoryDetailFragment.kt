/*
 * Shows the courses of the category selected in the host screen's model as a two-column grid, and
 * writes a tapped course back to that model as the selected course. onViewCreated stores the host
 * activity and the RecyclerView, and onResume then calls showCategory, which relies on both. It
 * also relies on the model already holding a selected category and a category-to-courses map.
 */
package at.sollaria.knowledgepulse.feature.courses_further

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.gui.helpers.NeoCourseViewHelper
import at.sollaria.knowledgepulse.helpers.adapters.NeoVerticalCourseAdapter
import at.sollaria.parents.BaseFoxFragment

import org.koin.java.KoinJavaComponent

class NeoCategoryDetailFragment : BaseFoxFragment() {

  /**
   * Host activity cast in onViewCreated; showCategory and showCourseScreen dereference it with !!,
   * so they must not run before onViewCreated.
   */
  private var coursesScreen: NeoAvailableCoursesScreen? = null

  private var recyclerView: RecyclerView? = null

  private lateinit var courseViewHelper: NeoCourseViewHelper

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    return inflater.inflate(R.layout.fragment_neo_category_courses, container, false)
  }

  @Suppress("UsePropertyAccessSyntax")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    courseViewHelper = KoinJavaComponent.get(NeoCourseViewHelper::class.java)

    coursesScreen = activity as NeoAvailableCoursesScreen?

    recyclerView = requireView().findViewById(R.id.coursesRecyclerView)

    // Keeps this fragment instance across configuration changes, so the stored fields outlive
    // activity recreation.
    setRetainInstance(true)
  }

  override fun onResume() {
    super.onResume()

    // Rebuilds the list on every resume, so it reflects the model's current category even after
    // returning from another screen.
    showCategory()
  }

  fun showCategory() {
    // Both model values must be set before the fragment resumes; a null in either throws a
    // NullPointerException here.
    val selectedCategory = coursesScreen!!.model.selectedCategory.value!!
    val currentCategoryCoursesMap = coursesScreen!!.model.currentCategoryCoursesMap.value!!

    var categoryTitle = selectedCategory.name

    // A category with an empty name is titled with the screen's constant for the "other" category.
    if (categoryTitle.isEmpty()) {
      categoryTitle = coursesScreen!!.constantOtherCategoryTitle
    }

    requireActivity().setTitle(categoryTitle)

    // A new adapter is built on each call, and the map must hold an entry for the selected
    // category id or the !! throws.
    val courseAdapter =
      NeoVerticalCourseAdapter(context, currentCategoryCoursesMap[selectedCategory.categoryId]!!, null)
    courseAdapter.positionClicks.subscribe { courseViewTupel ->
      showCourseScreen(
        courseViewTupel.view,
        courseViewTupel.course
      )
    }

    recyclerView!!.setHasFixedSize(true)

    // Two columns per row.
    val layoutManager = GridLayoutManager(context, 2)

    recyclerView!!.layoutManager = layoutManager
    recyclerView!!.adapter = courseAdapter
    recyclerView!!.isNestedScrollingEnabled = false
  }

  private fun showCourseScreen(view: View, course: Course) {
    // The click only records the course in the activity's model.
    coursesScreen!!.model.selectedCourse.value = course
  }
}
