package at.sollaria.knowledgepulse.logic.reminders

import at.sollaria.knowledgepulse.helpers.Interval
import java.util.Date

data class LearningReminderSettings(
    override val type: LearningReminderType,
    override val from: Date,
    override val to: Date,
    override val interval: Interval
) : ILearningReminderSettings
