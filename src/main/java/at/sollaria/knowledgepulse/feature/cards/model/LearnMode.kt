/*
 * Learning modes, with helpers that group browse/index and match/browse/index together.
 */
package at.sollaria.knowledgepulse.feature.cards.model

enum class LearnMode {
    LEARNING, TEST, MATCH, BROWSE, INDEX;

    val isBrowseOrIndex: Boolean get() = this == BROWSE || this == INDEX
    val isMatchBrowseOrIndex: Boolean get() = this == MATCH || isBrowseOrIndex
}
