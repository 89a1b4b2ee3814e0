/*
 * Receives a lesson's learning progress as a whole percentage.
 */
package at.sollaria.knowledgepulse.logic.interfaces

interface IProgressChangeListener {
    fun notifyProgressChanged(progressPercentage: Int)
}
