/*
 * Holds the app-wide managers and sets up the process-wide services when Android creates the
 * application. onCreate plants a debug log tree, starts Koin with the module built from
 * KoinAppModuleLambda, and then makes sure a default Firebase app exists. The lazy managers look
 * up their dependencies in Koin, so none of them may be read before startKoin has run. The class
 * also supplies WorkManager's configuration as its Configuration.Provider.
 */
package at.sollaria.knowledgepulse

import android.app.Application
import androidx.work.Configuration
import at.sollaria.knowledgepulse.architecture.ioc.koin.KoinAppModuleLambda
import at.sollaria.knowledgepulse.dao.impl.MultimediaFileDao
import at.sollaria.knowledgepulse.dao.interfaces.IMultimediaFileDao
import at.sollaria.knowledgepulse.logic.impl.DefaultKnowledgePulseAppManager
import at.sollaria.knowledgepulse.logic.impl.DefaultUserProfileManager
import at.sollaria.knowledgepulse.logic.interfaces.KnowledgePulseAppManager
import at.sollaria.knowledgepulse.logic.interfaces.UserProfileManager
import at.sollaria.knowledgepulse.logic.knowledgematch.KnowledgeMatchManager
import at.sollaria.knowledgepulse.logic.reminders.ReminderNotificationManager
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import timber.log.Timber

class KnowledgePulseApplication : Application(), Configuration.Provider {

    // Created on first use, after Koin has started: their dependencies are looked up in Koin.
    val knowledgePulseAppManager: KnowledgePulseAppManager by lazy { DefaultKnowledgePulseAppManager(this) }
    val userProfileManager: UserProfileManager by lazy { DefaultUserProfileManager(this) }
    val knowledgeMatchManager: KnowledgeMatchManager by lazy { KnowledgeMatchManager(this) }
    val multimediaDao: IMultimediaFileDao by lazy { MultimediaFileDao(this) }
    val notificationManager: ReminderNotificationManager by lazy { ReminderNotificationManager(this) }

    override fun onCreate() {
        super.onCreate()
        // A tree is planted only when none exists yet, so a second pass through onCreate in the
        // same process does not print every log line twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(Timber.DebugTree())
        }
        startKoin {
            androidContext(this@KnowledgePulseApplication)
            // The context passed just above is what the definitions later cast back to
            // KnowledgePulseApplication, so it must be this application object.
            modules(module(moduleDeclaration = KoinAppModuleLambda))
        }
        // No google-services file: the default app gets placeholder ids (push only reaches a configured build).
        if (FirebaseApp.getApps(this).isEmpty()) {
            // getApps is empty only when no default app was created from a google-services
            // configuration, so a configured build keeps its own values.
            FirebaseApp.initializeApp(this, FirebaseOptions.Builder()
                .setApplicationId("1:100000000000:android:0000000000000000")
                .setApiKey("A" + "0".repeat(38))
                .setProjectId("knowledgepulse-local")
                .setGcmSenderId("100000000000")
                .build())
        }
    }

    /**
     * An empty builder leaves every WorkManager setting at its default, and WorkManager takes it
     * from this provider when it initializes on demand.
     */
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()
}
