/*
 * Contract for getting and setting the learning reminder settings, and for updating or resetting
 * the scheduled reminders from a given set of settings.
 */
package at.sollaria.knowledgepulse.logic.interfaces;

import at.sollaria.knowledgepulse.logic.reminders.ILearningReminderSettings;

public interface IReminderManager {
    ILearningReminderSettings getLearningReminderSettings();

    void setLearningReminderSettings(ILearningReminderSettings settings);

    void updateReminders(ILearningReminderSettings settings);

    void resetReminders(ILearningReminderSettings settings);

    void updateKMatchJob();
}
