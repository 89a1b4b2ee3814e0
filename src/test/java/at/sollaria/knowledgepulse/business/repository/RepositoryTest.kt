package at.sollaria.knowledgepulse.business.repository

import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.business.api.ApiBuilder
import at.sollaria.knowledgepulse.business.api.CourseApi
import at.sollaria.knowledgepulse.business.api.UserProfileApi
import at.sollaria.knowledgepulse.business.persistence.dao.CardDao
import at.sollaria.knowledgepulse.business.persistence.dao.CourseDao
import at.sollaria.knowledgepulse.business.persistence.dao.LessonDao
import at.sollaria.knowledgepulse.common.PrivateUserProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RepositoryTest : AppTest() {
    /**
     * Port 1 on loopback stands for an unreachable server once it is set as the active URL.
     */
    private val offline = "http://127.0.0.1:1"
    private fun courses() = get(CoursesRepository::class.java)
    private fun ids(repo: CoursesRepository, refresh: Boolean) = repo.getSubscribedCourses(refresh).blockingGet().map { it.id }.sorted()

    @Test
    fun profileCacheExpiresAndFallsBackToStoredProfile() {
        login()
        val repo = get(UserProfileRepository::class.java)
        get(UserProfileApi::class.java).updateMyUserProfile(PrivateUserProfile().apply { nickName = "Neo" }, true).blockingGet()
        assertEquals("Demo", repo.myUserProfile.blockingGet().nickName)
        Thread.sleep(DefaultUserProfileRepository.VAR_REFRESH_DELAY + 100)
        assertEquals("Neo", repo.myUserProfile.blockingGet().nickName)
        settings.activeServerUrl = offline
        // Offline after the delay, the repository answers with the profile it stored.
        Thread.sleep(DefaultUserProfileRepository.VAR_REFRESH_DELAY + 100)
        assertEquals("Neo", repo.myUserProfile.blockingGet().nickName)
    }

    @Test
    fun coursesRefreshAndOfflineFallback() {
        login()
        val repo = courses()
        assertEquals(listOf(1L), ids(repo, true))
        get(ApiBuilder::class.java).buildApi(CourseApi::class.java).subscribeCourse(4).blockingAwait()
        // Without refresh, the cached list stays as it was before the subscription.
        assertEquals(listOf(1L), ids(repo, false))
        assertEquals(listOf(1L, 4L), ids(repo, true))
        // A snapshot of lesson ids and card counts, compared later against the restarted
        // repository.
        val lessons = repo.getCourseData(1).blockingGet().lessons.map { it.id to it.cards.size }
        settings.activeServerUrl = offline
        // The refresh fails offline and falls back to the stored list.
        assertEquals(listOf(1L, 4L), ids(repo, true))
        // as after a restart: only the stored data answers
        val restarted = DefaultCoursesRepository(get(ApiBuilder::class.java), get(CourseDao::class.java),
            get(LessonDao::class.java), get(CardDao::class.java), settings)
        assertEquals(listOf(1L, 4L), ids(restarted, false))
        assertEquals(lessons, restarted.getCourseData(1).blockingGet().lessons.map { it.id to it.cards.size })
    }

    @Test
    fun testCompletionFromStoredAnswers() {
        login()
        val lesson = courses().getCourseData(1).blockingGet().lessons.first { it.id == 102L }
        val repo = get(TestRepository::class.java)
        // The lesson's first three cards, in order.
        val (mcss, fillIn, mcms) = lesson.cards
        repeat(2) { repo.storeAnswer(mcss, mcss.answers.filter { it.correct }).blockingGet() }
        repo.storeFillInAnswer(fillIn, false).blockingGet()
        repo.storeAnswer(mcms, mcms.answers.filter { it.correct }.take(1)).blockingGet()
        // Only the first card counts as complete: answering it twice does not count twice, and the
        // wrong fill-in and the partial multiple choice do not count, so 1 of 3 gives 33.
        assertEquals(33, repo.getTestCompletion(lesson).blockingGet())
        repo.storeFillInAnswer(fillIn, true).blockingGet()
        // 2 of 3 gives 66: the percentage is cut off, not rounded.
        assertEquals(66, repo.getTestCompletion(lesson).blockingGet())
        repo.deleteAllStoredAnswers().blockingAwait()
        assertEquals(0, repo.getTestCompletion(lesson).blockingGet())
    }

    @Test
    fun storedCredentialsMigrateToAToken() {
        settings.userName = "demo"
        settings.password = "demo1234"
        val repo = get(AuthTokenRepository::class.java)
        // The stored name and password are exchanged for a token once; the password is then
        // blanked, and a second call reports no migration.
        assertTrue(repo.migrateCredentialsIfNecessary().blockingGet().didMigrate)
        assertEquals("", settings.password)
        assertEquals(1L, get(UserProfileApi::class.java).getCurrentUserId().blockingGet())
        assertFalse(repo.migrateCredentialsIfNecessary().blockingGet().didMigrate)
    }
}
