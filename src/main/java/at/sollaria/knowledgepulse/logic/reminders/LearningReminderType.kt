package at.sollaria.knowledgepulse.logic.reminders

/** What the coordinator shows; legacyValue is the stored form ("0" default, "1" off). */
enum class LearningReminderType(val legacyValue: String) {
    learning("0"), off("1"), inbox("2");

    companion object {
        @JvmStatic
        fun getFromLegacyFormat(value: String?): LearningReminderType = values().firstOrNull { it.legacyValue == value } ?: learning

        @JvmStatic
        fun getLegacyFormatValue(type: LearningReminderType): String = type.legacyValue
    }
}
