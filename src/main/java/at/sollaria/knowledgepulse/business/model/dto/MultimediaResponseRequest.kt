/*
 * Pairs an image description with its base64 data.
 */
package at.sollaria.knowledgepulse.business.model.dto

import at.sollaria.knowledgepulse.common.KPImage

data class MultimediaResponseRequest(val image: KPImage, val base64: String)
