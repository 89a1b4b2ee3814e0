/*
 * Hosts a course list and a course detail view that take turns in one fragment container, driven
 * by MyCoursesViewModel live data. onCreate first initialises the model, then reads the launch
 * intent's extras once, then observes errors, screen state, the selected course and download
 * results. The INIT state starts loading and shows the list. A selected course either replaces it
 * with the detail fragment or, in match-topic mode, opens opponent selection and closes this
 * screen. The toolbar search box forwards its text to whichever fragment was committed last, and
 * its styling switches through a circular reveal animation.
 */
package at.sollaria.knowledgepulse.feature.courses_my

import android.animation.Animator
import android.app.SearchManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer

import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.common.RxGuiHelper
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.common.SdkVersionChecker
import at.sollaria.knowledgepulse.common.SkinDialogHelper
import at.sollaria.knowledgepulse.feature.IntentLearningExtras
import at.sollaria.knowledgepulse.feature.kmatch.KMOpponentTypeSelectionScreen
import at.sollaria.knowledgepulse.gui.helpers.ToastManager
import at.sollaria.knowledgepulse.gui.interfaces.CourseHolder
import at.sollaria.knowledgepulse.rsa_legacy.KPAlertDialog
import at.sollaria.knowledgepulse.skinning.neolight.NeoSkinningHelper
import at.sollaria.parents.FoxToolbarActivity

import org.koin.androidx.viewmodel.ext.android.viewModel

import timber.log.Timber

/**
 * Implements CourseHolder but exposes no course of its own, since getCourse always returns null.
 */
class NeoMyCoursesScreen : FoxToolbarActivity(), CourseHolder {
    private var masterFragment: NeoMyCoursesFragment? = null
    private var detailFragment: NeoCourseDetailFragment? = null
    /**
     * Holds the fragment most recently committed to the container. Menu creation and every search
     * callback read it, so each replace must update it.
     */
    private var lastFragment: Fragment? = null
    /**
     * Resolved lazily through Koin's viewModel delegate, so the same model survives configuration
     * changes of this activity.
     */
    private val coursesModel: MyCoursesViewModel by viewModel()
    private var searchView: SearchView? = null
    private var searchItem: MenuItem? = null

    private var searchActiveDisplayed = false


    override fun getCourse(): Course? = null

    /**
     * Returns false while the detail fragment is shown, so no options menu appears there. Each
     * fragment swap calls invalidateOptionsMenu so this runs again and the search item shows or
     * hides to match.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return if (lastFragment !is NeoCourseDetailFragment) {
            menuInflater.inflate(R.menu.options_menu, menu)
            buildSearchMenu(menu)
            true
        } else {
            false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.i("[D5512] NeoMyCoursesScreen->onCreate called")

        // Must run before manageIntents, which sets isMatchTopicMode and may ask the model to load
        // or handle a course.
        coursesModel.init(this)
        manageIntents()

        // Observed once for the screen's life, so a resume neither adds observers nor repeats
        // values already handled.
        coursesModel.liveThrowable.observe(this, Observer { throwable ->
            val handledCacheError = RxGuiHelper.handleOfflineCacheErrorJava(this@NeoMyCoursesScreen, throwable)

            // Every error is logged, whether or not the offline cache handler dealt with it.
            Timber.w(throwable, "Cannot show courses " + throwable.message)

            // The generic error dialog appears only when the offline-cache handler reports that it
            // did not handle the throwable.
            if (!handledCacheError) {
                val generalErrorMessage = getString(R.string.myCourses_unexpected_error_loading_courses)
                RxGuiHelper.handleGeneralErrorJava(this@NeoMyCoursesScreen, generalErrorMessage, throwable)
            }
        })

        coursesModel.liveState.observe(this, Observer { state ->
            if (state == MyCoursesViewModel.State.INIT) {
                // Loading is requested before the list fragment is attached, so the new fragment
                // starts while data is on its way.
                coursesModel.loadAndPrepare(true)
                showMasterFragment()
            }
            if (state == MyCoursesViewModel.State.RECEIVED_COURSES) {
                //When courses have been received, ensure we display the master fragment
                showMasterFragment()
            }
            // The model can end the screen by moving to FINISH.
            if (state == MyCoursesViewModel.State.FINISH) {
                finish()
            }
        })

        // A null selection is ignored. A non-null one opens the detail without a clicked view, so
        // no back stack entry or shared image transition is set up.
        coursesModel.liveSelectedCourse.observe(this, Observer { maybeSelectedCourse ->
            if (maybeSelectedCourse != null) {
                showMyCourseScreen(null, maybeSelectedCourse)
            }
        })

        // A toast appears only once the download has finished and reported problems, with the
        // problematic count filled into the message.
        coursesModel.liveDownloadInfo.observe(this, Observer { downloadInfo ->
            if (downloadInfo != null && downloadInfo.isFinished && downloadInfo.hasProblems()) {
                //Only show problematic if there are any
                Toast.makeText(this@NeoMyCoursesScreen, getString(R.string.toastMessageProblems, downloadInfo.problematic), Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onPause() {
        // Rebuilds the menu before pausing so the search item matches the current fragment when
        // the screen comes back.
        invalidateOptionsMenu()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        invalidateOptionsMenu()

        // Each resume animates the toolbar into the inverted search style.
        styleSearchBar(true)
    }

    /**
     * Each extra is removed after it is read, so the same intent is not acted on twice. If both
     * EXTRA_COURSE and subscribedCourse carry courses, the subscribed one wins because it is
     * assigned to maybeCourse last.
     */
    private fun manageIntents() {
        var msg: String? = null

        if (intent != null && intent.extras != null) {
            val matchTopicMode = intent.getBooleanExtra("extra_matchtopicmode", false)
            intent.removeExtra("extra_matchtopicmode")
            coursesModel.isMatchTopicMode = matchTopicMode

            //is the user finished with the whole course, and coming here? -> show dialog
            if (intent.hasExtra("showCourseFinishedDialog")) {
                // The dialog appears only if the extra's boolean value is true. An extra present
                // with value false is still removed without showing anything.
                showCourseFinishedMessageIntent()
                intent.removeExtra("showCourseFinishedDialog")
            }

            if (intent.hasExtra("extra_showNextCard")) {
                showNextLearningCardIntent()
                intent.removeExtra("extra_showNextCard")
            }

            // Becomes true either from its own extra or whenever a subscribed course arrives.
            var refreshCourseList = intent.getBooleanExtra("extra_refreshCourseList", false)
            var maybeCourse: Course? = null
            val maybeCourseData = intent.getSerializableExtra("EXTRA_COURSE")
            if (maybeCourseData is Course) {
                //There is a course set in the intent as EXTRA_COURSE -> remove it, so it is not handled twice :-)
                intent.removeExtra("EXTRA_COURSE")
                maybeCourse = maybeCourseData
            }

            val subscribedCourse = intent.getSerializableExtra("subscribedCourse")
            if (subscribedCourse != null && subscribedCourse is Course) {
                // The message is only built here. It is shown as an info toast after all extras
                // have been handled.
                msg = String.format(getString(R.string.message_added_course), subscribedCourse.title)
                maybeCourse = subscribedCourse
                intent.removeExtra("subscribedCourse")
                coursesModel.loadAndPrepare()
                // Shows the list right away for the new subscription instead of waiting for the
                // model's state to change.
                showMasterFragment()
                refreshCourseList = true
            }

            if (refreshCourseList) {
                coursesModel.updateSubscribedCoursesIfNecessary(true, false)
            }

            if (maybeCourse != null) {
                // Runs after any refresh request, so the model receives the course once the
                // subscribed list update has been started.
                coursesModel.handleGivenCourse(maybeCourse)
            }
        }

        if (msg != null) {
            ToastManager.showInfo(this, msg)
        }
    }

    override fun onDestroy() {
        // Releases the model's resources before the activity's own teardown.
        coursesModel.cleanup()
        super.onDestroy()
    }

    private fun buildSearchMenu(menu: Menu) {
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        searchItem = menu.findItem(R.id.search)
        // Requires options_menu to define R.id.search with a SearchView action view. Otherwise the
        // non-null assertion or the cast throws here.
        searchView = searchItem!!.actionView as SearchView
        searchView!!.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView?.isSubmitButtonEnabled = false
        searchView?.isQueryRefinementEnabled = false
        // With iconified-by-default off, the text field shows fully expanded instead of as a
        // magnifier icon.
        searchView?.isIconifiedByDefault = false


        var searchText: View? = null
        try {
            // Reaches the SearchView's inner text field by fixed child positions. If a position
            // holds another view type, the cast throws, the exception is logged and searchText
            // stays null, so that styling is skipped.
            searchText = (((searchView?.getChildAt(0) as LinearLayout?)
                    ?.getChildAt(2) as LinearLayout?)
                    ?.getChildAt(1) as ViewGroup?)
                    ?.getChildAt(0)

        } catch (ex: Exception) {
            Timber.e(ex)
        }

        if (searchText != null) {
            // Uses the toolbar background colour for every text, hint and tint slot, so the field
            // blends into the bar.
            val color = NeoSkinningHelper.getInstance().neoToolbarBackground()!!
            val colorState = ColorStateList.valueOf(color)
            NeoSkinningHelper.getInstance().styleEditTexts(searchText, colorState, colorState, color, color, color, color)
        }

        if (searchItem != null) {
            searchItem!!.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
                    return true
                }

                // Collapsing the action view returns the toolbar to its normal style, and
                // returning true allows the collapse.
                override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
                    styleSearchBar(false)
                    return true
                }
            })
        }

        if (searchView != null) {
            // Losing focus sends an empty query to the current fragment, which clears any filter
            // it applied.
            searchView!!.setOnQueryTextFocusChangeListener { _, hasFocus ->
                if (!hasFocus && lastFragment is SearchView.OnQueryTextListener) {
                    (lastFragment as SearchView.OnQueryTextListener).onQueryTextChange("")
                }
            }
        }

        if (searchView != null) {
            searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(s: String): Boolean {
                    // Returns false when the current fragment does not listen, which leaves the
                    // SearchView to handle the submit by default.
                    return if (lastFragment is SearchView.OnQueryTextListener) {
                        (lastFragment as SearchView.OnQueryTextListener).onQueryTextSubmit(s)
                    } else {
                        false
                    }
                }

                override fun onQueryTextChange(s: String): Boolean {
                    return if (lastFragment is SearchView.OnQueryTextListener) {
                        (lastFragment as SearchView.OnQueryTextListener).onQueryTextChange(s)
                    } else {
                        false
                    }
                }
            })
        }

        if (searchView != null) {
            // Closing restores normal styling and clears the fragment's filter. Returning true
            // consumes the close event.
            searchView!!.setOnCloseListener {
                styleSearchBar(false)

                if (lastFragment is SearchView.OnQueryTextListener) {
                    (lastFragment as SearchView.OnQueryTextListener).onQueryTextChange("")
                }
                true
            }
        }

        if (toolbar != null) {
            // Posted so the redraw happens after the new menu items are laid out.
            toolbar!!.post { toolbar?.invalidate() }
        }
    }

    /**
     * Creates a new list fragment on each call, with no back stack entry. INIT, RECEIVED_COURSES
     * and a new subscription can each replace it again.
     */
    private fun showMasterFragment() {
        masterFragment = NeoMyCoursesFragment()
        //We use the function "replace" to swap the container view with the fragment, so that  we remove the current-view;
        //With the function "add" we would be able to "stack" two fragments over eachother
        val tr = supportFragmentManager.beginTransaction()
        tr.replace(R.id.fragment_container, masterFragment!!)
        tr.commit()

        lastFragment = masterFragment
        invalidateOptionsMenu()
    }

    /**
     * Any item other than search, including the home button, returns the toolbar to normal styling
     * before default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == R.id.search) {
            styleSearchBar(true)
        } else {
            styleSearchBar(false)
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Reveals from the toolbar's right edge at half its height, with a radius equal to its width.
     * For a 1080 by 168 toolbar the centre is (1080, 84) and the radius grows 0 to 1080 when
     * activating, or shrinks 1080 to 0 when deactivating. Any exception is printed and no styling
     * change is applied.
     */
    private fun styleSearchBar(newSearchActiveDisplayed: Boolean) {
        try {
            Timber.i("styleSearchBar: $newSearchActiveDisplayed")

            // Records the requested state as soon as the call arrives, before the animation has
            // run.
            searchActiveDisplayed = newSearchActiveDisplayed

            this.toolbar.let { toolbar ->
                val cx = toolbar.width
                val cy = toolbar.height

                val finalRadius = cx.toFloat()
                val anim = when (newSearchActiveDisplayed) {
                    true -> ViewAnimationUtils.createCircularReveal(
                            this.toolbar, cx, cy / 2, 0f, finalRadius)
                    false -> ViewAnimationUtils.createCircularReveal(
                            this.toolbar, cx, cy / 2, finalRadius, 0f)
                }

                // Duration in milliseconds.
                anim.duration = 220
                anim.addListener(object :
                        Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        // Styling changes only when the animation ends. A cancelled animation
                        // leaves the previous colours in place.
                        adaptStyling(newSearchActiveDisplayed)
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }
                })
                anim.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun adaptStyling(newSearchActiveDisplayed: Boolean) {
        // Inverting styles the search view before the toolbar, and restoring styles the toolbar
        // first, so the two steps run in opposite order.
        if (newSearchActiveDisplayed) {
            if (searchView != null) {
                NeoSkinningHelper.getInstance().styleSearchViewInvert(searchView!!)
            }
            NeoSkinningHelper.getInstance().styleToolbarInvert(this.toolbar)
        } else {
            NeoSkinningHelper.getInstance().styleToolbarNormal(this.toolbar)

            if (searchView != null) {
                NeoSkinningHelper.getInstance().styleSearchViewNormal(searchView!!)
            }
        }
    }

    private fun showMyCourseScreen(clickedImageView: View?, course: Course) {
        // In match-topic mode only the course id is passed on, and this screen finishes instead of
        // showing a detail.
        if (coursesModel.isMatchTopicMode) {
            val detailIntent = Intent()
            detailIntent.setClass(this, KMOpponentTypeSelectionScreen::class.java)
            detailIntent.putExtra("EXTRA_COURSE_ID", course.id)
            startActivity(detailIntent)
            finish()
        } else {
            detailFragment = NeoCourseDetailFragment()
            //We use the function "replace" to swap the container view with the fragment, so that  we remove the current-view;
            //With the function "add" we would be able to "stack" two fragments over eachother
            val tr = supportFragmentManager.beginTransaction()
            tr.replace(R.id.fragment_container, detailFragment!!)
            // Only a clicked view earns a back stack entry, so Back can return to the list. The
            // observer path passes null and gets neither that nor the shared image.
            if (clickedImageView != null) {
                tr.addToBackStack(null)
                // The shared image transition is set up only when the SDK check allows it.
                if (SdkVersionChecker.foregroundWorksAfterSDK23()) {
                    clickedImageView.transitionName = "transitionSharedImage"
                    tr.addSharedElement(clickedImageView, "transitionSharedImage")
                    detailFragment!!.sharedElementEnterTransition = ImageTransition()
                    detailFragment!!.sharedElementReturnTransition = ImageTransition()
                }
            }
            tr.commit()

            // From here onCreateOptionsMenu returns false, so the rebuild below removes the search
            // item.
            lastFragment = detailFragment

            invalidateOptionsMenu()
        }
    }

    override fun onBackPressed() {
        // Styling is reset before Back is handled, whatever happens next.
        styleSearchBar(false)

        //If user has subscribed to course -> finish this screen
        if (coursesModel.liveState.value == MyCoursesViewModel.State.COURSE_SUBSCRIBED) {
            finish()
        }

        // The model gets the first chance to consume Back, and default handling runs only when it
        // returns false.
        if (!coursesModel.handleBackPressedState()) {
            super.onBackPressed()
        }
    }

    private fun showNextLearningCardIntent() {
        if (intent.getBooleanExtra("extra_showNextCard", false)) {
            intent.removeExtra("extra_showNextCard")
            // Starts learning only when the extra's value is true.
            IntentLearningExtras.startLearning(this)
        }
    }

    /**
     * Dialog telling the user that the course is finished.
     */
    private fun showCourseFinishedMessageIntent() {
        // The boolean value, not just the key, decides whether the dialog appears.
        if (intent.getBooleanExtra("showCourseFinishedDialog", false)) {
            intent.removeExtra("showCourseFinishedDialog")

            val builder = KPAlertDialog.Builder(this)
            builder.setTitle(R.string.course_finished_dialog_title)
            builder.setMessage(R.string.course_finished_dialog_message)
            builder.setNeutralButton(R.string.btn_ok, DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            // Shown through the skin dialog helper so the dialog follows the active skin.
            builder.show(SkinDialogHelper.getInstance())
        }
    }

    override fun createRootLayout(): Int {
        // Layout that supplies R.id.fragment_container for both fragments.
        return R.layout.activity_neo_mycourses
    }
}
