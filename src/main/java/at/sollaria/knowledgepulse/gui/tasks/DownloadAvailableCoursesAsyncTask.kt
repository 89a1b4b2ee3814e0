package at.sollaria.knowledgepulse.gui.tasks

/** Only type-checked as a task sender (NeoAvailableCoursesScreen.taskCompleted); courses come from AvailableCoursesModel. */
class DownloadAvailableCoursesAsyncTask
