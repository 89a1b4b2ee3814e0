package at.sollaria.knowledgepulse.gui.interfaces

import at.sollaria.knowledgepulse.common.Course

/** Gives fragments the course their activity is bound to (null when none). */
interface CourseHolder {
    fun getCourse(): Course?
}
