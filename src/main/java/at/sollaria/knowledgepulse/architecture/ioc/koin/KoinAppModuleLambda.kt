/*
 * Fills a Koin module with the app's object graph: the application object, the database and DAO
 * types, managers, web-service and API types, repositories, use cases, view helpers and five view
 * models. Every entry is built by hand in the same four steps: a BeanDefinition keyed by a type
 * and a qualifier, a definition lambda that will create the instance, a Kind, and a declaration
 * with default Options. Sixty-one entries are Kind.Single and share one instance each, while the
 * last five are Kind.Factory and flagged as view models. Nothing is created here, because the
 * lambdas are only stored and run when Koin is later asked for their type.
 */
package at.sollaria.knowledgepulse.architecture.ioc.koin

import android.content.res.AssetManager

import at.sollaria.knowledgepulse.KnowledgePulseApplication
import at.sollaria.knowledgepulse.business.SettingsManager
import at.sollaria.knowledgepulse.business.api.ApiBuilder
import at.sollaria.knowledgepulse.business.api.ClientSupportInfoApi
import at.sollaria.knowledgepulse.business.api.GeneralApi
import at.sollaria.knowledgepulse.business.api.ServerInfoApi
import at.sollaria.knowledgepulse.business.api.UserProfileApi
import at.sollaria.knowledgepulse.business.api.UserSessionApi
import at.sollaria.knowledgepulse.business.helper.ContextConstantsHelper
import at.sollaria.knowledgepulse.business.helper.FirebaseHelper
import at.sollaria.knowledgepulse.business.helper.GlideDownloader
import at.sollaria.knowledgepulse.business.persistence.AppDatabase
import at.sollaria.knowledgepulse.business.persistence.dao.CardDao
import at.sollaria.knowledgepulse.business.persistence.dao.CourseDao
import at.sollaria.knowledgepulse.business.persistence.dao.LessonDao
import at.sollaria.knowledgepulse.business.persistence.dao.MultimediaDao
import at.sollaria.knowledgepulse.business.persistence.dao.ServerInfoDao
import at.sollaria.knowledgepulse.business.persistence.dao.SkinDao
import at.sollaria.knowledgepulse.business.persistence.dao.TSDataEntryDao
import at.sollaria.knowledgepulse.business.persistence.dao.TestInfoDao
import at.sollaria.knowledgepulse.business.persistence.dao.TestMessageDao
import at.sollaria.knowledgepulse.business.persistence.dao.UnsentCardFeedbackDao
import at.sollaria.knowledgepulse.business.persistence.dao.UnsentUserFeedbackDao
import at.sollaria.knowledgepulse.business.repository.AuthTokenRepository
import at.sollaria.knowledgepulse.business.repository.ClientSupportInfoRepository
import at.sollaria.knowledgepulse.business.repository.CoursesRepository
import at.sollaria.knowledgepulse.business.repository.KnowledgeMatchIntermediateRepository
import at.sollaria.knowledgepulse.business.repository.LearningPlatformRepository
import at.sollaria.knowledgepulse.business.repository.MultimediaRepository
import at.sollaria.knowledgepulse.business.repository.ServerInfoRepository
import at.sollaria.knowledgepulse.business.repository.SkinRepository
import at.sollaria.knowledgepulse.business.repository.TestRepository
import at.sollaria.knowledgepulse.business.repository.UserProfileRepository
import at.sollaria.knowledgepulse.business.usecase.ClientSupportUseCase
import at.sollaria.knowledgepulse.business.usecase.CourseUseCase
import at.sollaria.knowledgepulse.business.usecase.InitAppUseCase
import at.sollaria.knowledgepulse.business.usecase.MultimediaUseCase
import at.sollaria.knowledgepulse.business.usecase.OnboardingUseCase
import at.sollaria.knowledgepulse.business.usecase.SendUnsentCardFeedbackUseCase
import at.sollaria.knowledgepulse.dao.impl.DbHelper
import at.sollaria.knowledgepulse.dao.impl.UserProfileDao
import at.sollaria.knowledgepulse.dao.interfaces.IMultimediaFileDao
import at.sollaria.knowledgepulse.dao.interfaces.IServerLogDao
import at.sollaria.knowledgepulse.feature.analytics.KFoxTracking
import at.sollaria.knowledgepulse.feature.cards.logic.CardLearnManager
import at.sollaria.knowledgepulse.feature.courses_further.AvailableCoursesModel
import at.sollaria.knowledgepulse.feature.courses_my.CourseIntroViewModel
import at.sollaria.knowledgepulse.feature.courses_my.MyCoursesViewModel
import at.sollaria.knowledgepulse.feature.multimedia.NeoMultimediaHelper
import at.sollaria.knowledgepulse.feature.my_kfox.KfoxProfileModel
import at.sollaria.knowledgepulse.feature.onboarding.OnboardingViewModel
import at.sollaria.knowledgepulse.gui.helpers.NeoCourseViewHelper
import at.sollaria.knowledgepulse.gui.helpers.NeoMultimediaDisplayHelper
import at.sollaria.knowledgepulse.logic.impl.LearningAlgorithm
import at.sollaria.knowledgepulse.logic.interfaces.IKnowledgePulseXMLParser
import at.sollaria.knowledgepulse.logic.interfaces.IProgressController
import at.sollaria.knowledgepulse.logic.interfaces.IReminderManager
import at.sollaria.knowledgepulse.logic.interfaces.KnowledgePulseAppManager
import at.sollaria.knowledgepulse.logic.interfaces.UserProfileManager
import at.sollaria.knowledgepulse.logic.knowledgematch.KnowledgeMatchManager
import at.sollaria.knowledgepulse.service.interfaces.KPCardService
import at.sollaria.knowledgepulse.skinning.neolight.SkinFileManager
import at.sollaria.knowledgepulse.webservice.interfaces.KnowledgeMatchWebService
import at.sollaria.knowledgepulse.webservice.interfaces.WebServiceHandler

import java.io.File

import org.koin.androidx.viewmodel.dsl.setIsViewModel
import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named

/**
 * Registers the app-wide singletons and the view model factories in the given Koin module.
 */
internal object KoinAppModuleLambda : Function1<Module, Unit> {
    /**
     * Adds 66 entries to module in one pass and keeps no state of its own, so all that remains
     * afterwards is what the module holds. Options() leaves overriding off, so each pair of type
     * and qualifier may appear only once. Calling this twice on one module, or adding another
     * unqualified entry for a type listed here, makes Koin reject the duplicate.
     */
    override fun invoke(module: Module) {
        // The second BeanDefinition argument, the name a lookup must match, of every entry below
        // but the filesDir File, which has its own. The first argument, the scope name, is null
        // everywhere.
        val qualifier: Qualifier? = null
        // The lookup key is the scope name, the qualifier and this KClass together. A request
        // matches only if it names exactly KnowledgePulseApplication with no qualifier, not any
        // supertype, because no further types are bound to the entry.
        val beanDefinition: BeanDefinition<KnowledgePulseApplication> =
                BeanDefinition(null, qualifier, KnowledgePulseApplication::class)
        // The lambda is only stored here, not run. Koin invokes it on the first request for this
        // type, and from then on, with Kind.Single, hands back that same instance for the life of
        // the Koin container.
        beanDefinition.definition = knowledgePulseApplicationLambda
        beanDefinition.kind = Kind.Single
        // Options() with no arguments keeps the defaults: the instance is not built eagerly at
        // start, and this entry may not override another with the same key. The same defaults
        // apply to every declaration below.
        module.declareDefinition(beanDefinition, Options())
        // Each following Single repeats the pattern above; only the key type and the lambda
        // change. Adding a service means copying one block of four statements with a fresh
        // variable name and a pair of type and qualifier not used yet.
        val beanDefinition0: BeanDefinition<KnowledgePulseAppManager> =
                BeanDefinition(null, qualifier, KnowledgePulseAppManager::class)
        beanDefinition0.definition = knowledgePulseAppManagerLambda
        beanDefinition0.kind = Kind.Single
        module.declareDefinition(beanDefinition0, Options())
        // The DAO types listed next each get their own entry, so callers can ask Koin for a DAO
        // type directly instead of for AppDatabase. Whether a DAO lambda reads this database is
        // settled inside that lambda, not here.
        val beanDefinition1: BeanDefinition<AppDatabase> =
                BeanDefinition(null, qualifier, AppDatabase::class)
        beanDefinition1.definition = appDatabaseLambda
        beanDefinition1.kind = Kind.Single
        module.declareDefinition(beanDefinition1, Options())
        val beanDefinition2: BeanDefinition<ServerInfoDao> =
                BeanDefinition(null, qualifier, ServerInfoDao::class)
        beanDefinition2.definition = serverInfoDaoLambda
        beanDefinition2.kind = Kind.Single
        module.declareDefinition(beanDefinition2, Options())
        val beanDefinition3: BeanDefinition<SkinDao> =
                BeanDefinition(null, qualifier, SkinDao::class)
        beanDefinition3.definition = skinDaoLambda
        beanDefinition3.kind = Kind.Single
        module.declareDefinition(beanDefinition3, Options())
        val beanDefinition4: BeanDefinition<CourseDao> =
                BeanDefinition(null, qualifier, CourseDao::class)
        beanDefinition4.definition = courseDaoLambda
        beanDefinition4.kind = Kind.Single
        module.declareDefinition(beanDefinition4, Options())
        val beanDefinition5: BeanDefinition<LessonDao> =
                BeanDefinition(null, qualifier, LessonDao::class)
        beanDefinition5.definition = lessonDaoLambda
        beanDefinition5.kind = Kind.Single
        module.declareDefinition(beanDefinition5, Options())
        val beanDefinition6: BeanDefinition<CardDao> =
                BeanDefinition(null, qualifier, CardDao::class)
        beanDefinition6.definition = cardDaoLambda
        beanDefinition6.kind = Kind.Single
        module.declareDefinition(beanDefinition6, Options())
        val beanDefinition7: BeanDefinition<MultimediaDao> =
                BeanDefinition(null, qualifier, MultimediaDao::class)
        beanDefinition7.definition = multimediaDaoLambda
        beanDefinition7.kind = Kind.Single
        module.declareDefinition(beanDefinition7, Options())
        val beanDefinition8: BeanDefinition<TSDataEntryDao> =
                BeanDefinition(null, qualifier, TSDataEntryDao::class)
        beanDefinition8.definition = tsDataEntryDaoLambda
        beanDefinition8.kind = Kind.Single
        module.declareDefinition(beanDefinition8, Options())
        val beanDefinition9: BeanDefinition<TestInfoDao> =
                BeanDefinition(null, qualifier, TestInfoDao::class)
        beanDefinition9.definition = testInfoDaoLambda
        beanDefinition9.kind = Kind.Single
        module.declareDefinition(beanDefinition9, Options())
        val beanDefinition10: BeanDefinition<UnsentCardFeedbackDao> =
                BeanDefinition(null, qualifier, UnsentCardFeedbackDao::class)
        beanDefinition10.definition = unsentCardFeedbackDaoLambda
        beanDefinition10.kind = Kind.Single
        module.declareDefinition(beanDefinition10, Options())
        val beanDefinition11: BeanDefinition<UnsentUserFeedbackDao> =
                BeanDefinition(null, qualifier, UnsentUserFeedbackDao::class)
        beanDefinition11.definition = unsentUserFeedbackDaoLambda
        beanDefinition11.kind = Kind.Single
        module.declareDefinition(beanDefinition11, Options())
        val beanDefinition12: BeanDefinition<TestMessageDao> =
                BeanDefinition(null, qualifier, TestMessageDao::class)
        beanDefinition12.definition = testMessageDaoLambda
        beanDefinition12.kind = Kind.Single
        module.declareDefinition(beanDefinition12, Options())
        // The key is IKnowledgePulseXMLParser itself. Nothing else is bound to the entry, so a
        // request for any other class, including one that implements this type, finds no match and
        // fails.
        val beanDefinition13: BeanDefinition<IKnowledgePulseXMLParser> =
                BeanDefinition(null, qualifier, IKnowledgePulseXMLParser::class)
        beanDefinition13.definition = knowledgePulseXmlParserLambda
        beanDefinition13.kind = Kind.Single
        module.declareDefinition(beanDefinition13, Options())
        // This entry and the next are keyed by types from the dao.interfaces package, separate
        // from the business.persistence.dao types above. Their types differ, so both sets coexist
        // under null qualifiers without clashing.
        val beanDefinition14: BeanDefinition<IServerLogDao> =
                BeanDefinition(null, qualifier, IServerLogDao::class)
        beanDefinition14.definition = serverLogDaoLambda
        beanDefinition14.kind = Kind.Single
        module.declareDefinition(beanDefinition14, Options())
        val beanDefinition15: BeanDefinition<IMultimediaFileDao> =
                BeanDefinition(null, qualifier, IMultimediaFileDao::class)
        beanDefinition15.definition = multimediaFileDaoLambda
        beanDefinition15.kind = Kind.Single
        module.declareDefinition(beanDefinition15, Options())
        val beanDefinition16: BeanDefinition<DbHelper> =
                BeanDefinition(null, qualifier, DbHelper::class)
        beanDefinition16.definition = dbHelperLambda
        beanDefinition16.kind = Kind.Single
        module.declareDefinition(beanDefinition16, Options())
        // UserProfileDao here is the dao.impl class, so it is looked up by that concrete type,
        // unlike the two dao.interfaces entries just above.
        val beanDefinition17: BeanDefinition<UserProfileDao> =
                BeanDefinition(null, qualifier, UserProfileDao::class)
        beanDefinition17.definition = userProfileDaoLambda
        beanDefinition17.kind = Kind.Single
        module.declareDefinition(beanDefinition17, Options())
        // LearningAlgorithm is keyed by its own class, and the progress controller that follows is
        // keyed by IProgressController. Code that needs either must request the exact type used
        // here.
        val beanDefinition18: BeanDefinition<LearningAlgorithm> =
                BeanDefinition(null, qualifier, LearningAlgorithm::class)
        beanDefinition18.definition = learningAlgorithmLambda
        beanDefinition18.kind = Kind.Single
        module.declareDefinition(beanDefinition18, Options())
        val beanDefinition19: BeanDefinition<IProgressController> =
                BeanDefinition(null, qualifier, IProgressController::class)
        beanDefinition19.definition = progressControllerLambda
        beanDefinition19.kind = Kind.Single
        module.declareDefinition(beanDefinition19, Options())
        // AssetManager is a framework type, so this single unqualified entry is the only
        // AssetManager the module can offer. A second one would need a qualifier, as the File
        // entry below uses.
        val beanDefinition20: BeanDefinition<AssetManager> =
                BeanDefinition(null, qualifier, AssetManager::class)
        beanDefinition20.definition = assetManagerLambda
        beanDefinition20.kind = Kind.Single
        module.declareDefinition(beanDefinition20, Options())
        // File is too general to key on alone, so the name filesDir tells this File apart. A
        // request must pass the same name, as in get<File>(named("filesDir")); a plain request for
        // File, with a null qualifier, does not match this entry.
        val filesDirQualifier: Qualifier? = named("filesDir")
        // The name goes in the second argument, the qualifier; the first, the scope name, stays
        // null as it does for every other entry.
        val beanDefinition21: BeanDefinition<File> =
                BeanDefinition(null, filesDirQualifier, File::class)
        // Only this lambda decides which directory the entry yields. As a Single, that File object
        // is created once and reused by every caller that asks with the filesDir name.
        beanDefinition21.definition = filesDirLambda
        beanDefinition21.kind = Kind.Single
        module.declareDefinition(beanDefinition21, Options())
        // SettingsManager and the managers after it are Singles, so any state one of them holds is
        // shared by every caller that resolves it, for as long as the Koin container lives.
        val beanDefinition22: BeanDefinition<SettingsManager> =
                BeanDefinition(null, qualifier, SettingsManager::class)
        beanDefinition22.definition = settingsManagerLambda
        beanDefinition22.kind = Kind.Single
        module.declareDefinition(beanDefinition22, Options())
        val beanDefinition23: BeanDefinition<KnowledgeMatchManager> =
                BeanDefinition(null, qualifier, KnowledgeMatchManager::class)
        beanDefinition23.definition = knowledgeMatchManagerLambda
        beanDefinition23.kind = Kind.Single
        module.declareDefinition(beanDefinition23, Options())
        val beanDefinition24: BeanDefinition<UserProfileManager> =
                BeanDefinition(null, qualifier, UserProfileManager::class)
        beanDefinition24.definition = userProfileManagerLambda
        beanDefinition24.kind = Kind.Single
        module.declareDefinition(beanDefinition24, Options())
        val beanDefinition25: BeanDefinition<KFoxTracking> =
                BeanDefinition(null, qualifier, KFoxTracking::class)
        beanDefinition25.definition = kFoxTrackingLambda
        beanDefinition25.kind = Kind.Single
        module.declareDefinition(beanDefinition25, Options())
        // Keyed by IReminderManager, so callers must ask for that type. The same holds for
        // KPCardService and the two webservice.interfaces entries further down, which are keyed by
        // those declared types.
        val beanDefinition26: BeanDefinition<IReminderManager> =
                BeanDefinition(null, qualifier, IReminderManager::class)
        beanDefinition26.definition = reminderManagerLambda
        beanDefinition26.kind = Kind.Single
        module.declareDefinition(beanDefinition26, Options())
        val beanDefinition27: BeanDefinition<CardLearnManager> =
                BeanDefinition(null, qualifier, CardLearnManager::class)
        beanDefinition27.definition = cardLearnManagerLambda
        beanDefinition27.kind = Kind.Single
        module.declareDefinition(beanDefinition27, Options())
        val beanDefinition28: BeanDefinition<KPCardService> =
                BeanDefinition(null, qualifier, KPCardService::class)
        beanDefinition28.definition = kpCardServiceLambda
        beanDefinition28.kind = Kind.Single
        module.declareDefinition(beanDefinition28, Options())
        val beanDefinition29: BeanDefinition<GlideDownloader> =
                BeanDefinition(null, qualifier, GlideDownloader::class)
        beanDefinition29.definition = glideDownloaderLambda
        beanDefinition29.kind = Kind.Single
        module.declareDefinition(beanDefinition29, Options())
        val beanDefinition30: BeanDefinition<SkinFileManager> =
                BeanDefinition(null, qualifier, SkinFileManager::class)
        beanDefinition30.definition = skinFileManagerLambda
        beanDefinition30.kind = Kind.Single
        module.declareDefinition(beanDefinition30, Options())
        val beanDefinition31: BeanDefinition<WebServiceHandler> =
                BeanDefinition(null, qualifier, WebServiceHandler::class)
        beanDefinition31.definition = webServiceHandlerLambda
        beanDefinition31.kind = Kind.Single
        module.declareDefinition(beanDefinition31, Options())
        val beanDefinition32: BeanDefinition<KnowledgeMatchWebService> =
                BeanDefinition(null, qualifier, KnowledgeMatchWebService::class)
        beanDefinition32.definition = knowledgeMatchWebServiceLambda
        beanDefinition32.kind = Kind.Single
        module.declareDefinition(beanDefinition32, Options())
        val beanDefinition33: BeanDefinition<ContextConstantsHelper> =
                BeanDefinition(null, qualifier, ContextConstantsHelper::class)
        beanDefinition33.definition = contextConstantsHelperLambda
        beanDefinition33.kind = Kind.Single
        module.declareDefinition(beanDefinition33, Options())
        // ApiBuilder comes before the five API types, but list order sets no construction order.
        // Any entry a definition lambda requests is looked up when that lambda runs, after the
        // whole module is loaded, so moving these blocks around does not change which instance is
        // built first.
        val beanDefinition34: BeanDefinition<ApiBuilder> =
                BeanDefinition(null, qualifier, ApiBuilder::class)
        beanDefinition34.definition = apiBuilderLambda
        beanDefinition34.kind = Kind.Single
        module.declareDefinition(beanDefinition34, Options())
        val beanDefinition35: BeanDefinition<GeneralApi> =
                BeanDefinition(null, qualifier, GeneralApi::class)
        beanDefinition35.definition = generalApiLambda
        beanDefinition35.kind = Kind.Single
        module.declareDefinition(beanDefinition35, Options())
        val beanDefinition36: BeanDefinition<ServerInfoApi> =
                BeanDefinition(null, qualifier, ServerInfoApi::class)
        beanDefinition36.definition = serverInfoApiLambda
        beanDefinition36.kind = Kind.Single
        module.declareDefinition(beanDefinition36, Options())
        val beanDefinition37: BeanDefinition<ClientSupportInfoApi> =
                BeanDefinition(null, qualifier, ClientSupportInfoApi::class)
        beanDefinition37.definition = clientSupportInfoApiLambda
        beanDefinition37.kind = Kind.Single
        module.declareDefinition(beanDefinition37, Options())
        val beanDefinition38: BeanDefinition<UserProfileApi> =
                BeanDefinition(null, qualifier, UserProfileApi::class)
        beanDefinition38.definition = userProfileApiLambda
        beanDefinition38.kind = Kind.Single
        module.declareDefinition(beanDefinition38, Options())
        val beanDefinition39: BeanDefinition<UserSessionApi> =
                BeanDefinition(null, qualifier, UserSessionApi::class)
        beanDefinition39.definition = userSessionApiLambda
        beanDefinition39.kind = Kind.Single
        module.declareDefinition(beanDefinition39, Options())
        // Repositories start here, and use cases start at ClientSupportUseCase. All of them are
        // Singles, so whatever a repository keeps in its fields is seen by every use case and view
        // model that resolves it.
        val beanDefinition40: BeanDefinition<ClientSupportInfoRepository> =
                BeanDefinition(null, qualifier, ClientSupportInfoRepository::class)
        beanDefinition40.definition = clientSupportInfoRepositoryLambda
        beanDefinition40.kind = Kind.Single
        module.declareDefinition(beanDefinition40, Options())
        val beanDefinition41: BeanDefinition<MultimediaRepository> =
                BeanDefinition(null, qualifier, MultimediaRepository::class)
        beanDefinition41.definition = multimediaRepositoryLambda
        beanDefinition41.kind = Kind.Single
        module.declareDefinition(beanDefinition41, Options())
        val beanDefinition42: BeanDefinition<SkinRepository> =
                BeanDefinition(null, qualifier, SkinRepository::class)
        beanDefinition42.definition = skinRepositoryLambda
        beanDefinition42.kind = Kind.Single
        module.declareDefinition(beanDefinition42, Options())
        val beanDefinition43: BeanDefinition<ServerInfoRepository> =
                BeanDefinition(null, qualifier, ServerInfoRepository::class)
        beanDefinition43.definition = serverInfoRepositoryLambda
        beanDefinition43.kind = Kind.Single
        module.declareDefinition(beanDefinition43, Options())
        val beanDefinition44: BeanDefinition<AuthTokenRepository> =
                BeanDefinition(null, qualifier, AuthTokenRepository::class)
        beanDefinition44.definition = authTokenRepositoryLambda
        beanDefinition44.kind = Kind.Single
        module.declareDefinition(beanDefinition44, Options())
        val beanDefinition45: BeanDefinition<UserProfileRepository> =
                BeanDefinition(null, qualifier, UserProfileRepository::class)
        beanDefinition45.definition = userProfileRepositoryLambda
        beanDefinition45.kind = Kind.Single
        module.declareDefinition(beanDefinition45, Options())
        val beanDefinition46: BeanDefinition<TestRepository> =
                BeanDefinition(null, qualifier, TestRepository::class)
        beanDefinition46.definition = testRepositoryLambda
        beanDefinition46.kind = Kind.Single
        module.declareDefinition(beanDefinition46, Options())
        val beanDefinition47: BeanDefinition<LearningPlatformRepository> =
                BeanDefinition(null, qualifier, LearningPlatformRepository::class)
        beanDefinition47.definition = learningPlatformRepositoryLambda
        beanDefinition47.kind = Kind.Single
        module.declareDefinition(beanDefinition47, Options())
        val beanDefinition48: BeanDefinition<KnowledgeMatchIntermediateRepository> =
                BeanDefinition(null, qualifier, KnowledgeMatchIntermediateRepository::class)
        beanDefinition48.definition = knowledgeMatchIntermediateRepositoryLambda
        beanDefinition48.kind = Kind.Single
        module.declareDefinition(beanDefinition48, Options())
        val beanDefinition49: BeanDefinition<CoursesRepository> =
                BeanDefinition(null, qualifier, CoursesRepository::class)
        beanDefinition49.definition = coursesRepositoryLambda
        beanDefinition49.kind = Kind.Single
        module.declareDefinition(beanDefinition49, Options())
        val beanDefinition50: BeanDefinition<ClientSupportUseCase> =
                BeanDefinition(null, qualifier, ClientSupportUseCase::class)
        beanDefinition50.definition = clientSupportUseCaseLambda
        beanDefinition50.kind = Kind.Single
        module.declareDefinition(beanDefinition50, Options())
        val beanDefinition51: BeanDefinition<SendUnsentCardFeedbackUseCase> =
                BeanDefinition(null, qualifier, SendUnsentCardFeedbackUseCase::class)
        beanDefinition51.definition = sendUnsentCardFeedbackUseCaseLambda
        beanDefinition51.kind = Kind.Single
        module.declareDefinition(beanDefinition51, Options())
        val beanDefinition52: BeanDefinition<CourseUseCase> =
                BeanDefinition(null, qualifier, CourseUseCase::class)
        beanDefinition52.definition = courseUseCaseLambda
        beanDefinition52.kind = Kind.Single
        module.declareDefinition(beanDefinition52, Options())
        // Being a Single, InitAppUseCase is built once. Any caller that fetches it later gets the
        // same object, along with any state it has already gathered.
        val beanDefinition53: BeanDefinition<InitAppUseCase> =
                BeanDefinition(null, qualifier, InitAppUseCase::class)
        beanDefinition53.definition = initAppUseCaseLambda
        beanDefinition53.kind = Kind.Single
        module.declareDefinition(beanDefinition53, Options())
        val beanDefinition54: BeanDefinition<MultimediaUseCase> =
                BeanDefinition(null, qualifier, MultimediaUseCase::class)
        beanDefinition54.definition = multimediaUseCaseLambda
        beanDefinition54.kind = Kind.Single
        module.declareDefinition(beanDefinition54, Options())
        val beanDefinition55: BeanDefinition<OnboardingUseCase> =
                BeanDefinition(null, qualifier, OnboardingUseCase::class)
        beanDefinition55.definition = onboardingUseCaseLambda
        beanDefinition55.kind = Kind.Single
        module.declareDefinition(beanDefinition55, Options())
        // The three GUI helpers are Singles too, so one instance is handed to every screen and
        // lives as long as the container. Keep this in mind before giving a helper fields that
        // refer to a view or an Activity.
        val beanDefinition56: BeanDefinition<NeoMultimediaHelper> =
                BeanDefinition(null, qualifier, NeoMultimediaHelper::class)
        beanDefinition56.definition = neoMultimediaHelperLambda
        beanDefinition56.kind = Kind.Single
        module.declareDefinition(beanDefinition56, Options())
        val beanDefinition57: BeanDefinition<NeoMultimediaDisplayHelper> =
                BeanDefinition(null, qualifier, NeoMultimediaDisplayHelper::class)
        beanDefinition57.definition = neoMultimediaDisplayHelperLambda
        beanDefinition57.kind = Kind.Single
        module.declareDefinition(beanDefinition57, Options())
        val beanDefinition58: BeanDefinition<NeoCourseViewHelper> =
                BeanDefinition(null, qualifier, NeoCourseViewHelper::class)
        beanDefinition58.definition = neoCourseViewHelperLambda
        beanDefinition58.kind = Kind.Single
        module.declareDefinition(beanDefinition58, Options())
        // FirebaseHelper is the last Single; every entry after it is a view model factory.
        val beanDefinition59: BeanDefinition<FirebaseHelper> =
                BeanDefinition(null, qualifier, FirebaseHelper::class)
        beanDefinition59.definition = firebaseHelperLambda
        beanDefinition59.kind = Kind.Single
        module.declareDefinition(beanDefinition59, Options())
        // From here on, each entry is a view model registered as Kind.Factory, with the same null
        // qualifier as the Singles above.
        val beanDefinition60: BeanDefinition<MyCoursesViewModel> =
                BeanDefinition(null, qualifier, MyCoursesViewModel::class)
        beanDefinition60.definition = myCoursesViewModelLambda
        // With Factory, Koin keeps no instance and runs the lambda again on each request. Keeping
        // one view model per screen is left to the caller, such as the Android ViewModel store
        // when the value comes through Koin's viewModel helpers.
        beanDefinition60.kind = Kind.Factory
        module.declareDefinition(beanDefinition60, Options())
        // Marks the entry as a view model in its properties, which Koin's viewModel lookups check
        // for. Without this call the entry is only an ordinary factory.
        beanDefinition60.setIsViewModel()
        val beanDefinition61: BeanDefinition<CourseIntroViewModel> =
                BeanDefinition(null, qualifier, CourseIntroViewModel::class)
        beanDefinition61.definition = courseIntroViewModelLambda
        beanDefinition61.kind = Kind.Factory
        module.declareDefinition(beanDefinition61, Options())
        // Follows the same Factory-plus-flag pattern as MyCoursesViewModel. Each request for a
        // CourseIntroViewModel made outside the ViewModel store builds a fresh one.
        beanDefinition61.setIsViewModel()
        val beanDefinition62: BeanDefinition<OnboardingViewModel> =
                BeanDefinition(null, qualifier, OnboardingViewModel::class)
        beanDefinition62.definition = onboardingViewModelLambda
        beanDefinition62.kind = Kind.Factory
        module.declareDefinition(beanDefinition62, Options())
        // OnboardingViewModel instances are made per request, while OnboardingUseCase above stays
        // a Single. Whatever the use case holds therefore outlives any one view model.
        beanDefinition62.setIsViewModel()
        // AvailableCoursesModel and KfoxProfileModel lack ViewModel in their names but are
        // registered exactly like the view models above, with Factory kind plus the view model
        // flag.
        val beanDefinition63: BeanDefinition<AvailableCoursesModel> =
                BeanDefinition(null, qualifier, AvailableCoursesModel::class)
        beanDefinition63.definition = availableCoursesModelLambda
        beanDefinition63.kind = Kind.Factory
        module.declareDefinition(beanDefinition63, Options())
        beanDefinition63.setIsViewModel()
        val beanDefinition64: BeanDefinition<KfoxProfileModel> =
                BeanDefinition(null, qualifier, KfoxProfileModel::class)
        beanDefinition64.definition = kfoxProfileModelLambda
        beanDefinition64.kind = Kind.Factory
        module.declareDefinition(beanDefinition64, Options())
        // This is the last entry. A view model added after it needs all three steps, Factory kind,
        // declaration and this flag, for Koin's viewModel lookups to accept it.
        beanDefinition64.setIsViewModel()
    }
}
