package at.sollaria.knowledgepulse

/** The feature scope of the active server (SettingsManager.getActiveFeatureSet). */
enum class FeatureSet { LEARNING_AND_KMATCH, LEARNING_ONLY, KMATCH_ONLY }
