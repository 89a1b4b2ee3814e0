/*
 * Multiple selection keeps the parent's toggle, so each answer switches independently.
 */
package at.sollaria.knowledgepulse.feature.cards.card_state

import at.sollaria.knowledgepulse.common.Card

class MCMSCardState(state: StatePhase, card: Card) : MCCardState(state, card)
