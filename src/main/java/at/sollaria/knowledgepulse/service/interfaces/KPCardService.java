/*
 * Contract for querying the active card, lesson and course, looking up cards by id, stopping a
 * running test and registering progress listeners.
 */
package at.sollaria.knowledgepulse.service.interfaces;

import at.sollaria.knowledgepulse.common.ActiveCourseWithData;
import at.sollaria.knowledgepulse.common.Card;
import at.sollaria.knowledgepulse.common.Lesson;
import at.sollaria.knowledgepulse.logic.interfaces.IProgressChangeListener;

/** The card-learning service used outside the learning screens; implemented by CardLearnManager. */
public interface KPCardService {
    Card getActiveCard();

    ActiveCourseWithData getActiveCourseData();

    Lesson getActiveLesson();

    boolean isTestActive();

    void stopTest(boolean timeOut);

    Card getCardById(Long cardId);

    Card getActiveOrNextCard();

    Card reloadGetActiveOrNextCard();

    boolean hasUncompletedLesson();

    /**
     * Listeners receive progress as a whole percentage through IProgressChangeListener.
     */
    void addProgressChangeListener(IProgressChangeListener listener);

    void removeProgressChangeListener(IProgressChangeListener listener);
}
