// Stand-in for the Koin 2.0 API, written for this project (only the members the app calls).
package org.koin.android.ext.koin

import android.content.Context
import org.koin.core.KoinApplication
import org.koin.core.scope.Scope

fun KoinApplication.androidContext(androidContext: Context): KoinApplication = apply { koin.androidContext = androidContext }

fun Scope.androidContext(): Context = koin.androidContext ?: throw IllegalStateException("No Android context given to startKoin")
