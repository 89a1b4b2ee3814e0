/*
 * Home activity that wires each button to the screen it opens and reloads the user's display name
 * on every resume. Logout clears app data on a background thread. Whether that succeeds or fails,
 * it opens onboarding with a cleanup flag and finishes this activity. All Rx subscriptions share
 * one CompositeDisposable, which is cleared in onDestroy.
 */
package at.sollaria.knowledgepulse.feature.cockpit

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.business.repository.UserProfileRepository
import at.sollaria.knowledgepulse.business.usecase.InitAppUseCase
import at.sollaria.knowledgepulse.feature.courses_further.NeoAvailableCoursesScreen
import at.sollaria.knowledgepulse.feature.courses_my.NeoMyCoursesScreen
import at.sollaria.knowledgepulse.feature.debug.TestScreen
import at.sollaria.knowledgepulse.feature.kmatch.KMOverview
import at.sollaria.knowledgepulse.feature.onboarding.AboutScreen
import at.sollaria.knowledgepulse.feature.onboarding.OnboardingScreen
import at.sollaria.knowledgepulse.skinning.neolight.NeoSkinningHelper
import at.sollaria.parents.FoxToolbarActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject
import timber.log.Timber

/** Home screen after login: the user's name, the cockpit banner and a button for each screen. */
class NeoCockpitScreen : FoxToolbarActivity() {
    private val userProfileRepository: UserProfileRepository by inject()
    private val initAppUseCase: InitAppUseCase by inject()
    private val disposables = CompositeDisposable()

    override fun createRootLayout() = R.layout.activity_neo_cockpit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.app_name)
        // The banner is optional; when the skinning helper returns null, the ImageView is left
        // untouched.
        NeoSkinningHelper.getInstance().getCockpitBanner(this)?.let { findViewById<ImageView>(R.id.cockpitBanner).setImageBitmap(it) }
        // Each button id maps to the activity class it starts, so a new screen needs only one more
        // pair here.
        mapOf(
            R.id.btnMyCourses to NeoMyCoursesScreen::class.java,
            R.id.btnFurtherCourses to NeoAvailableCoursesScreen::class.java,
            R.id.btnMatchOverview to KMOverview::class.java,
            R.id.btnAbout to AboutScreen::class.java,
            R.id.btnTestScreen to TestScreen::class.java
        ).forEach { (id, screen) -> findViewById<Button>(id).setOnClickListener { startActivity(Intent(this, screen)) } }
        findViewById<Button>(R.id.btnLogout).setOnClickListener { logout() }
    }

    override fun onResume() {
        super.onResume()
        // Subscribed on every resume, so returning to this screen reloads the name; an error only
        // logs a warning and keeps the previous text.
        disposables.add(userProfileRepository.myUserProfile.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ findViewById<TextView>(R.id.txtCockpitUserName).text = it.displayName }, { Timber.w(it, "No profile") }))
    }

    private fun logout() {
        // Onboarding is opened on error as well, so pressing logout always leaves the cockpit.
        disposables.add(initAppUseCase.logoutAndClear().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showOnboarding() }, { Timber.e(it, "Logout failed"); showOnboarding() }))
    }

    private fun showOnboarding() {
        // finish takes the cockpit off the back stack, so Back from onboarding does not return to
        // it.
        startActivity(Intent(this, OnboardingScreen::class.java).putExtra("cleanup_vm", true))
        finish()
    }

    override fun onDestroy() {
        // Clearing disposes pending loads so their callbacks do not touch views of a destroyed
        // activity.
        disposables.clear()
        super.onDestroy()
    }
}
