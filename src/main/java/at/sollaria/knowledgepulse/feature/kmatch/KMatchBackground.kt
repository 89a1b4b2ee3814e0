package at.sollaria.knowledgepulse.feature.kmatch

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/** Runs the blocking [job] off the main thread and hands its result, or its error, to the main thread. */
internal fun <T : Any> CompositeDisposable.background(job: () -> T, failed: (Throwable) -> Unit, done: (T) -> Unit) {
    add(
        Single.fromCallable { job() }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ done(it) }, { Timber.w(it); failed(it) })
    )
}
