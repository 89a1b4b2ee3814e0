package at.sollaria.knowledgepulse.gui.interfaces

import android.content.Intent

interface ActivityResultObservable {
    interface ActivityResultListener {
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }
}
