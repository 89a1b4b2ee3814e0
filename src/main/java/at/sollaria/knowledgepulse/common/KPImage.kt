/*
 * Holds an image's id, file name and URL, each nullable.
 */
package at.sollaria.knowledgepulse.common

class KPImage {
    var id: Long? = null
    var fileName: String? = null
    var url: String? = null

    override fun toString() = "KPImage($id, $fileName, $url)"
}
