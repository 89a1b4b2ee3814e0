package at.sollaria.knowledgepulse.business.model.dto

data class ClientSupportInfo(val supported: Boolean = true, val message: String? = null)
