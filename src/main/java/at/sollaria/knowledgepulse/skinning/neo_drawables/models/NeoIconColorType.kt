/*
 * Color roles a tinted icon can take from the current skin.
 */
package at.sollaria.knowledgepulse.skinning.neo_drawables.models

enum class NeoIconColorType { PRIMARY, SECONDARY, ON_PRIMARY, ON_SECONDARY, BLACK, WHITE }
