/*
 * Shows the user's courses as an optional active-course card above two two-column grids, one for
 * new courses and one for old ones, all driven by a shared MyCoursesViewModel. onViewCreated looks
 * up the views and wires swipe-to-refresh to the model. onResume subscribes to the model's
 * subscribed-courses, active-course and loading-state LiveData, and onPause unsubscribes. Each
 * subscribed-courses update rebuilds both grid adapters, and the search callbacks filter those
 * adapters. A course click runs through guardOnline, so the model only gets the click when the
 * online check allows it.
 */
package at.sollaria.knowledgepulse.feature.courses_my

import android.animation.LayoutTransition
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.feature.common.IsLoadingFragment
import at.sollaria.knowledgepulse.gui.helpers.DialogHelper
import at.sollaria.knowledgepulse.gui.helpers.NeoCourseViewHelper
import at.sollaria.knowledgepulse.gui.widgets.NeoCourseView
import at.sollaria.knowledgepulse.helpers.adapters.NeoCourseAdapter
import at.sollaria.knowledgepulse.helpers.adapters.NeoVerticalCourseAdapter
import at.sollaria.knowledgepulse.rsa_legacy.KPAlertDialog
import at.sollaria.parents.BaseFoxFragment

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import timber.log.Timber

class NeoMyCoursesFragment : BaseFoxFragment(), SearchView.OnQueryTextListener, IsLoadingFragment {
    private var adapterNew: NeoVerticalCourseAdapter? = null
    private var adapterOld: NeoVerticalCourseAdapter? = null
    private lateinit var recyclerViewNew: RecyclerView
    private lateinit var recyclerViewOld: RecyclerView

    private lateinit var activeCourseView: NeoCourseView
    private lateinit var activeCourseContainer: LinearLayout

    private lateinit var txtCoursesNew: View
    private lateinit var txtCoursesOld: View
    private lateinit var txtCourseListEmpty: TextView

    private lateinit var screen: FragmentActivity

    private lateinit var scrolledContent: NestedScrollView
    private lateinit var swipeContent: SwipeRefreshLayout
    private lateinit var spinner: View

    /**
     * A swipe only asks the model to reload. The refresh spinner is cleared later, when the
     * subscribed-courses observer receives the new list.
     */
    private class RefreshListener(private val fragment: NeoMyCoursesFragment) : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            fragment.coursesModel.refreshCourseList()
        }
    }

    private val courseViewHelper by inject<NeoCourseViewHelper>()
    private val settingsManager by inject<SettingsManager>()

    override val loadingView: View
        get() = spinner
    override fun indicateLoading(isLoading: Boolean) {
        super.indicateLoading(isLoading)
    }

    internal val coursesModel: MyCoursesViewModel by sharedViewModel()

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_neo_my_courses, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Throws if the fragment is not attached to an activity. The cached activity is used later
        // to set the title in onResume.
        screen = activity!!

        txtCoursesNew = getView()!!.findViewById(R.id.txtCoursesNew)
        txtCoursesOld = getView()!!.findViewById(R.id.txtCoursesOld)
        recyclerViewNew = getView()!!.findViewById(R.id.coursesRecyclerNew)
        recyclerViewOld = getView()!!.findViewById(R.id.coursesRecyclerOld)
        activeCourseView = getView()!!.findViewById(R.id.activeCourseView)
        activeCourseContainer = getView()!!.findViewById(R.id.activeCourseContainer)
        txtCourseListEmpty = getView()!!.findViewById(R.id.txtCourseListEmpty)
        scrolledContent = getView()!!.findViewById(R.id.fragment_scroll_content)
        swipeContent = getView()!!.findViewById(R.id.fragment_content)
        spinner = getView()!!.findViewById(R.id.spinner)

        val content = getView()!!.findViewById<ViewGroup>(R.id.contentNeoMyCourses)
        // Requires the content layout to already have a LayoutTransition. Enabling CHANGING also
        // animates parents resizing when children such as the active-course container switch
        // between VISIBLE and GONE.
        content.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        swipeContent.setOnRefreshListener(RefreshListener(this))
    }

    override fun onResume() {
        super.onResume()

        // Match-topic mode changes the title here, hides the active-course card in
        // showActiveCourse, and picks a different empty-list text in showSubscribedCourses.
        if (coursesModel.isMatchTopicMode)
            screen.title = getString(R.string.match_chooseTopic)
        else
            screen.setTitle(R.string.myCoursesTitle)

        // Observers are attached with the fragment as lifecycle owner on every resume. The
        // matching removal in onPause keeps repeated resumes from stacking duplicate callbacks.
        coursesModel.liveSubscribedCourses.observe(this, Observer { subscribedCourses ->
            indicateLoading(false)
            swipeContent.isRefreshing = false
            showSubscribedCourses(subscribedCourses)
        })

        coursesModel.liveActiveCourse.observe(this, Observer { activeCourse ->
            indicateLoading(false)
            showActiveCourse(activeCourse)
        })

        // Only the LOADING state shows the spinner. Any other state hides it.
        coursesModel.liveLoadingState.observe(this, Observer { loadingState ->
            indicateLoading(loadingState == MyCoursesViewModel.LoadingState.LOADING)
        })
    }

    override fun onPause() {
        super.onPause()
        // Drops the observers that onResume adds, so each resume holds a single set.
        listOf(coursesModel.liveSubscribedCourses, coursesModel.liveActiveCourse, coursesModel.liveLoadingState)
            .forEach { it.removeObservers(this) }
    }

    private fun showActiveCourse(activeCourse: Course?) {
        activeCourseContainer.visibility = View.GONE

        // The card appears only when a course exists and the screen is not picking a match topic.
        // Otherwise it stays hidden.
        if (!coursesModel.isMatchTopicMode && activeCourse != null) {
            activeCourseView.setOnClickListener {
                coursesModel.clickCourse(activeCourse)
            }
            val activeCourseImage = courseViewHelper.loadCourseImage(activeCourse)
            activeCourseView.refreshForCourse(activeCourse, activeCourseImage)
            activeCourseContainer.visibility = View.VISIBLE
        } else {
            activeCourseContainer.visibility = View.GONE
        }
    }

    private fun showSubscribedCourses(subscribedCourses: List<Course>?) {
        // A null list hides the headers and the active card but leaves the previous adapters and
        // the empty-list text as they were.
        if (subscribedCourses == null) {
            Timber.w("No subscribed courses")
            activeCourseContainer.visibility = View.GONE
            txtCoursesOld.visibility = View.GONE
            txtCoursesNew.visibility = View.GONE
            return
        }

        // The new/old split comes from the model itself. The observed list is only checked for
        // null.
        val (new, old) = coursesModel.coursesPairs()

        //mark list empty if necessary
        if (new.isEmpty() && old.isEmpty()) {
            if (coursesModel.isMatchTopicMode) {
                txtCourseListEmpty.setText(R.string.myCourses_header_empty_kmatch)
            } else {
                txtCourseListEmpty.setText(R.string.myCourses_header_empty)
            }
            txtCourseListEmpty.visibility = View.VISIBLE
        } else
            txtCourseListEmpty.visibility = View.GONE

        // Fresh adapters replace the old ones on every update. Any filter typed earlier is
        // therefore not applied to the new lists until the query changes again.
        adapterNew = NeoVerticalCourseAdapter(context, new, null)
        adapterOld = NeoVerticalCourseAdapter(context, old, null)

        buildWithAdapter(adapterNew!!, recyclerViewNew, txtCoursesNew)
        buildWithAdapter(adapterOld!!, recyclerViewOld, txtCoursesOld)

        // Posting defers the scroll until the queued layout pass for the new adapters has run.
        scrolledContent.post { scrolledContent.scrollTo(0, scrolledContent.top) }
    }

    /**
     * A new builder is created for every click. Its single OK button only dismisses the dialog.
     */
    internal fun getCourseOfflineDialogBuilder(): KPAlertDialog.Builder {
        val dialog = KPAlertDialog.Builder(context)
        dialog.setTitle(R.string.error_dialog_title)
        dialog.setMessage(R.string.startCourseDeviceOffline)
        dialog.setNeutralButton(R.string.btn_ok) { dialogInterface, _ -> dialogInterface.dismiss() }
        return dialog
    }

    private fun checkOnline(): Boolean {
        return settingsManager.checkOnline()
    }

    /**
     * Passes the click action, the online check and an optional replacement dialog to
     * DialogHelper. Requires an attached context.
     */
    internal fun guardOnline(func: () -> Unit, overrideAlertDialog: KPAlertDialog.Builder? = null) {
        DialogHelper.guardOnlineWithRestrictedDialog(
            context!!,
            ::checkOnline,
            func,
            overrideAlertDialog
        )
    }

    private fun buildWithAdapter(
        adapter: NeoCourseAdapter,
        recyclerView: RecyclerView,
        txtCourses: View
    ) {
        // Each new adapter gets its own subscription. A click on a grid item reaches clickCourse
        // only through the online guard, unlike the active-course card, which calls clickCourse
        // directly.
        adapter.positionClicks.subscribe { course ->
            guardOnline({ coursesModel.clickCourse(course) }, getCourseOfflineDialogBuilder())
        }

        recyclerView.setHasFixedSize(true)
        // Nested scrolling is turned off so the surrounding NestedScrollView scrolls both grids
        // together as one page.
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = false

        // The header visibility depends on the item count when the adapter is built, before any
        // search filter is applied.
        if (adapter.itemCount > 0) {
            txtCourses.visibility = View.VISIBLE
        } else txtCourses.visibility = View.GONE
    }

    override fun onQueryTextSubmit(filter: String): Boolean {
        safelyCheckFilter(adapterNew, filter)
        safelyCheckFilter(adapterOld, filter)
        // Returning false leaves the SearchView free to run its default handling after both lists
        // are filtered.
        return false
    }

    override fun onQueryTextChange(filter: String): Boolean {
        safelyCheckFilter(adapterNew, filter)
        safelyCheckFilter(adapterOld, filter)
        return false
    }

    /**
     * Adapters are null until the first course list arrives, so early queries are skipped. The
     * returned flag says whether a filter was applied, and both callers ignore it.
     */
    private fun safelyCheckFilter(adapter: NeoVerticalCourseAdapter?, filterString: String): Boolean {
        if (adapter == null) return false
        adapter.filter.filter(filterString)
        return true
    }
}
