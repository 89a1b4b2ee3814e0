package at.sollaria.knowledgepulse.logic.interfaces;

import java.util.Date;

import at.sollaria.knowledgepulse.business.model.domain.ServerInfo;

/** App-wide state: active course and lesson, test flag, match-list update time, reminder settings, server info. */
public interface KnowledgePulseAppManager {
    Long getActiveCourseId();

    void setActiveCourseId(Long courseId);

    Long getActiveLessonId();

    void setActiveLessonId(Long lessonId);

    boolean isTestRunning();

    void setTestRunning(boolean testRunning);

    long getLastTimeOfMatchListUpdate();

    void setLastTimeOfMatchListUpdate(long time);

    Date getLearningReminderFrom();

    void setLearningReminderFrom(Date from);

    Date getLearningReminderTo();

    void setLearningReminderTo(Date to);

    /** Legacy format: "0" default, "1" off. */
    String getLearningReminderType();

    void setLearningReminderType(String type);

    /** Whole hours as text, never null. */
    String getLearningReminderInterval();

    void setLearningReminderInterval(String interval);

    ServerInfo getServerInfo();

    void performLogout();
}
