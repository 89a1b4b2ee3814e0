package at.sollaria.knowledgepulse.business.helper

import android.content.Context
import com.bumptech.glide.Glide
import io.reactivex.Single
import java.io.File

class DefaultGlideDownloader(private val context: Context) : GlideDownloader {
    override fun downloadFile(url: String): Single<File> =
        Single.fromCallable { Glide.with(context.applicationContext).downloadOnly().load(url).submit().get() }
}
