package at.sollaria.knowledgepulse.feature.courses_my

import androidx.lifecycle.ViewModel

/** Registered in Koin; no member is used by any screen. */
class CourseIntroViewModel : ViewModel()
