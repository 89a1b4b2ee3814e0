/*
 * Enum of two icon keys with no further data attached.
 */
package at.sollaria.knowledgepulse.skinning.neo_drawables.models

enum class NeoIconKey { THUMB_MULTI_BIG, VOUCHER }
