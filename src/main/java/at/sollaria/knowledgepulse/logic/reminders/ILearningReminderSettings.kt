package at.sollaria.knowledgepulse.logic.reminders

import at.sollaria.knowledgepulse.helpers.Interval
import java.util.Date

/** Reminder type, daily window (hours of from/to) and interval. */
interface ILearningReminderSettings {
    val type: LearningReminderType
    val from: Date
    val to: Date
    val interval: Interval
}
