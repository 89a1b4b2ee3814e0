/*
 * Downloads course intro media one by one through MultimediaRepository and reports progress as an
 * Observable.
 */
package at.sollaria.knowledgepulse.business.usecase

import at.sollaria.knowledgepulse.business.repository.MultimediaRepository
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.gui.tasks.DownloadInfo
import io.reactivex.Observable
import timber.log.Timber

class MultimediaUseCase(private val multimediaRepository: MultimediaRepository) : KFoxUseCase() {

    /** Downloads the intro media of the courses; emits the progress after each file, the last one finished. */
    fun downloadIntroductionMediaOfCourses(courses: MutableList<Course?>): Observable<DownloadInfo> = Observable.create { emitter ->
        val ids = courses.mapNotNull { it?.introMultimediaId }.distinct()
        var problematic = 0
        if (ids.isEmpty()) emitter.onNext(DownloadInfo(0, 0, 0))
        // A failure is counted, not fatal: three ids with the second failing emit (1,3,0),
        // (2,3,1), (3,3,1); no ids emit a single (0,0,0).
        ids.forEachIndexed { index, id ->
            if (tryGet { multimediaRepository.downloadMultimedia(id).blockingGet() } == null) {
                Timber.w("Could not download multimedia $id")
                problematic++
            }
            emitter.onNext(DownloadInfo(index + 1, ids.size, problematic))
        }
        emitter.onComplete()
    }
}
