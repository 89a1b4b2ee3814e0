package at.sollaria.knowledgepulse.common

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.io.Serializable

@Entity(tableName = "multimedia")
class Multimedia : Serializable {
    enum class Type { PICTURE, AUDIO, VIDEO }

    @PrimaryKey
    var id: Long = 0
    /** the name of a [Type] */
    var type: String = Type.PICTURE.name
    var baseName: String = ""
    var fileExtension: String = ""
    /** video only: e.g. "file" (a downloaded file) or a streaming provider */
    var provider: String? = null
    var url: String? = null

    val mediaType: Type
        get() = Type.valueOf(type)

    override fun toString() = "Multimedia($id, $type, $baseName.$fileExtension)"
}
