package at.sollaria.knowledgepulse.helpers

/** A duration as a value with a unit. */
class Interval(val value: Int, val unit: IntervalUnit) {

    enum class IntervalUnit(val millis: Long) { MINUTES(60_000L), HOURS(3_600_000L) }

    val millis: Long
        get() = value * unit.millis

    fun getValueIn(unit: IntervalUnit): Double = millis.toDouble() / unit.millis
}
