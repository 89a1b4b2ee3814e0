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
import org.koin.core.definition.DefinitionFactory
import org.koin.core.definition.Kind
import org.koin.core.definition.Options
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Registers the app-wide singletons and the view model factories in the given Koin module.
 */
internal object KoinAppModuleLambda : Function1<Module, Unit> {
    /**
     * Registers every app-wide singleton, then the view model factories, into the given module.
     * Options() leaves createdAtStart off, so none of these lambdas runs here. Each one runs on
     * the first lookup of its type, which is why the declaration order does not have to follow the
     * dependency order. Each type is declared once, without a name. A second unnamed declaration
     * of the same type would clash with this one, because the default Options() does not allow
     * override.
     */
    override fun invoke(module: Module) {
        // Stays null throughout and is passed as the second BeanDefinition argument of every entry
        // below. The name a lookup must match is the first argument, which is null everywhere
        // except for the filesDir File.
        val qualifier: Qualifier? = null
        // Each creation lambda receives the resolving Scope, from which it can fetch its own
        // dependencies, and the DefinitionParameters supplied at lookup. For a single, only the
        // parameters of the first lookup ever reach the lambda, because later lookups return the
        // stored instance.
        val definition: Function2<Scope, DefinitionParameters, KnowledgePulseApplication> =
                knowledgePulseApplicationLambda
        val instanceFactory: DefinitionFactory = DefinitionFactory
        // Single means one shared instance per Koin container, built on first lookup and reused
        // afterwards. Any state it holds therefore lives for the whole application and is shared
        // by every caller.
        val kind: Kind = Kind.Single
        val beanDefinition: BeanDefinition<KnowledgePulseApplication> =
                BeanDefinition(null, qualifier, KnowledgePulseApplication::class)
        beanDefinition.definition = definition
        beanDefinition.kind = kind
        // Declaring the application object itself lets any other definition obtain it from the
        // scope like any other dependency.
        module.declareDefinition(beanDefinition, Options())
        val definition0: Function2<Scope, DefinitionParameters, KnowledgePulseAppManager> =
                knowledgePulseAppManagerLambda
        val instanceFactory0: DefinitionFactory = DefinitionFactory
        val kind0: Kind = Kind.Single
        val beanDefinition0: BeanDefinition<KnowledgePulseAppManager> =
                BeanDefinition(null, qualifier, KnowledgePulseAppManager::class)
        beanDefinition0.definition = definition0
        beanDefinition0.kind = kind0
        module.declareDefinition(beanDefinition0, Options())
        val definition1: Function2<Scope, DefinitionParameters, AppDatabase> = appDatabaseLambda
        val instanceFactory1: DefinitionFactory = DefinitionFactory
        val kind1: Kind = Kind.Single
        val beanDefinition1: BeanDefinition<AppDatabase> =
                BeanDefinition(null, qualifier, AppDatabase::class)
        beanDefinition1.definition = definition1
        beanDefinition1.kind = kind1
        module.declareDefinition(beanDefinition1, Options())
        val definition2: Function2<Scope, DefinitionParameters, ServerInfoDao> =
                serverInfoDaoLambda
        val instanceFactory2: DefinitionFactory = DefinitionFactory
        val kind2: Kind = Kind.Single
        val beanDefinition2: BeanDefinition<ServerInfoDao> =
                BeanDefinition(null, qualifier, ServerInfoDao::class)
        beanDefinition2.definition = definition2
        beanDefinition2.kind = kind2
        module.declareDefinition(beanDefinition2, Options())
        val definition3: Function2<Scope, DefinitionParameters, SkinDao> = skinDaoLambda
        val instanceFactory3: DefinitionFactory = DefinitionFactory
        val kind3: Kind = Kind.Single
        val beanDefinition3: BeanDefinition<SkinDao> =
                BeanDefinition(null, qualifier, SkinDao::class)
        beanDefinition3.definition = definition3
        beanDefinition3.kind = kind3
        module.declareDefinition(beanDefinition3, Options())
        val definition4: Function2<Scope, DefinitionParameters, CourseDao> = courseDaoLambda
        val instanceFactory4: DefinitionFactory = DefinitionFactory
        val kind4: Kind = Kind.Single
        val beanDefinition4: BeanDefinition<CourseDao> =
                BeanDefinition(null, qualifier, CourseDao::class)
        beanDefinition4.definition = definition4
        beanDefinition4.kind = kind4
        module.declareDefinition(beanDefinition4, Options())
        val definition5: Function2<Scope, DefinitionParameters, LessonDao> = lessonDaoLambda
        val instanceFactory5: DefinitionFactory = DefinitionFactory
        val kind5: Kind = Kind.Single
        val beanDefinition5: BeanDefinition<LessonDao> =
                BeanDefinition(null, qualifier, LessonDao::class)
        beanDefinition5.definition = definition5
        beanDefinition5.kind = kind5
        module.declareDefinition(beanDefinition5, Options())
        val definition6: Function2<Scope, DefinitionParameters, CardDao> = cardDaoLambda
        val instanceFactory6: DefinitionFactory = DefinitionFactory
        val kind6: Kind = Kind.Single
        val beanDefinition6: BeanDefinition<CardDao> =
                BeanDefinition(null, qualifier, CardDao::class)
        beanDefinition6.definition = definition6
        beanDefinition6.kind = kind6
        module.declareDefinition(beanDefinition6, Options())
        val definition7: Function2<Scope, DefinitionParameters, MultimediaDao> = multimediaDaoLambda
        val instanceFactory7: DefinitionFactory = DefinitionFactory
        val kind7: Kind = Kind.Single
        val beanDefinition7: BeanDefinition<MultimediaDao> =
                BeanDefinition(null, qualifier, MultimediaDao::class)
        beanDefinition7.definition = definition7
        beanDefinition7.kind = kind7
        module.declareDefinition(beanDefinition7, Options())
        val definition8: Function2<Scope, DefinitionParameters, TSDataEntryDao> = tsDataEntryDaoLambda
        val instanceFactory8: DefinitionFactory = DefinitionFactory
        val kind8: Kind = Kind.Single
        val beanDefinition8: BeanDefinition<TSDataEntryDao> =
                BeanDefinition(null, qualifier, TSDataEntryDao::class)
        beanDefinition8.definition = definition8
        beanDefinition8.kind = kind8
        module.declareDefinition(beanDefinition8, Options())
        val definition9: Function2<Scope, DefinitionParameters, TestInfoDao> = testInfoDaoLambda
        val instanceFactory9: DefinitionFactory = DefinitionFactory
        val kind9: Kind = Kind.Single
        val beanDefinition9: BeanDefinition<TestInfoDao> =
                BeanDefinition(null, qualifier, TestInfoDao::class)
        beanDefinition9.definition = definition9
        beanDefinition9.kind = kind9
        module.declareDefinition(beanDefinition9, Options())
        val definition10: Function2<Scope, DefinitionParameters, UnsentCardFeedbackDao> =
                unsentCardFeedbackDaoLambda
        val instanceFactory10: DefinitionFactory = DefinitionFactory
        val kind10: Kind = Kind.Single
        val beanDefinition10: BeanDefinition<UnsentCardFeedbackDao> =
                BeanDefinition(null, qualifier, UnsentCardFeedbackDao::class)
        beanDefinition10.definition = definition10
        beanDefinition10.kind = kind10
        module.declareDefinition(beanDefinition10, Options())
        val definition11: Function2<Scope, DefinitionParameters, UnsentUserFeedbackDao> =
                unsentUserFeedbackDaoLambda
        val instanceFactory11: DefinitionFactory = DefinitionFactory
        val kind11: Kind = Kind.Single
        val beanDefinition11: BeanDefinition<UnsentUserFeedbackDao> =
                BeanDefinition(null, qualifier, UnsentUserFeedbackDao::class)
        beanDefinition11.definition = definition11
        beanDefinition11.kind = kind11
        module.declareDefinition(beanDefinition11, Options())
        val definition12: Function2<Scope, DefinitionParameters, TestMessageDao> =
                testMessageDaoLambda
        val instanceFactory12: DefinitionFactory = DefinitionFactory
        val kind12: Kind = Kind.Single
        val beanDefinition12: BeanDefinition<TestMessageDao> =
                BeanDefinition(null, qualifier, TestMessageDao::class)
        beanDefinition12.definition = definition12
        beanDefinition12.kind = kind12
        module.declareDefinition(beanDefinition12, Options())
        val definition13: Function2<Scope, DefinitionParameters, IKnowledgePulseXMLParser> =
                knowledgePulseXmlParserLambda
        val instanceFactory13: DefinitionFactory = DefinitionFactory
        val kind13: Kind = Kind.Single
        // Registered under the interface type, so callers must ask for IKnowledgePulseXMLParser.
        // Asking for whatever class the lambda returns will not match. The same holds for
        // IServerLogDao, IMultimediaFileDao, IProgressController and IReminderManager below.
        val beanDefinition13: BeanDefinition<IKnowledgePulseXMLParser> =
                BeanDefinition(null, qualifier, IKnowledgePulseXMLParser::class)
        beanDefinition13.definition = definition13
        beanDefinition13.kind = kind13
        module.declareDefinition(beanDefinition13, Options())
        val definition14: Function2<Scope, DefinitionParameters, IServerLogDao> =
                serverLogDaoLambda
        val instanceFactory14: DefinitionFactory = DefinitionFactory
        val kind14: Kind = Kind.Single
        val beanDefinition14: BeanDefinition<IServerLogDao> =
                BeanDefinition(null, qualifier, IServerLogDao::class)
        beanDefinition14.definition = definition14
        beanDefinition14.kind = kind14
        module.declareDefinition(beanDefinition14, Options())
        val definition15: Function2<Scope, DefinitionParameters, IMultimediaFileDao> =
                multimediaFileDaoLambda
        val instanceFactory15: DefinitionFactory = DefinitionFactory
        val kind15: Kind = Kind.Single
        val beanDefinition15: BeanDefinition<IMultimediaFileDao> =
                BeanDefinition(null, qualifier, IMultimediaFileDao::class)
        beanDefinition15.definition = definition15
        beanDefinition15.kind = kind15
        module.declareDefinition(beanDefinition15, Options())
        val definition16: Function2<Scope, DefinitionParameters, DbHelper> = dbHelperLambda
        val instanceFactory16: DefinitionFactory = DefinitionFactory
        val kind16: Kind = Kind.Single
        val beanDefinition16: BeanDefinition<DbHelper> =
                BeanDefinition(null, qualifier, DbHelper::class)
        beanDefinition16.definition = definition16
        beanDefinition16.kind = kind16
        module.declareDefinition(beanDefinition16, Options())
        val definition17: Function2<Scope, DefinitionParameters, UserProfileDao> =
                userProfileDaoLambda
        val instanceFactory17: DefinitionFactory = DefinitionFactory
        val kind17: Kind = Kind.Single
        val beanDefinition17: BeanDefinition<UserProfileDao> =
                BeanDefinition(null, qualifier, UserProfileDao::class)
        beanDefinition17.definition = definition17
        beanDefinition17.kind = kind17
        module.declareDefinition(beanDefinition17, Options())
        val definition18: Function2<Scope, DefinitionParameters, LearningAlgorithm> =
                learningAlgorithmLambda
        val instanceFactory18: DefinitionFactory = DefinitionFactory
        val kind18: Kind = Kind.Single
        val beanDefinition18: BeanDefinition<LearningAlgorithm> =
                BeanDefinition(null, qualifier, LearningAlgorithm::class)
        beanDefinition18.definition = definition18
        beanDefinition18.kind = kind18
        module.declareDefinition(beanDefinition18, Options())
        val definition19: Function2<Scope, DefinitionParameters, IProgressController> =
                progressControllerLambda
        val instanceFactory19: DefinitionFactory = DefinitionFactory
        val kind19: Kind = Kind.Single
        val beanDefinition19: BeanDefinition<IProgressController> =
                BeanDefinition(null, qualifier, IProgressController::class)
        beanDefinition19.definition = definition19
        beanDefinition19.kind = kind19
        module.declareDefinition(beanDefinition19, Options())
        val definition20: Function2<Scope, DefinitionParameters, AssetManager> =
                assetManagerLambda
        val instanceFactory20: DefinitionFactory = DefinitionFactory
        val kind20: Kind = Kind.Single
        val beanDefinition20: BeanDefinition<AssetManager> =
                BeanDefinition(null, qualifier, AssetManager::class)
        beanDefinition20.definition = definition20
        beanDefinition20.kind = kind20
        module.declareDefinition(beanDefinition20, Options())
        // This is the only named definition. File is a general-purpose type, and the name keeps
        // this entry apart from any other File that might be declared. A lookup of File without
        // named("filesDir") will not resolve to it.
        val filesDirQualifier: Qualifier? = named("filesDir")
        val definition21: Function2<Scope, DefinitionParameters, File> = filesDirLambda
        val instanceFactory21: DefinitionFactory = DefinitionFactory
        val kind21: Kind = Kind.Single
        // The name goes in the second argument, the qualifier; the first, the scope name, stays
        // null as it does for every other entry.
        val beanDefinition21: BeanDefinition<File> =
                BeanDefinition(null, filesDirQualifier, File::class)
        beanDefinition21.definition = definition21
        beanDefinition21.kind = kind21
        module.declareDefinition(beanDefinition21, Options())
        val definition22: Function2<Scope, DefinitionParameters, SettingsManager> =
                settingsManagerLambda
        val instanceFactory22: DefinitionFactory = DefinitionFactory
        val kind22: Kind = Kind.Single
        val beanDefinition22: BeanDefinition<SettingsManager> =
                BeanDefinition(null, qualifier, SettingsManager::class)
        beanDefinition22.definition = definition22
        beanDefinition22.kind = kind22
        module.declareDefinition(beanDefinition22, Options())
        val definition23: Function2<Scope, DefinitionParameters, KnowledgeMatchManager> =
                knowledgeMatchManagerLambda
        val instanceFactory23: DefinitionFactory = DefinitionFactory
        val kind23: Kind = Kind.Single
        val beanDefinition23: BeanDefinition<KnowledgeMatchManager> =
                BeanDefinition(null, qualifier, KnowledgeMatchManager::class)
        beanDefinition23.definition = definition23
        beanDefinition23.kind = kind23
        module.declareDefinition(beanDefinition23, Options())
        val definition24: Function2<Scope, DefinitionParameters, UserProfileManager> =
                userProfileManagerLambda
        val instanceFactory24: DefinitionFactory = DefinitionFactory
        val kind24: Kind = Kind.Single
        val beanDefinition24: BeanDefinition<UserProfileManager> =
                BeanDefinition(null, qualifier, UserProfileManager::class)
        beanDefinition24.definition = definition24
        beanDefinition24.kind = kind24
        module.declareDefinition(beanDefinition24, Options())
        val definition25: Function2<Scope, DefinitionParameters, KFoxTracking> =
                kFoxTrackingLambda
        val instanceFactory25: DefinitionFactory = DefinitionFactory
        val kind25: Kind = Kind.Single
        val beanDefinition25: BeanDefinition<KFoxTracking> =
                BeanDefinition(null, qualifier, KFoxTracking::class)
        beanDefinition25.definition = definition25
        beanDefinition25.kind = kind25
        module.declareDefinition(beanDefinition25, Options())
        val definition26: Function2<Scope, DefinitionParameters, IReminderManager> =
                reminderManagerLambda
        val instanceFactory26: DefinitionFactory = DefinitionFactory
        val kind26: Kind = Kind.Single
        val beanDefinition26: BeanDefinition<IReminderManager> =
                BeanDefinition(null, qualifier, IReminderManager::class)
        beanDefinition26.definition = definition26
        beanDefinition26.kind = kind26
        module.declareDefinition(beanDefinition26, Options())
        val definition27: Function2<Scope, DefinitionParameters, CardLearnManager> =
                cardLearnManagerLambda
        val instanceFactory27: DefinitionFactory = DefinitionFactory
        val kind27: Kind = Kind.Single
        val beanDefinition27: BeanDefinition<CardLearnManager> =
                BeanDefinition(null, qualifier, CardLearnManager::class)
        beanDefinition27.definition = definition27
        beanDefinition27.kind = kind27
        module.declareDefinition(beanDefinition27, Options())
        val definition28: Function2<Scope, DefinitionParameters, KPCardService> = kpCardServiceLambda
        val instanceFactory28: DefinitionFactory = DefinitionFactory
        val kind28: Kind = Kind.Single
        val beanDefinition28: BeanDefinition<KPCardService> =
                BeanDefinition(null, qualifier, KPCardService::class)
        beanDefinition28.definition = definition28
        beanDefinition28.kind = kind28
        module.declareDefinition(beanDefinition28, Options())
        val definition29: Function2<Scope, DefinitionParameters, GlideDownloader> =
                glideDownloaderLambda
        val instanceFactory29: DefinitionFactory = DefinitionFactory
        val kind29: Kind = Kind.Single
        val beanDefinition29: BeanDefinition<GlideDownloader> =
                BeanDefinition(null, qualifier, GlideDownloader::class)
        beanDefinition29.definition = definition29
        beanDefinition29.kind = kind29
        module.declareDefinition(beanDefinition29, Options())
        val definition30: Function2<Scope, DefinitionParameters, SkinFileManager> =
                skinFileManagerLambda
        val instanceFactory30: DefinitionFactory = DefinitionFactory
        val kind30: Kind = Kind.Single
        val beanDefinition30: BeanDefinition<SkinFileManager> =
                BeanDefinition(null, qualifier, SkinFileManager::class)
        beanDefinition30.definition = definition30
        beanDefinition30.kind = kind30
        module.declareDefinition(beanDefinition30, Options())
        val definition31: Function2<Scope, DefinitionParameters, WebServiceHandler> =
                webServiceHandlerLambda
        val instanceFactory31: DefinitionFactory = DefinitionFactory
        val kind31: Kind = Kind.Single
        val beanDefinition31: BeanDefinition<WebServiceHandler> =
                BeanDefinition(null, qualifier, WebServiceHandler::class)
        beanDefinition31.definition = definition31
        beanDefinition31.kind = kind31
        module.declareDefinition(beanDefinition31, Options())
        val definition32: Function2<Scope, DefinitionParameters, KnowledgeMatchWebService> =
                knowledgeMatchWebServiceLambda
        val instanceFactory32: DefinitionFactory = DefinitionFactory
        val kind32: Kind = Kind.Single
        val beanDefinition32: BeanDefinition<KnowledgeMatchWebService> =
                BeanDefinition(null, qualifier, KnowledgeMatchWebService::class)
        beanDefinition32.definition = definition32
        beanDefinition32.kind = kind32
        module.declareDefinition(beanDefinition32, Options())
        val definition33: Function2<Scope, DefinitionParameters, ContextConstantsHelper> =
                contextConstantsHelperLambda
        val instanceFactory33: DefinitionFactory = DefinitionFactory
        val kind33: Kind = Kind.Single
        val beanDefinition33: BeanDefinition<ContextConstantsHelper> =
                BeanDefinition(null, qualifier, ContextConstantsHelper::class)
        beanDefinition33.definition = definition33
        beanDefinition33.kind = kind33
        module.declareDefinition(beanDefinition33, Options())
        val definition34: Function2<Scope, DefinitionParameters, ApiBuilder> = apiBuilderLambda
        val instanceFactory34: DefinitionFactory = DefinitionFactory
        val kind34: Kind = Kind.Single
        val beanDefinition34: BeanDefinition<ApiBuilder> =
                BeanDefinition(null, qualifier, ApiBuilder::class)
        beanDefinition34.definition = definition34
        beanDefinition34.kind = kind34
        module.declareDefinition(beanDefinition34, Options())
        val definition35: Function2<Scope, DefinitionParameters, GeneralApi> = generalApiLambda
        val instanceFactory35: DefinitionFactory = DefinitionFactory
        val kind35: Kind = Kind.Single
        val beanDefinition35: BeanDefinition<GeneralApi> =
                BeanDefinition(null, qualifier, GeneralApi::class)
        beanDefinition35.definition = definition35
        beanDefinition35.kind = kind35
        module.declareDefinition(beanDefinition35, Options())
        val definition36: Function2<Scope, DefinitionParameters, ServerInfoApi> = serverInfoApiLambda
        val instanceFactory36: DefinitionFactory = DefinitionFactory
        val kind36: Kind = Kind.Single
        val beanDefinition36: BeanDefinition<ServerInfoApi> =
                BeanDefinition(null, qualifier, ServerInfoApi::class)
        beanDefinition36.definition = definition36
        beanDefinition36.kind = kind36
        module.declareDefinition(beanDefinition36, Options())
        val definition37: Function2<Scope, DefinitionParameters, ClientSupportInfoApi> =
                clientSupportInfoApiLambda
        val instanceFactory37: DefinitionFactory = DefinitionFactory
        val kind37: Kind = Kind.Single
        val beanDefinition37: BeanDefinition<ClientSupportInfoApi> =
                BeanDefinition(null, qualifier, ClientSupportInfoApi::class)
        beanDefinition37.definition = definition37
        beanDefinition37.kind = kind37
        module.declareDefinition(beanDefinition37, Options())
        val definition38: Function2<Scope, DefinitionParameters, UserProfileApi> =
                userProfileApiLambda
        val instanceFactory38: DefinitionFactory = DefinitionFactory
        val kind38: Kind = Kind.Single
        val beanDefinition38: BeanDefinition<UserProfileApi> =
                BeanDefinition(null, qualifier, UserProfileApi::class)
        beanDefinition38.definition = definition38
        beanDefinition38.kind = kind38
        module.declareDefinition(beanDefinition38, Options())
        val definition39: Function2<Scope, DefinitionParameters, UserSessionApi> =
                userSessionApiLambda
        val instanceFactory39: DefinitionFactory = DefinitionFactory
        val kind39: Kind = Kind.Single
        val beanDefinition39: BeanDefinition<UserSessionApi> =
                BeanDefinition(null, qualifier, UserSessionApi::class)
        beanDefinition39.definition = definition39
        beanDefinition39.kind = kind39
        module.declareDefinition(beanDefinition39, Options())
        val definition40: Function2<Scope, DefinitionParameters, ClientSupportInfoRepository> =
                clientSupportInfoRepositoryLambda
        val instanceFactory40: DefinitionFactory = DefinitionFactory
        val kind40: Kind = Kind.Single
        val beanDefinition40: BeanDefinition<ClientSupportInfoRepository> =
                BeanDefinition(null, qualifier, ClientSupportInfoRepository::class)
        beanDefinition40.definition = definition40
        beanDefinition40.kind = kind40
        module.declareDefinition(beanDefinition40, Options())
        val definition41: Function2<Scope, DefinitionParameters, MultimediaRepository> =
                multimediaRepositoryLambda
        val instanceFactory41: DefinitionFactory = DefinitionFactory
        val kind41: Kind = Kind.Single
        val beanDefinition41: BeanDefinition<MultimediaRepository> =
                BeanDefinition(null, qualifier, MultimediaRepository::class)
        beanDefinition41.definition = definition41
        beanDefinition41.kind = kind41
        module.declareDefinition(beanDefinition41, Options())
        val definition42: Function2<Scope, DefinitionParameters, SkinRepository> =
                skinRepositoryLambda
        val instanceFactory42: DefinitionFactory = DefinitionFactory
        val kind42: Kind = Kind.Single
        val beanDefinition42: BeanDefinition<SkinRepository> =
                BeanDefinition(null, qualifier, SkinRepository::class)
        beanDefinition42.definition = definition42
        beanDefinition42.kind = kind42
        module.declareDefinition(beanDefinition42, Options())
        val definition43: Function2<Scope, DefinitionParameters, ServerInfoRepository> =
                serverInfoRepositoryLambda
        val instanceFactory43: DefinitionFactory = DefinitionFactory
        val kind43: Kind = Kind.Single
        val beanDefinition43: BeanDefinition<ServerInfoRepository> =
                BeanDefinition(null, qualifier, ServerInfoRepository::class)
        beanDefinition43.definition = definition43
        beanDefinition43.kind = kind43
        module.declareDefinition(beanDefinition43, Options())
        val definition44: Function2<Scope, DefinitionParameters, AuthTokenRepository> =
                authTokenRepositoryLambda
        val instanceFactory44: DefinitionFactory = DefinitionFactory
        val kind44: Kind = Kind.Single
        val beanDefinition44: BeanDefinition<AuthTokenRepository> =
                BeanDefinition(null, qualifier, AuthTokenRepository::class)
        beanDefinition44.definition = definition44
        beanDefinition44.kind = kind44
        module.declareDefinition(beanDefinition44, Options())
        val definition45: Function2<Scope, DefinitionParameters, UserProfileRepository> =
                userProfileRepositoryLambda
        val instanceFactory45: DefinitionFactory = DefinitionFactory
        val kind45: Kind = Kind.Single
        val beanDefinition45: BeanDefinition<UserProfileRepository> =
                BeanDefinition(null, qualifier, UserProfileRepository::class)
        beanDefinition45.definition = definition45
        beanDefinition45.kind = kind45
        module.declareDefinition(beanDefinition45, Options())
        val definition46: Function2<Scope, DefinitionParameters, TestRepository> =
                testRepositoryLambda
        val instanceFactory46: DefinitionFactory = DefinitionFactory
        val kind46: Kind = Kind.Single
        val beanDefinition46: BeanDefinition<TestRepository> =
                BeanDefinition(null, qualifier, TestRepository::class)
        beanDefinition46.definition = definition46
        beanDefinition46.kind = kind46
        module.declareDefinition(beanDefinition46, Options())
        val definition47: Function2<Scope, DefinitionParameters, LearningPlatformRepository> =
                learningPlatformRepositoryLambda
        val instanceFactory47: DefinitionFactory = DefinitionFactory
        val kind47: Kind = Kind.Single
        val beanDefinition47: BeanDefinition<LearningPlatformRepository> =
                BeanDefinition(null, qualifier, LearningPlatformRepository::class)
        beanDefinition47.definition = definition47
        beanDefinition47.kind = kind47
        module.declareDefinition(beanDefinition47, Options())
        val definition48: Function2<Scope, DefinitionParameters, KnowledgeMatchIntermediateRepository> =
                knowledgeMatchIntermediateRepositoryLambda
        val instanceFactory48: DefinitionFactory = DefinitionFactory
        val kind48: Kind = Kind.Single
        val beanDefinition48: BeanDefinition<KnowledgeMatchIntermediateRepository> =
                BeanDefinition(null, qualifier, KnowledgeMatchIntermediateRepository::class)
        beanDefinition48.definition = definition48
        beanDefinition48.kind = kind48
        module.declareDefinition(beanDefinition48, Options())
        val definition49: Function2<Scope, DefinitionParameters, CoursesRepository> =
                coursesRepositoryLambda
        val instanceFactory49: DefinitionFactory = DefinitionFactory
        val kind49: Kind = Kind.Single
        val beanDefinition49: BeanDefinition<CoursesRepository> =
                BeanDefinition(null, qualifier, CoursesRepository::class)
        beanDefinition49.definition = definition49
        beanDefinition49.kind = kind49
        module.declareDefinition(beanDefinition49, Options())
        val definition50: Function2<Scope, DefinitionParameters, ClientSupportUseCase> =
                clientSupportUseCaseLambda
        val instanceFactory50: DefinitionFactory = DefinitionFactory
        val kind50: Kind = Kind.Single
        val beanDefinition50: BeanDefinition<ClientSupportUseCase> =
                BeanDefinition(null, qualifier, ClientSupportUseCase::class)
        beanDefinition50.definition = definition50
        beanDefinition50.kind = kind50
        module.declareDefinition(beanDefinition50, Options())
        val definition51: Function2<Scope, DefinitionParameters, SendUnsentCardFeedbackUseCase> =
                sendUnsentCardFeedbackUseCaseLambda
        val instanceFactory51: DefinitionFactory = DefinitionFactory
        val kind51: Kind = Kind.Single
        val beanDefinition51: BeanDefinition<SendUnsentCardFeedbackUseCase> =
                BeanDefinition(null, qualifier, SendUnsentCardFeedbackUseCase::class)
        beanDefinition51.definition = definition51
        beanDefinition51.kind = kind51
        module.declareDefinition(beanDefinition51, Options())
        val definition52: Function2<Scope, DefinitionParameters, CourseUseCase> = courseUseCaseLambda
        val instanceFactory52: DefinitionFactory = DefinitionFactory
        val kind52: Kind = Kind.Single
        val beanDefinition52: BeanDefinition<CourseUseCase> =
                BeanDefinition(null, qualifier, CourseUseCase::class)
        beanDefinition52.definition = definition52
        beanDefinition52.kind = kind52
        module.declareDefinition(beanDefinition52, Options())
        val definition53: Function2<Scope, DefinitionParameters, InitAppUseCase> = initAppUseCaseLambda
        val instanceFactory53: DefinitionFactory = DefinitionFactory
        val kind53: Kind = Kind.Single
        val beanDefinition53: BeanDefinition<InitAppUseCase> =
                BeanDefinition(null, qualifier, InitAppUseCase::class)
        beanDefinition53.definition = definition53
        beanDefinition53.kind = kind53
        module.declareDefinition(beanDefinition53, Options())
        val definition54: Function2<Scope, DefinitionParameters, MultimediaUseCase> =
                multimediaUseCaseLambda
        val instanceFactory54: DefinitionFactory = DefinitionFactory
        val kind54: Kind = Kind.Single
        val beanDefinition54: BeanDefinition<MultimediaUseCase> =
                BeanDefinition(null, qualifier, MultimediaUseCase::class)
        beanDefinition54.definition = definition54
        beanDefinition54.kind = kind54
        module.declareDefinition(beanDefinition54, Options())
        val definition55: Function2<Scope, DefinitionParameters, OnboardingUseCase> =
                onboardingUseCaseLambda
        val instanceFactory55: DefinitionFactory = DefinitionFactory
        val kind55: Kind = Kind.Single
        val beanDefinition55: BeanDefinition<OnboardingUseCase> =
                BeanDefinition(null, qualifier, OnboardingUseCase::class)
        beanDefinition55.definition = definition55
        beanDefinition55.kind = kind55
        module.declareDefinition(beanDefinition55, Options())
        val definition56: Function2<Scope, DefinitionParameters, NeoMultimediaHelper> =
                neoMultimediaHelperLambda
        val instanceFactory56: DefinitionFactory = DefinitionFactory
        val kind56: Kind = Kind.Single
        val beanDefinition56: BeanDefinition<NeoMultimediaHelper> =
                BeanDefinition(null, qualifier, NeoMultimediaHelper::class)
        beanDefinition56.definition = definition56
        beanDefinition56.kind = kind56
        module.declareDefinition(beanDefinition56, Options())
        val definition57: Function2<Scope, DefinitionParameters, NeoMultimediaDisplayHelper> =
                neoMultimediaDisplayHelperLambda
        val instanceFactory57: DefinitionFactory = DefinitionFactory
        val kind57: Kind = Kind.Single
        val beanDefinition57: BeanDefinition<NeoMultimediaDisplayHelper> =
                BeanDefinition(null, qualifier, NeoMultimediaDisplayHelper::class)
        beanDefinition57.definition = definition57
        beanDefinition57.kind = kind57
        module.declareDefinition(beanDefinition57, Options())
        val definition58: Function2<Scope, DefinitionParameters, NeoCourseViewHelper> =
                neoCourseViewHelperLambda
        val instanceFactory58: DefinitionFactory = DefinitionFactory
        val kind58: Kind = Kind.Single
        val beanDefinition58: BeanDefinition<NeoCourseViewHelper> =
                BeanDefinition(null, qualifier, NeoCourseViewHelper::class)
        beanDefinition58.definition = definition58
        beanDefinition58.kind = kind58
        module.declareDefinition(beanDefinition58, Options())
        val definition59: Function2<Scope, DefinitionParameters, FirebaseHelper> =
                firebaseHelperLambda
        val instanceFactory59: DefinitionFactory = DefinitionFactory
        val kind59: Kind = Kind.Single
        val beanDefinition59: BeanDefinition<FirebaseHelper> =
                BeanDefinition(null, qualifier, FirebaseHelper::class)
        beanDefinition59.definition = definition59
        beanDefinition59.kind = kind59
        module.declareDefinition(beanDefinition59, Options())
        val definition60: Function2<Scope, DefinitionParameters, MyCoursesViewModel> =
                myCoursesViewModelLambda
        val instanceFactory60: DefinitionFactory = DefinitionFactory
        // Factory, not Single: every resolution runs the lambda again and returns a new view
        // model, with that lookup's parameters. Keeping one instance alive across configuration
        // changes is left to the view model store that requests it.
        val kind60: Kind = Kind.Factory
        val beanDefinition60: BeanDefinition<MyCoursesViewModel> =
                BeanDefinition(null, qualifier, MyCoursesViewModel::class)
        beanDefinition60.definition = definition60
        beanDefinition60.kind = kind60
        module.declareDefinition(beanDefinition60, Options())
        // Flags the definition as a view model for the koin-androidx view model support. It is
        // called after declareDefinition, and this works because the module keeps the same
        // BeanDefinition object, so the flag set here is visible when the module is loaded.
        beanDefinition60.setIsViewModel()
        val definition61: Function2<Scope, DefinitionParameters, CourseIntroViewModel> =
                courseIntroViewModelLambda
        val instanceFactory61: DefinitionFactory = DefinitionFactory
        val kind61: Kind = Kind.Factory
        val beanDefinition61: BeanDefinition<CourseIntroViewModel> =
                BeanDefinition(null, qualifier, CourseIntroViewModel::class)
        beanDefinition61.definition = definition61
        beanDefinition61.kind = kind61
        module.declareDefinition(beanDefinition61, Options())
        // Every view model block needs this call after its declaration, as above. A block that
        // omits it still declares a plain factory, but that factory is not flagged as a view
        // model.
        beanDefinition61.setIsViewModel()
        val definition62: Function2<Scope, DefinitionParameters, OnboardingViewModel> =
                onboardingViewModelLambda
        val instanceFactory62: DefinitionFactory = DefinitionFactory
        val kind62: Kind = Kind.Factory
        val beanDefinition62: BeanDefinition<OnboardingViewModel> =
                BeanDefinition(null, qualifier, OnboardingViewModel::class)
        beanDefinition62.definition = definition62
        beanDefinition62.kind = kind62
        module.declareDefinition(beanDefinition62, Options())
        beanDefinition62.setIsViewModel()
        val definition63: Function2<Scope, DefinitionParameters, AvailableCoursesModel> =
                availableCoursesModelLambda
        val instanceFactory63: DefinitionFactory = DefinitionFactory
        // Factory for the same reason as MyCoursesViewModel. It is flagged as a view model below,
        // like the other factories.
        val kind63: Kind = Kind.Factory
        val beanDefinition63: BeanDefinition<AvailableCoursesModel> =
                BeanDefinition(null, qualifier, AvailableCoursesModel::class)
        beanDefinition63.definition = definition63
        beanDefinition63.kind = kind63
        module.declareDefinition(beanDefinition63, Options())
        beanDefinition63.setIsViewModel()
        val definition64: Function2<Scope, DefinitionParameters, KfoxProfileModel> =
                kfoxProfileModelLambda
        val instanceFactory64: DefinitionFactory = DefinitionFactory
        val kind64: Kind = Kind.Factory
        val beanDefinition64: BeanDefinition<KfoxProfileModel> =
                BeanDefinition(null, qualifier, KfoxProfileModel::class)
        beanDefinition64.definition = definition64
        beanDefinition64.kind = kind64
        module.declareDefinition(beanDefinition64, Options())
        beanDefinition64.setIsViewModel()
    }
}
