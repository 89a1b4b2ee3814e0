package at.sollaria.knowledgepulse.gui.tasks

interface TaskObserver {
    fun taskCompleted(sender: Any, result: Any)
    fun updateProgress(done: Int, total: Int)
}
