package at.sollaria.knowledgepulse.common

class Avatar {
    var id: Long = 0
    var name: String = ""
    var url: String? = null

    override fun toString() = "Avatar($id, $name)"
}
