// Stand-in for the Koin 2.0 API, written for this project (only the members the app calls).
package org.koin.core.qualifier

interface Qualifier

data class StringQualifier(val value: String) : Qualifier

fun named(name: String): Qualifier = StringQualifier(name)
