package at.sollaria.knowledgepulse.helpers

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import java.io.File

/** Provider for camera images; Instance is set once the system creates it (manifest entry). */
class CameraImageContentProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        Instance = this
        return true
    }

    fun initCameraImagesFolder(): File = File(context!!.filesDir, CAMERA_IMAGES_FOLDER).apply { mkdirs() }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    companion object {
        const val CAMERA_IMAGES_FOLDER = "camera_images"
        @JvmStatic
        var Instance: CameraImageContentProvider? = null
    }
}
