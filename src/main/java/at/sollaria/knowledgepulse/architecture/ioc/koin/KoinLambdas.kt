/*
 * Turns each definition into a Function2<Scope, DefinitionParameters, T> value that the module can
 * register. There are two forms. Definition objects and DaoDefinition instances supply their
 * receiver lambda through get, and the remaining *Definition objects implement Function2
 * themselves and are used as they are. A Scope.(DefinitionParameters) -> T value fits a
 * Function2<Scope, DefinitionParameters, T> because Kotlin treats the receiver as the first
 * parameter, so both forms end up with the same type. All these vals are top-level and are
 * initialized together the first time any one of them is read.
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
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

// The creation lambdas that KoinAppModuleLambda registers, each taken from its *Definition.
internal val knowledgePulseApplicationLambda: Function2<Scope, DefinitionParameters, KnowledgePulseApplication> = KnowledgePulseApplicationDefinition.get
/**
 * This hands out the application's own lazy manager, so Koin never builds a second instance from
 * this line.
 */
internal val knowledgePulseAppManagerLambda: Function2<Scope, DefinitionParameters, KnowledgePulseAppManager> = KnowledgePulseAppManagerDefinition.get
/**
 * Each DAO lambda below resolves AppDatabase through Koin, so this definition must be registered
 * wherever they are; how often the database is built depends on how it is registered.
 */
internal val appDatabaseLambda: Function2<Scope, DefinitionParameters, AppDatabase> = AppDatabaseDefinition.get
/**
 * The member reference AppDatabase::serverInfoDao acts as the AppDatabase.() -> ServerInfoDao
 * function that DaoDefinition calls on the resolved database; the same pattern holds down to
 * testMessageDao.
 */
internal val serverInfoDaoLambda: Function2<Scope, DefinitionParameters, ServerInfoDao> = DaoDefinition(AppDatabase::serverInfoDao).get
/**
 * The DaoDefinition instance is created when this file's properties initialize, but the DAO itself
 * is fetched only when Koin runs the lambda.
 */
internal val skinDaoLambda: Function2<Scope, DefinitionParameters, SkinDao> = DaoDefinition(AppDatabase::skinDao).get
internal val courseDaoLambda: Function2<Scope, DefinitionParameters, CourseDao> = DaoDefinition(AppDatabase::courseDao).get
internal val lessonDaoLambda: Function2<Scope, DefinitionParameters, LessonDao> = DaoDefinition(AppDatabase::lessonDao).get
/**
 * Nothing derives this list from AppDatabase, so a new DAO needs its own line here as well as a
 * registration in the module.
 */
internal val cardDaoLambda: Function2<Scope, DefinitionParameters, CardDao> = DaoDefinition(AppDatabase::cardDao).get
/**
 * MultimediaDao and the IMultimediaFileDao further down are distinct types, so Koin resolves them
 * independently.
 */
internal val multimediaDaoLambda: Function2<Scope, DefinitionParameters, MultimediaDao> = DaoDefinition(AppDatabase::multimediaDao).get
internal val tsDataEntryDaoLambda: Function2<Scope, DefinitionParameters, TSDataEntryDao> = DaoDefinition(AppDatabase::tsDataEntryDao).get
internal val testInfoDaoLambda: Function2<Scope, DefinitionParameters, TestInfoDao> = DaoDefinition(AppDatabase::testInfoDao).get
internal val unsentCardFeedbackDaoLambda: Function2<Scope, DefinitionParameters, UnsentCardFeedbackDao> = DaoDefinition(AppDatabase::unsentCardFeedbackDao).get
internal val unsentUserFeedbackDaoLambda: Function2<Scope, DefinitionParameters, UnsentUserFeedbackDao> = DaoDefinition(AppDatabase::unsentUserFeedbackDao).get
internal val testMessageDaoLambda: Function2<Scope, DefinitionParameters, TestMessageDao> = DaoDefinition(AppDatabase::testMessageDao).get
/**
 * From here to kFoxTrackingLambda, each value is the creation lambda read from a definition's get
 * property, not the definition object.
 */
internal val knowledgePulseXmlParserLambda: Function2<Scope, DefinitionParameters, IKnowledgePulseXMLParser> = XmlParserDefinition.get
internal val serverLogDaoLambda: Function2<Scope, DefinitionParameters, IServerLogDao> = ServerLogDaoDefinition.get
internal val multimediaFileDaoLambda: Function2<Scope, DefinitionParameters, IMultimediaFileDao> = MultimediaFileDaoDefinition.get
internal val dbHelperLambda: Function2<Scope, DefinitionParameters, DbHelper> = DbHelperDefinition.get
internal val userProfileDaoLambda: Function2<Scope, DefinitionParameters, UserProfileDao> = UserProfileDaoDefinition.get
internal val learningAlgorithmLambda: Function2<Scope, DefinitionParameters, LearningAlgorithm> = LearningAlgorithmDefinition.get
internal val progressControllerLambda: Function2<Scope, DefinitionParameters, IProgressController> = ProgressControllerDefinition.get
/**
 * AssetManager and File are plain platform types, so every unqualified get() for one of them
 * receives what these lambdas return.
 */
internal val assetManagerLambda: Function2<Scope, DefinitionParameters, AssetManager> = AssetManagerDefinition.get
internal val filesDirLambda: Function2<Scope, DefinitionParameters, File> = FilesDirDefinition.get
internal val settingsManagerLambda: Function2<Scope, DefinitionParameters, SettingsManager> = SettingsManagerDefinition.get
internal val knowledgeMatchManagerLambda: Function2<Scope, DefinitionParameters, KnowledgeMatchManager> = KnowledgeMatchManagerDefinition.get
internal val userProfileManagerLambda: Function2<Scope, DefinitionParameters, UserProfileManager> = UserProfileManagerDefinition.get
internal val kFoxTrackingLambda: Function2<Scope, DefinitionParameters, KFoxTracking> = KFoxTrackingDefinition.get
/**
 * From here on the assigned values are the definition objects themselves; the declared type shows
 * they implement Function2, so Koin calls their invoke(scope, parameters) directly.
 */
internal val reminderManagerLambda: Function2<Scope, DefinitionParameters, IReminderManager> = ReminderManagerDefinition
internal val cardLearnManagerLambda: Function2<Scope, DefinitionParameters, CardLearnManager> = CardLearnManagerDefinition
internal val kpCardServiceLambda: Function2<Scope, DefinitionParameters, KPCardService> = KPCardServiceDefinition
internal val glideDownloaderLambda: Function2<Scope, DefinitionParameters, GlideDownloader> = GlideDownloaderDefinition
internal val skinFileManagerLambda: Function2<Scope, DefinitionParameters, SkinFileManager> = SkinFileManagerDefinition
internal val webServiceHandlerLambda: Function2<Scope, DefinitionParameters, WebServiceHandler> = WebServiceHandlerDefinition
internal val knowledgeMatchWebServiceLambda: Function2<Scope, DefinitionParameters, KnowledgeMatchWebService> = KnowledgeMatchWebServiceDefinition
internal val contextConstantsHelperLambda: Function2<Scope, DefinitionParameters, ContextConstantsHelper> = ContextConstantsHelperDefinition
internal val apiBuilderLambda: Function2<Scope, DefinitionParameters, ApiBuilder> = ApiBuilderDefinition
internal val generalApiLambda: Function2<Scope, DefinitionParameters, GeneralApi> = GeneralApiDefinition
internal val serverInfoApiLambda: Function2<Scope, DefinitionParameters, ServerInfoApi> = ServerInfoApiDefinition
internal val clientSupportInfoApiLambda: Function2<Scope, DefinitionParameters, ClientSupportInfoApi> = ClientSupportInfoApiDefinition
internal val userProfileApiLambda: Function2<Scope, DefinitionParameters, UserProfileApi> = UserProfileApiDefinition
internal val userSessionApiLambda: Function2<Scope, DefinitionParameters, UserSessionApi> = UserSessionApiDefinition
/**
 * For the objects whose code is here, invoke builds a fresh instance on each call and resolves the
 * constructor arguments in the order written.
 */
internal val clientSupportInfoRepositoryLambda: Function2<Scope, DefinitionParameters, ClientSupportInfoRepository> = ClientSupportInfoRepositoryDefinition
internal val multimediaRepositoryLambda: Function2<Scope, DefinitionParameters, MultimediaRepository> = MultimediaRepositoryDefinition
internal val skinRepositoryLambda: Function2<Scope, DefinitionParameters, SkinRepository> = SkinRepositoryDefinition
internal val serverInfoRepositoryLambda: Function2<Scope, DefinitionParameters, ServerInfoRepository> = ServerInfoRepositoryDefinition
internal val authTokenRepositoryLambda: Function2<Scope, DefinitionParameters, AuthTokenRepository> = AuthTokenRepositoryDefinition
internal val userProfileRepositoryLambda: Function2<Scope, DefinitionParameters, UserProfileRepository> = UserProfileRepositoryDefinition
internal val testRepositoryLambda: Function2<Scope, DefinitionParameters, TestRepository> = TestRepositoryDefinition
internal val learningPlatformRepositoryLambda: Function2<Scope, DefinitionParameters, LearningPlatformRepository> = LearningPlatformRepositoryDefinition
/**
 * The object returns DefaultKnowledgeMatchIntermediateRepository, and this val still types it as
 * the interface because Function2 is covariant in its result.
 */
internal val knowledgeMatchIntermediateRepositoryLambda: Function2<Scope, DefinitionParameters, KnowledgeMatchIntermediateRepository> = KnowledgeMatchIntermediateRepositoryDefinition
internal val coursesRepositoryLambda: Function2<Scope, DefinitionParameters, CoursesRepository> = CoursesRepositoryDefinition
internal val clientSupportUseCaseLambda: Function2<Scope, DefinitionParameters, ClientSupportUseCase> = ClientSupportUseCaseDefinition
internal val sendUnsentCardFeedbackUseCaseLambda: Function2<Scope, DefinitionParameters, SendUnsentCardFeedbackUseCase> = SendUnsentCardFeedbackUseCaseDefinition
/**
 * CourseUseCaseDefinition's invoke returns DefaultCourseUseCase, but this val exposes it only as
 * CourseUseCase.
 */
internal val courseUseCaseLambda: Function2<Scope, DefinitionParameters, CourseUseCase> = CourseUseCaseDefinition
/**
 * Eleven lookups run per resolution, so any missing one makes InitAppUseCase fail when it is
 * requested.
 */
internal val initAppUseCaseLambda: Function2<Scope, DefinitionParameters, InitAppUseCase> = InitAppUseCaseDefinition
internal val multimediaUseCaseLambda: Function2<Scope, DefinitionParameters, MultimediaUseCase> = MultimediaUseCaseDefinition
/**
 * OnboardingUseCaseDefinition resolves nine dependencies per call in the same way.
 */
internal val onboardingUseCaseLambda: Function2<Scope, DefinitionParameters, OnboardingUseCase> = OnboardingUseCaseDefinition
internal val neoMultimediaHelperLambda: Function2<Scope, DefinitionParameters, NeoMultimediaHelper> = NeoMultimediaHelperDefinition
internal val neoMultimediaDisplayHelperLambda: Function2<Scope, DefinitionParameters, NeoMultimediaDisplayHelper> = NeoMultimediaDisplayHelperDefinition
internal val neoCourseViewHelperLambda: Function2<Scope, DefinitionParameters, NeoCourseViewHelper> = NeoCourseViewHelperDefinition
/**
 * FirebaseHelperDefinition looks nothing up, so this lambda never depends on other registrations.
 */
internal val firebaseHelperLambda: Function2<Scope, DefinitionParameters, FirebaseHelper> = FirebaseHelperDefinition
/**
 * MyCoursesViewModel and OnboardingViewModel resolve dependencies per call, while
 * CourseIntroViewModel and AvailableCoursesModel are built with none.
 */
internal val myCoursesViewModelLambda: Function2<Scope, DefinitionParameters, MyCoursesViewModel> = MyCoursesViewModelDefinition
internal val courseIntroViewModelLambda: Function2<Scope, DefinitionParameters, CourseIntroViewModel> = CourseIntroViewModelDefinition
internal val onboardingViewModelLambda: Function2<Scope, DefinitionParameters, OnboardingViewModel> = OnboardingViewModelDefinition
internal val availableCoursesModelLambda: Function2<Scope, DefinitionParameters, AvailableCoursesModel> = AvailableCoursesModelDefinition
internal val kfoxProfileModelLambda: Function2<Scope, DefinitionParameters, KfoxProfileModel> = KfoxProfileModelDefinition
