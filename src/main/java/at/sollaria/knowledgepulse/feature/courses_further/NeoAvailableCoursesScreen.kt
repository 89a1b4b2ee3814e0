/*
 * Shows the courses the user can still subscribe to, grouped by language and by category, and lets
 * the user subscribe to them or buy them. Courses arrive from the view model's filtered stream and
 * categories arrive from GetCategoriesTask through taskCompleted. Each arrival calls
 * onDownloadAvailableCoursesComplete, which waits until both are present. It then has
 * initialiseDataOnce publish language and category maps into the model and shows the list
 * fragment. Selection changes in the model swap in the detail fragments. getOrBuyCourse runs the
 * online check, then either the billing purchase flow or a plain subscription, and finally opens
 * NeoMyCoursesScreen.
 */
package at.sollaria.knowledgepulse.feature.courses_further

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.widget.Toast

import androidx.lifecycle.Observer

import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.common.RxGuiHelper
import at.sollaria.knowledgepulse.business.repository.CoursesRepository
import at.sollaria.knowledgepulse.business.usecase.CourseUseCase
import at.sollaria.knowledgepulse.business.usecase.MultimediaUseCase
import at.sollaria.knowledgepulse.common.Category
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.common.Multimedia
import at.sollaria.knowledgepulse.common.SkinDialogHelper
import at.sollaria.knowledgepulse.feature.courses_my.NeoCourseDetailFragment
import at.sollaria.knowledgepulse.feature.courses_my.NeoMyCoursesScreen
import at.sollaria.knowledgepulse.gui.helpers.DialogHelper
import at.sollaria.knowledgepulse.gui.interfaces.CourseHolder
import at.sollaria.knowledgepulse.gui.tasks.CheckOnlineStateTask
import at.sollaria.knowledgepulse.gui.tasks.DownloadAvailableCoursesAsyncTask
import at.sollaria.knowledgepulse.gui.tasks.GetCategoriesTask
import at.sollaria.knowledgepulse.gui.tasks.IExceptionHandler
import at.sollaria.knowledgepulse.gui.tasks.TaskObserver
import at.sollaria.knowledgepulse.inappbilling.util.IabHelper
import at.sollaria.knowledgepulse.logic.interfaces.KnowledgePulseAppManager
import at.sollaria.knowledgepulse.rsa_legacy.KPAlertDialog
import at.sollaria.knowledgepulse.webservice.exception.KPNetworkCommunicationException
import at.sollaria.parents.FoxToolbarActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import timber.log.Timber

/**
 * Acts as the task observer and exception handler for its own background tasks, and supplies the
 * selected course to fragments through CourseHolder.
 */
class NeoAvailableCoursesScreen : FoxToolbarActivity(), CourseHolder,
    IExceptionHandler, TaskObserver {
    /**
     * Shared state of the screen: the course stream, the published maps and the current language,
     * category and course selections that the observers in onCreate react to.
     */
    val model: AvailableCoursesModel by viewModel()

    val appManager: KnowledgePulseAppManager by inject()
    protected val multimediaUseCase: MultimediaUseCase by inject()
    protected val settingsManager: SettingsManager by inject()
    protected val coursesRepository: CoursesRepository by inject()
    protected val courseUseCase: CourseUseCase by inject()

    /**
     * Stays null until the course stream first emits; together with downloadCategories it decides
     * when the data can be joined. initialiseDataOnce removes subscribed courses from this same
     * list.
     */
    private var downloadCourses: MutableList<Course?>? = null
    /**
     * Set only from the GetCategoriesTask result in taskCompleted.
     */
    private var downloadCategories: ArrayList<Category?>? = null
    /**
     * Holds whatever the multimedia stream emitted last, or null if it has not emitted yet.
     */
    private var multimediaList: List<Multimedia>? = null
    /**
     * The three fragments are created lazily and then reused, so repeated selections show the same
     * instance again.
     */
    private var masterFragment: NeoAvailableCoursesFragment?=null
    private var categoryFragment: NeoCategoryDetailFragment?=null
    private var courseFragment: NeoCourseSubscribeDetailFragment?=null

    private lateinit var disposables: CompositeDisposable
    /**
     * The null check in onCreate keeps this instance from starting a second category download.
     */
    private var categoriesTask: AsyncTask<Void, Void, MutableList<Category?>?>? = null
    /**
     * Remembers the course across the asynchronous CheckOnlineStateTask, so taskCompleted and
     * onActivityResult can find it later.
     */
    private var checkOnlineCourse: Course? = null
    /**
     * Created on the first prepareBilling call and disposed of in onDestroy.
     */
    internal var iabHelper: IabHelper? = null
    /**
     * Makes sure the offline dialog in handleException appears at most once, however many network
     * errors arrive.
     */
    private var networkFailed: Boolean = false

    private val iabHelperState: IABHelperState = IABHelperState.NONE

    lateinit var constantOtherCategoryTitle:String

    /**
     * Billing progress values that this activity writes into model.state.
     */
    enum class IABHelperState {
        NONE,
        OK,
        FAILED,
        RUNNING,
        FINISHED
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created before any subscription is added, because onDestroy clears it.
        disposables = CompositeDisposable()

        constantOtherCategoryTitle = getString(R.string.categories_uncategorized)
        setTitle(context.getString(R.string.category_further_courses))

        //TODO: React on changed data!
        val courseDisposable = model.filteredAvailableCourses
            .subscribe({ courseList ->
                Timber.i(courseList.toString())
                // Each emission replaces the list and tries the join again, which only goes ahead
                // once categories are also present.
                downloadCourses = courseList
                onDownloadAvailableCoursesComplete()
            }) { throwable ->
                Timber.i(throwable.message, throwable)
                // Without the courses the list cannot be built, so the user is told.
                RxGuiHelper.handleGeneralErrorJava(this, getString(R.string.myCourses_unexpected_error_loading_courses), throwable)
            }
        //TODO: React on changed data!
        val multimediaDisposable = model.multimedias
            .subscribe({ multimedialist ->
                Timber.i(multimedialist.toString())
                multimediaList = multimedialist
            }) { throwable ->
                Timber.i(throwable.message, throwable)
                //TODO: apply general error handling
            }

        // Both subscriptions are kept here so that onDestroy ends them together with the later
        // media and subscribe calls.
        disposables.add(courseDisposable)
        disposables.add(multimediaDisposable)

        // Guards against starting the category download a second time.
        if (categoriesTask == null) {
            categoriesTask = GetCategoriesTask(this, this).execute()
        }

        // Bound to this activity, as the model outlives it when the activity is recreated.
        model.selectedLanguageIndex.observe(this, Observer { index ->
            if (downloadCategories != null && downloadCourses != null) {
                // Rebuilds only after both downloads have arrived; the first build happens in
                // onDownloadAvailableCoursesComplete.
                model.buildCurrentMaps()
            }
        })
        model.selectedCategory.observe(this, Observer { category ->
            if (downloadCategories != null && downloadCourses != null) {
                // TODO: Fix detail fragments
                showCategoryDetailFragment()
            }
        })
        model.selectedCourse.observe(this, Observer { course ->
            if (downloadCategories != null && downloadCourses != null) {
                // TODO: Fix detail fragments
                showCourseDetailFragment()
            }
        })

        // Resets the billing state on every creation; the helper is set up only when a paid course
        // is requested.
        model.state.value = IABHelperState.NONE
    }

    /**
     * On the first call, creates the helper; its setup then checks the inventory asynchronously.
     * On later calls, clears a leftover async flag first and checks the inventory only if no
     * helper operation is in progress. If the helper throws IllegalStateException, the check is
     * skipped and the state is recorded as RUNNING.
     */
    fun prepareBilling(course: Course) {
        if (iabHelper == null) {
            initBilling(course)
        } else {
            iabHelper!!.flagEndAsync()
            try {
                if (!iabHelper!!.isAsyncInProgress) {
                    checkInventory(course)
                }
            } catch (e: IllegalStateException) {
                model.state.value = IABHelperState.RUNNING
                Timber.d("Async operation is running, checking inventory is skipped")
            }
        }
    }

    /**
     * Returns the course currently selected in the model; with no selection the !! throws. The
     * purchase and inventory callbacks rely on this instead of their own parameter.
     */
    override fun getCourse(): Course {
        return model.selectedCourse.value!!
    }

    /**
     * The billing helper is released and the Rx subscriptions are cleared before the super call,
     * so no callback reaches the destroyed activity.
     */
    override fun onDestroy() {
        if (iabHelper != null) {
            iabHelper!!.dispose()
            iabHelper = null
        }
        disposables.clear()
        super.onDestroy()
    }

    /**
     * Setup completes asynchronously. On success the state becomes OK and the inventory is checked
     * for the course. On failure a dialog explains that billing is unsupported and the state
     * becomes FAILED.
     */
    private fun initBilling(course: Course) {
        iabHelper = IabHelper(applicationContext, getString(R.string.billingkey))
        iabHelper!!.startSetup(IabHelper.OnIabSetupFinishedListener { result ->

            if (!result.isFailure) {
                model.state.value = IABHelperState.OK
                checkInventory(course)
            } else {
                val builder = KPAlertDialog.Builder(this@NeoAvailableCoursesScreen)
                builder.setTitle(R.string.billing_not_supported_title)
                builder.setMessage(R.string.billing_not_supported_message)
                builder.setNeutralButton(R.string.btn_ok) { dialog, which -> dialog.dismiss() }
                builder.show(SkinDialogHelper.getInstance())
                model.state.value = IABHelperState.FAILED
            }
        })
    }

    /**
     * Forwards the result to the billing helper only when the course remembered for the online
     * check is a paid one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (isPayContent(checkOnlineCourse)) {
            iabHelper!!.handleActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Builds the lookup maps from fresh data: subscribed courses are removed, the rest are
     * bucketed by display language and by category id, and everything is published to the model.
     * For example, with course A (en, category 5) already subscribed and B (de, no category), A is
     * removed. B then lands under languageName("de") and in the bucket for NULL_CATEGORY_ID.
     */
    private fun initialiseDataOnce(
        downloadCourses: MutableList<Course?>,
        downloadCategories: ArrayList<Category?>,
        multimediaList: List<Multimedia>?
    ) {
        val availableCourses = HashMap<String, MutableList<Course?>>()
        val categoriesContents = HashMap<Long, MutableList<Course?>>()
        val categoriesNames = HashMap<Long, Category?>()
        // A bucket and a name are created in advance for courses without a category. A downloaded
        // category whose id equals NULL_CATEGORY_ID would replace this name in the loop below.
        categoriesContents[NULL_CATEGORY_ID] = ArrayList()
        val unassignedCategory = Category().apply{
            name = (getString(R.string.categories_uncategorized))
        }
        categoriesNames[NULL_CATEGORY_ID] = unassignedCategory
        val languagesList = ArrayList<String>()

        //Remove all subscribed courses from the course list
        val subscribedCoursesIterator = 
            coursesRepository.getSubscribedCourses(false)
                .blockingGet()
                .iterator()

        // For each subscribed course, only the first downloaded course with the same id is
        // removed. The caller's list, which is the downloadCourses field, is changed in place.
        while (subscribedCoursesIterator.hasNext()) {
            val subscribedCourse = subscribedCoursesIterator.next()

            val availableCoursesIterator = downloadCourses.iterator()
            while (availableCoursesIterator.hasNext()) {
                val downloadedCourse = availableCoursesIterator.next()
                if (subscribedCourse!!.id == downloadedCourse!!.id) {
                    availableCoursesIterator.remove()
                    break
                }
            }
        }

        var hasCats = false
        for (course in downloadCourses) {
            // Turns a language code into a display name through languageName.
            val courseLanguageName = languageName(course!!.language)

            // A name gets a list entry and an empty bucket only the first time it appears; an
            // empty name is never offered as a language choice.
            if (courseLanguageName.isNotEmpty() && courseLanguageName !in languagesList) {
                languagesList.add(courseLanguageName)
                availableCourses[courseLanguageName] = ArrayList()
            }
            availableCourses[courseLanguageName]!!.add(course)

            val cat = course.categoryId
            if (cat != null) {
                if (cat !in categoriesContents) {
                    categoriesContents[cat] = ArrayList()
                }
                categoriesContents.getValue(cat).add(course)
                // Stays false when every course lacks a category, which the model exposes as
                // hasCategories.
                hasCats = true
            } else {
                categoriesContents.getValue(NULL_CATEGORY_ID).add(course)
            }
        }

        preloadCourseIntroductions(downloadCourses)

        // Sorting happens before the "all languages" label is added, so that label always stays at
        // index 0.
        languagesList.sort()
        languagesList.add(0, getString(R.string.languagesAll))
        // The "all languages" key maps to the whole filtered list rather than to a copy.
        availableCourses[getString(R.string.languagesAll)] =
            downloadCourses

        // The default selection is the device language. For locale "de", it is the index of
        // languageName("de"); if that name is absent, it falls back to the index of the "all
        // languages" label, which is 0.
        val locale = resources.configuration.locale
        val language = locale.language.toLowerCase()
        var listDef = languagesList.indexOf(languageName(language))

        if (listDef == -1) {
            listDef = languagesList.indexOf(getString(R.string.languagesAll))
        }

        // Keyed by categoryId; a later category with the same id overwrites an earlier one.
        for (cat in downloadCategories) {
            categoriesNames[cat!!.categoryId] = cat
        }

        // Media download runs on the io scheduler, and its progress reports are handled on the
        // main thread.
        val mediaDisposable = multimediaUseCase.downloadIntroductionMediaOfCourses(downloadCourses)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(
                { info ->
                    if (info != null) {
                        // Only the final report matters. It refreshes any open course detail and
                        // republishes the same maps, so that model observers fire again after the
                        // media is present.
                        if (info.isFinished()) {
                            //TODO: This code should automatically refresh the screen WHEN media is loaded,
                            //instead of having to be called by this download manager!
                            if (courseFragment != null) {
                                courseFragment!!.refreshMedia()
                            }

                            // in some cases, just some of the files could not be downloaded, show the user how many could not be fetched, 
                            // so in case of files really missing it is obvious somethings wrong
                            if (info.hasProblems()) {
                                // Shows how many files failed, the count coming from
                                // getProblematic.
                                Toast.makeText(
                                    this@NeoAvailableCoursesScreen,
                                    getString(R.string.toastMessageProblems, info.getProblematic()),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }

                            model.languages.value = languagesList
                            model.categoriesMap.value = categoriesNames
                            model.categoryCoursesMap.value = categoriesContents
                            model.languageCoursesMap.value = availableCourses
                        }
                    }
                },
                { throwable -> Timber.w(throwable, throwable.message) }
            )
        disposables.add(mediaDisposable)

        // The maps are published at once, without waiting for the media download.
        model.languages.value = languagesList
        model.categoriesMap.value = (categoriesNames)
        model.categoryCoursesMap.value = (categoriesContents)
        model.languageCoursesMap.value = (availableCourses)
        model.hasCategories.value = hasCats

        // Set only when no index exists yet, so a retained model keeps the user's choice when the
        // activity is recreated.
        if (model.selectedLanguageIndex.value == null) {
            model.selectedLanguageIndex.value = (listDef)
        }
    }


    /**
     * The list fragment is replaced in without a back stack entry, so Back leaves the screen from
     * it; if it is already visible, it is only refreshed.
     */
    private fun showMasterFragment() {
        if (masterFragment == null) {
            masterFragment = NeoAvailableCoursesFragment()
        }
        if (!masterFragment!!.isVisible) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, masterFragment!!)
                .commit()
        } else {
            // at the moment just refresh
            masterFragment!!.refreshCourses()
        }
    }


    /**
     * Pushed onto the back stack so that Back returns to the list; if it is already visible, it
     * only shows the new category.
     */
    fun showCategoryDetailFragment() {
        if (categoryFragment == null) {
            categoryFragment = NeoCategoryDetailFragment()
        }
        if (!categoryFragment!!.isVisible) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, categoryFragment!!)
                .addToBackStack(null).commit()

        } else {
            categoryFragment!!.showCategory()
        }
    }


        /**
         * The mode is configured before the commit, each time the fragment is shown again; a
         * visible fragment is left as it is.
         */
        private fun showCourseDetailFragment() {
        if (courseFragment == null) {
            courseFragment = NeoCourseSubscribeDetailFragment()
        }
        if (!courseFragment!!.isVisible) {
            courseFragment!!.configure(NeoCourseDetailFragment.Mode.FURTHER_COURSE_SUBSCRIPTION)
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, courseFragment!!)
                .addToBackStack(null).commit()

        }
    }

    // here the data of both asynctasks is needed to be able to map each course to a category
    fun onDownloadAvailableCoursesComplete() {
        // Both sources are still null here, which is treated as being offline; the dialog closes
        // the activity.
        if (downloadCategories == null && downloadCourses == null) {
            // this happens if both tasks fail to download the needed data!, show other error message

            val builder = KPAlertDialog.Builder(this)
            builder.setTitle(R.string.error_dialog_title)
            builder.setMessage(R.string.availableCoursesDeviceOffline)
            builder.setNeutralButton(R.string.btn_ok) { dialog, which -> finish() }
            builder.show(SkinDialogHelper.getInstance())

        } else if (downloadCategories != null && downloadCourses != null) {
            if (downloadCategories == null) {
                downloadCategories = ArrayList()
            }
            if (downloadCourses == null) {
                downloadCourses = ArrayList()
            }

            // Runs only when both lists are present; otherwise the method just logs and waits for
            // the other source.
            initialiseDataOnce(downloadCourses!!, downloadCategories!!, multimediaList)
            model.buildCurrentMaps()
            showMasterFragment()

        } else {
            Timber.d("Waiting.")

        }
    }

    /**
     * A null course is ignored. Otherwise the course is remembered so that taskCompleted can
     * continue with it once the check finishes.
     */
    private fun checkOnlineState(course: Course?) {
        if (course != null) {
            checkOnlineCourse = course
            CheckOnlineStateTask(this, this).execute()
        }
    }

    /**
     * Online, a course with a price above zero goes to the purchase flow and any other course is
     * subscribed directly. Offline, a dialog is shown, and its OK button goes back.
     */
    private fun subscribeOrBuyCourse(course: Course, isDeviceOnline: Boolean) {
        if (isDeviceOnline) {
            if (isPayContent(course)) {
                startPurchase(course)
            } else {
                subscribeCourse(course)
            }
        } else {
            val builder = KPAlertDialog.Builder(this@NeoAvailableCoursesScreen)
            builder.setTitle(R.string.error_dialog_title)
            builder.setMessage(R.string.subscribeCourseDeviceOffline)
            builder.setNeutralButton(R.string.btn_ok) { dialog, which -> onBackPressed() }
            builder.show(SkinDialogHelper.getInstance())
        }
    }

    // This function is called after successfully subscribing to the course in the web api.
    internal fun onCourseSubscribed(course: Course?) {
        // start the my courses screen with the newly subscribed course
        if (course != null) {
            val intent = Intent(this@NeoAvailableCoursesScreen, NeoMyCoursesScreen::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("subscribedCourse", course)
            startActivity(intent)
        }
    }

    /**
     * Routes each result by the type of the sending task; a result of an unexpected type is only
     * logged.
     */
    override fun taskCompleted(sender: Any, result: Any) {
        if (sender is DownloadAvailableCoursesAsyncTask) {
            if (result is Collection<*>) {
                downloadCourses = ArrayList()

            } else {
                Timber.w(
                    NeoAvailableCoursesScreen::class.java.simpleName,
                    "THIS IS NOT HOW GENERICS SHOULD BE USED"
                )
            }
        } else if (sender is GetCategoriesTask) {
            if (result is ArrayList<*>) {
                // The element type cannot be checked at runtime, so the list is taken as
                // categories without checking.
                val categoryResult = result as ArrayList<Category?>
                downloadCategories = categoryResult
                onDownloadAvailableCoursesComplete()
            } else {
                Timber.w(
                    NeoAvailableCoursesScreen::class.java.simpleName,
                    "THIS IS NOT HOW GENERICS SHOULD BE USED"
                )
            }
        }
        else if (sender is CheckOnlineStateTask) {
            if (checkOnlineCourse != null) {
                // The online-check result must be a Boolean; any other type makes the cast throw.
                subscribeOrBuyCourse(checkOnlineCourse!!, result as Boolean)
            }
        }
    }

    /**
     * The helper must already exist, from prepareBilling, before the purchase flow is launched.
     * The listener subscribes the currently selected course when the result succeeds or when its
     * response code is 7; any other failure is only logged.
     */
    private fun startPurchase(course: Course) {
        // Release a possibly stale async flag before launching the purchase flow.
        if (iabHelper != null) {
            iabHelper!!.flagEndAsync()
        }

        iabHelper!!.launchPurchaseFlow(
            this, course.productIdentifier,
            REQUEST_PURCHASE,
            IabHelper.OnIabPurchaseFinishedListener { result, purchase ->

                if (!result!!.isSuccess && result.response != 7) {
                    Timber.e("result was no success:%s", result.message)
                } else {
                    // Success:
                    subscribeCourse(getCourse())
                }
            })
    }

    /**
     * Queries details for the single SKU of the selected course. If a purchase already exists, the
     * course is subscribed. Otherwise, if SKU details exist, the detail fragment's button is
     * updated with them. A helper IllegalStateException is logged and rethrown with a readable
     * message.
     */
    private fun checkInventory(course: Course) {
        val skusToCheck = ArrayList<String>(1)

        skusToCheck.add(getCourse().productIdentifier)
        val listener = IabHelper.QueryInventoryFinishedListener { result, inventory ->
            if (inventory != null && inventory!!.getPurchase(course.productIdentifier) != null) {
                subscribeCourse(getCourse())
            } else if (inventory != null && inventory!!.getSkuDetails(course.productIdentifier) != null) {
                val sku = inventory!!.getSkuDetails(course.productIdentifier)
                courseFragment!!.refreshButton(sku, course)
            }
        }

        try {
            iabHelper!!.queryInventoryAsync(true, skusToCheck, listener)
        } catch (e: IllegalStateException) {
            Timber.e(e)
            throw IllegalStateException(getString(R.string.playstore_not_configured))
        }

    }

    /**
     * A false result leaves the screen in place and shows an error toast. A paid course goes
     * through consumeCourse before navigation; a free course navigates at once.
     */
    private fun subscribeCourse(course: Course) {
        // The use case works on the io scheduler; the result is handled on the main thread.
        disposables.add(courseUseCase.subscribeCourse(course).observeOn(AndroidSchedulers.mainThread()).subscribe { success ->
            if (success) {
                courseFragment!!.refreshButtonSubscribed()
                if (isPayContent(course)) {
                    consumeCourse(course)
                } else {
                    onCourseSubscribed(course)
                }
            } else {
                Timber.w("Could not subscribe to course")
                Toast.makeText(
                    this,
                    R.string.myCourses_unexpected_error_loading_courses,
                    Toast.LENGTH_LONG
                ).show()
            }
        })
    }

    /**
     * Queries the inventory and, if a purchase for the product exists, consumes it and then
     * navigates whatever the consume result. With no purchase it navigates directly; with a null
     * inventory nothing happens.
     */
    private fun consumeCourse(course: Course) {
        iabHelper!!.queryInventoryAsync(IabHelper.QueryInventoryFinishedListener { result, inventory ->
            if (inventory != null) {
                val purchase = inventory!!.getPurchase(course.productIdentifier)
                if (purchase != null) {
                    iabHelper!!.consumeAsync(
                        purchase,
                        IabHelper.OnConsumeFinishedListener { consumedPurchase, consumeResult ->
                            onCourseSubscribed(course)
                        }
                    )
                } else {
                    onCourseSubscribed(course)
                }
            }
        })
    }

    /**
     * For example, a price of 0 means free content, and a null course is never paid.
     */
    fun isPayContent(course: Course?): Boolean {
        return course != null && course.price > 0
    }

    // prepare billing for paid courses, then check the online state
    fun getOrBuyCourse(course: Course) {
        if (isPayContent(course)) {
            prepareBilling(course)
        }
        checkOnlineState(course)
    }

    override fun updateProgress(done: Int, total: Int) {
        //Do nothing yet
    }

    override val context: Context
        get() = this

    /**
     * Network exceptions count as handled (true) and show the offline dialog only the first time.
     * Any other exception returns false, leaving it to the caller.
     */
    override fun handleException(e: Exception): Boolean {
        if (e is KPNetworkCommunicationException) {
            if (!networkFailed) {
                Timber.e("Offline, and cannot be working, but should be, so dont show an error, yes?")
                DialogHelper.showOfflineRestrictedDialog(
                    this,
                    getString(R.string.general_errors_offline_restricted)
                ) { finish() }
            }

            networkFailed = true
            return true
        }
        return false
    }

    /**
     * Looks up a string resource named after the code. For example, "en" yields that resource's
     * text if it exists; otherwise the identifier is 0 and "en" itself is returned.
     */
    private fun languageName(code: String) =
        resources.getIdentifier(code, "string", packageName).let { if (it != 0) getString(it) else code }

    private fun preloadCourseIntroductions(downloadCourses: List<Course?>) {
        //TODO: reimplement this
    }

    override fun createRootLayout(): Int {
        return (R.layout.activity_neo_mycourses)
    }

    companion object {
        /**
         * The request code passed to the purchase flow.
         */
        const val REQUEST_PURCHASE = 0
        /**
         * Key of the bucket for courses without a category.
         */
        const val NULL_CATEGORY_ID = 0L
    }
}
