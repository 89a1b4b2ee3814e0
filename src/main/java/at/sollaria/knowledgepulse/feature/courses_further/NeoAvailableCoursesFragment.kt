/*
 * Shows the courses and categories that can still be taken in a one-column grid, with a language
 * spinner and a voucher button. All data comes from a view model shared with the host activity,
 * and user choices (course, category, language index) are written back to it through postValue, so
 * anything else observing those values reacts to them. Changes to the category list and to the
 * category-course map both trigger refreshCourses, which waits until both are present before
 * updating the adapter. The host is expected to call onBackPressed so that a back press first
 * leaves a selected category.
 */
package at.sollaria.knowledgepulse.feature.courses_further

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.common.Category
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.gui.dialogs.RedeemVoucherDialog
import at.sollaria.knowledgepulse.gui.widgets.NeoRedeemVoucherButton
import at.sollaria.knowledgepulse.gui.widgets.NeoSpinner
import at.sollaria.knowledgepulse.gui.widgets.OnCategoryViewClickHandler
import at.sollaria.knowledgepulse.gui.widgets.OnCourseListViewClickHandler
import at.sollaria.knowledgepulse.helpers.adapters.NeoCategoryCourseAdapter
import at.sollaria.knowledgepulse.logic.interfaces.KnowledgePulseAppManager
import at.sollaria.parents.BaseFoxFragment

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import timber.log.Timber

/**
 * A fragment representing a list of Items.
 */
class NeoAvailableCoursesFragment : BaseFoxFragment() {

    private val knowledgePulseAppManager: KnowledgePulseAppManager by inject()
    /**
     * sharedViewModel scopes the model to the activity, so its values outlive this fragment's view
     * and are visible to the activity and to other fragments that use the same model.
     */
    private val model: AvailableCoursesModel by sharedViewModel()

    private lateinit var recyclerView: RecyclerView
    private lateinit var languageSpinner: NeoSpinner
    private lateinit var noCoursesAvailableTextView: TextView
    private lateinit var coursesScreen: NeoAvailableCoursesScreen

    private var adapter: NeoCategoryCourseAdapter? = null

    private lateinit var redeemVoucherButton: NeoRedeemVoucherButton

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_neo_available_courses, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws ClassCastException if the hosting activity does not implement
        // NeoAvailableCoursesScreen.
        coursesScreen = activity as NeoAvailableCoursesScreen

        //Reference widgets
        recyclerView = view.findViewById(R.id.recyclerView)
        languageSpinner = view.findViewById(R.id.languageSpinner)
        noCoursesAvailableTextView = view.findViewById(R.id.txtCourseListEmpty)
        redeemVoucherButton = view.findViewById(R.id.redeemVoucherButton)

        //Init widgets
        languageSpinner.setDialogTitleText(context!!.resources.getString(R.string.languageSpinner))
        // Must run after the findViewById calls above, because initWidgets uses the lateinit
        // widget fields and touching one before assignment throws.
        initWidgets()

        //Retain the instance across configuration changes
        retainInstance = true

        super.onActivityCreated(savedInstanceState)
    }

    private fun initWidgets() {
        // Set the adapter
        adapter = NeoCategoryCourseAdapter(
                context,
                object : OnCourseListViewClickHandler {
                    override fun handleViewCourseClick(view: View, course: Course) {
                        handleCourseClick(view, course)
                    }
                },
                object : OnCategoryViewClickHandler {
                    override fun handleViewCourseClick(view: View, category: Category) {
                        handleCategoryClick(view, category)
                    }
                }
        )

        // Set the LayoutManager
        recyclerView.layoutManager = GridLayoutManager(context, 1)
        //Set the Adapter
        recyclerView.adapter = adapter

        // Content changes may change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(false)

        //Disable nested scrolling
        recyclerView.isNestedScrollingEnabled = false

        // Both category and course-map changes go through refreshCourses, so the adapter updates
        // once the later of the two arrives. The observers end with this view, as the model
        // outlives it.
        model.currentCategories.observe(viewLifecycleOwner, object : Observer<List<Category>?> {
            override fun onChanged(mapList: List<Category>?) {
                refreshCourses()
            }

        })
        model.currentCategoryCoursesMap.observe(viewLifecycleOwner, object : Observer<Map<Long, List<Course>>> {
            override fun onChanged(t: Map<Long, List<Course>>?) {
                refreshCourses()
            }

        })

        model.languages.observe(viewLifecycleOwner, object : Observer<List<String>> {
            override fun onChanged(languages: List<String>) {
                languageSpinner.setItems(languages.toTypedArray())
            }

        })

        model.languageCoursesMap.observe(viewLifecycleOwner, object : Observer<Map<String, List<Course>>> {
            override fun onChanged(languageCoursesMap: Map<String, List<Course>>) {
                // Adds up the course counts of every language; for example {"en": [a, b], "de":
                // []} gives 2 and keeps the spinner visible, while an empty map or only empty
                // lists give 0 and show the empty-list text instead.
                val count = languageCoursesMap.entries.fold(0, { total, next -> total + next.value.size });
                if(count == 0){
                    //there are no courses
                    languageSpinner.visibility = View.GONE
                    noCoursesAvailableTextView.visibility = View.VISIBLE
                }else{
                    languageSpinner.visibility = View.VISIBLE
                    noCoursesAvailableTextView.visibility = View.GONE
                }
            }
        })

        // postValue only delivers later on the main thread, so value would still read null right
        // after posting; sel ?: 0 selects the first language in the spinner without waiting for
        // the model.
        val sel = model.selectedLanguageIndex.value
        if (sel == null) {
            model.selectedLanguageIndex.postValue(0)
        }
        languageSpinner.setSelectedIndex(sel ?: 0)
        languageSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            // Treats losing the selection as a return to the first language.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                model.selectedLanguageIndex.postValue(0)
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, selectionPosition: Int, id: Long) {
                model.selectedLanguageIndex.postValue(selectionPosition)
            }
        })

        //set voucher button click listener
        redeemVoucherButton.setOnClickListener {
            val redeemVoucherDialog = RedeemVoucherDialog()
            redeemVoucherDialog.show(fragmentManager!!, RedeemVoucherDialog::class.java.name)
        }

        //hide redeem button if server does not support vouchers
        if ((knowledgePulseAppManager.getServerInfo().voucherServiceUrl ?: "").isNotEmpty()) {
            redeemVoucherButton.visibility = View.VISIBLE
        } else {
            redeemVoucherButton.visibility = View.GONE
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Runs every time the view's state is restored, after onViewCreated, so the activity title
        // is set again each time this view is rebuilt.
        activity!!.title = context!!.getString(R.string.category_further_courses)
    }


    private fun handleCourseClick(view: View, course: Course) {
        Timber.d("handleCourseClick ")
        // Posted rather than set, so observers of selectedCourse receive it on a later main-thread
        // pass, not during this click callback.
        model.selectedCourse.postValue(course)
    }

    fun handleCategoryClick(view: View, category: Category) {
        Timber.d("handleCategoryClick ")
        model.selectedCategory.postValue(category)
    }

    fun refreshCourses() {
        // categoriesMap and languageCoursesMap must already be set when either observer fires, or
        // the !! throws NullPointerException; only the other two values are allowed to be missing.
        val categoriesMap = model.categoriesMap.value!!
        val currentCategories = model.currentCategories.value
        val currentCategoryCoursesMap = model.currentCategoryCoursesMap.value
        val languageCoursesMap = model.languageCoursesMap.value!!

        // The two observers can fire in either order. When only one of the two values has arrived,
        // this call returns and the next change refreshes the adapter.
        if (currentCategories == null || currentCategoryCoursesMap == null) {
            //data not ready yet
            Timber.d("not ready yet!")
            return
        }
        // adapter is created in initWidgets before any observer is registered, so it is set
        // whenever this line is reached through an observer.
        adapter!!.refresh(currentCategories, categoriesMap, currentCategoryCoursesMap, languageCoursesMap)

    }

    /**
     * Returns true after clearing a selected category and resetting the language to index 0. Both
     * values are set synchronously, so observers see the change before the method returns. Returns
     * false when no category is selected, leaving the back press to the caller.
     */
    fun onBackPressed(): Boolean {
        // if true the event has been handled
        if (model.selectedCategory.value != null) {
            model.selectedCategory.value = null
            model.selectedLanguageIndex.value = 0
            return true
        }

        return false
    }

}
