package at.sollaria.knowledgepulse.business.helper

import io.reactivex.Single
import java.io.File

interface GlideDownloader {
    /** Downloads the image at [url] into Glide's cache and returns the file. */
    fun downloadFile(url: String): Single<File>
}
