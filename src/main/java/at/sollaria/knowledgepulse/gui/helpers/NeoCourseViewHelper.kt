package at.sollaria.knowledgepulse.gui.helpers

import android.content.Context
import android.graphics.drawable.Drawable
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.common.Course
import at.sollaria.knowledgepulse.common.Multimedia
import at.sollaria.knowledgepulse.feature.multimedia.NeoMultimediaHelper
import org.koin.java.KoinJavaComponent

/** Course image, one-line course summary and the course's introduction media. */
class NeoCourseViewHelper(private val context: Context) {

    fun loadCourseImage(course: Course): Drawable? =
        KoinJavaComponent.get(NeoMultimediaHelper::class.java).loadImageDrawable(getIntroMultimedia(course))

    /** e.g. "English · 3 lessons · 4.99" or "Deutsch · Free". */
    fun createShortInfoText(course: Course): CharSequence {
        val res = context.resources
        val languageId = res.getIdentifier(course.language ?: "", "string", context.packageName)
        val parts = mutableListOf(if (languageId != 0) res.getString(languageId) else course.language ?: "")
        course.lessons?.let { parts.add(res.getString(R.string.course_lesson_count, it.size)) }
        parts.add(if (course.price > 0) String.format("%.2f", course.price) else res.getString(R.string.course_free))
        return parts.filter { it.isNotEmpty() }.joinToString(" · ")
    }

    companion object {
        fun getIntroMultimedia(course: Course?): Multimedia? =
            course?.introMultimediaId?.let { KoinJavaComponent.get(NeoMultimediaHelper::class.java).findById(it) }
    }
}
