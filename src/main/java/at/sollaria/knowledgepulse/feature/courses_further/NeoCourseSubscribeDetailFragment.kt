/*
 * Shows details of a course the user has not yet subscribed to. It reads the course from the
 * activity-scoped AvailableCoursesModel and labels the start button with a price or a subscribe
 * text. It wires that button to the host screen's getOrBuyCourse. Setup runs only in
 * FURTHER_COURSE_SUBSCRIPTION mode, so any other mode must be passed to configure before
 * onViewCreated runs. refreshMedia needs multimediaView, which is set only in that mode, and the
 * display helper, which is set at the end of onViewCreated. Lessons cannot be started from here.
 */
package at.sollaria.knowledgepulse.feature.courses_further

import android.os.Bundle
import android.view.View

import at.sollaria.knowledgepulse.KnowledgePulseApplication
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.persistence.dao.MultimediaDao
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.common.Lesson
import at.sollaria.knowledgepulse.feature.courses_my.NeoCourseDetailFragment
import at.sollaria.knowledgepulse.feature.courses_my.NeoCourseDetailFragment.Mode
import at.sollaria.knowledgepulse.feature.multimedia.NeoMultimediaHelper
import at.sollaria.knowledgepulse.feature.multimedia.NeoMultimediaView
import at.sollaria.knowledgepulse.gui.helpers.NeoCourseViewHelper
import at.sollaria.knowledgepulse.gui.helpers.NeoMultimediaDisplayHelper
import at.sollaria.knowledgepulse.gui.helpers.ToastManager
import at.sollaria.knowledgepulse.inappbilling.util.SkuDetails

import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.java.KoinJavaComponent

import timber.log.Timber

open class NeoCourseSubscribeDetailFragment : NeoCourseDetailFragment() {

  /**
   * Activity-scoped model, shared with the other fragments of the same activity.
   */
  private val availableCoursesModel: AvailableCoursesModel by sharedViewModel()

  private lateinit var availableCoursesScreen: NeoAvailableCoursesScreen

  /**
   * Default mode; configure changes it, but only a call made before onViewCreated affects the
   * setup.
   */
  private var mode: Mode = Mode.FURTHER_COURSE_SUBSCRIPTION

  private lateinit var multimediaView: NeoMultimediaView
  private lateinit var neoMultimediaDisplayHelper: NeoMultimediaDisplayHelper

  fun configure(mode: Mode) {
    this.mode = mode
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    availableCoursesScreen = activity as NeoAvailableCoursesScreen

    // In any other mode, multimediaView stays uninitialized, and a later refreshMedia call would
    // throw UninitializedPropertyAccessException.
    if (mode == Mode.FURTHER_COURSE_SUBSCRIPTION) {
      configureForSubscription()
    }

    // TODO: use ViewModelFactory
    val multimediaFileDao = (requireActivity().application as KnowledgePulseApplication).multimediaDao
    val multimediaDao = KoinJavaComponent.get(MultimediaDao::class.java)

    // Combines the application's DAO with the one resolved from Koin.
    val multimediaHelper = NeoMultimediaHelper(multimediaFileDao, multimediaDao)

    neoMultimediaDisplayHelper = NeoMultimediaDisplayHelper(multimediaHelper)
  }

  @Suppress("UsePropertyAccessSyntax")
  private fun configureForSubscription() {
    multimediaView = requireView().findViewById(R.id.multimediaView)

    // getCourse shows an error and finishes the activity when no course is selected, so the wiring
    // below is then skipped.
    val course = getCourse()

    if (course != null) {
      getBtnStartCourse().setOnClickListener {
        availableCoursesScreen.getOrBuyCourse(
          course
        )
      }

      // Billing is prepared only for paid content, before the button is labelled.
      if (availableCoursesScreen.isPayContent(course)) availableCoursesScreen.prepareBilling(course)

      getCourseShortInfoTextView().text = getCourseViewHelper().createShortInfoText(course)

      if (availableCoursesScreen.isPayContent(course)) {
        Timber.i(
          "Initical course with price: %s",
          course.price
        )
      } else {
        Timber.i(
          "Initical course without price: %s",
          course.title
        )
      }
      // No SKU details exist yet, so the first label comes from the course price.
      refreshButton(null, course)
    }
  }

  override fun startLesson(lesson: Lesson?, guardFixedLessonOrder: Boolean?) {
    //do nothing,course not subscribed
    Timber.d("do nothing,course not subscribed")
  }

  fun refreshButtonSubscribed() {
    getBtnStartCourse().setText(R.string.Course_download)
  }

  /**
   * SKU details win: their price text goes into button_buyCourse_noCurrency. Otherwise a price of
   * 4.99 is formatted with button_buyCourse, and a price of 0.0 gives the subscribe label. With
   * neither SKU details nor a course, this throws IllegalArgumentException.
   */
  fun refreshButton(skuDetails: SkuDetails?, course: Course?) {
    when {
      skuDetails != null -> {
        val formattedPrice = getString(R.string.button_buyCourse_noCurrency, skuDetails.price)
        getBtnStartCourse().text = formattedPrice
      }
      else -> {
        if (course == null) {
          Timber.w("NullpointerException is coming!")
          throw IllegalArgumentException("Course cannot be null at this point")
        }
        if (course.price > 0.0) {
          val formattedPrice = getString(R.string.button_buyCourse, course.price)
          getBtnStartCourse().text = formattedPrice
        } else {
          getBtnStartCourse().setText(R.string.SubscribeCourse_subscribe)
        }
      }
    }
  }

  /**
   * Has side effects when the model holds no course: it shows a toast and finishes the activity,
   * yet still returns null.
   */
  override fun getCourse(): Course? {
    val course = availableCoursesModel.selectedCourse.value

    if (course == null) {
      Timber.e("No course provided, cannot be successful")

      ToastManager.showError(requireContext(), "No Course selected!")

      requireActivity().finish()
    }
    return course
  }

  /**
   * Active-course changes are ignored on this screen.
   */
  override fun onActiveCourseChanged() = Unit

  fun refreshMedia() {
    // A missing course means getCourse has already finished the activity, and the null is still
    // passed on to getIntroMultimedia.
    val multimedia = NeoCourseViewHelper.getIntroMultimedia(getCourse())

    neoMultimediaDisplayHelper.showMultimediaInWidget(
      activity,
      multimediaView,
      multimedia
    )
  }
}
