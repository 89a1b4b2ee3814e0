/*
 * Contract for recording an answered card: updating the local recall boxes and progress, reporting
 * the answer to the server and notifying progress listeners.
 */
package at.sollaria.knowledgepulse.logic.interfaces

import at.sollaria.knowledgepulse.common.Card
import at.sollaria.knowledgepulse.common.Lesson
import at.sollaria.knowledgepulse.common.Progress

interface IProgressController {
    fun addProgressChangeListener(listener: IProgressChangeListener)
    fun removeProgressChangeListener(listener: IProgressChangeListener?)
    /**
     * Passes the given progress on to the registered listeners.
     */
    fun notifyLessonProgress(lesson: Lesson?, progress: Progress)
    fun updateLocalProgress(isInfoCard: Boolean, isCorrect: Boolean, lesson: Lesson?, card: Card)
    fun sendCardDoneToServer(isInfoCard: Boolean, isCorrect: Boolean, lesson: Lesson?, card: Card)
}
