// Stand-in for the Koin 2.0 API, written for this project (only the members the app calls).
package org.koin.dsl

import org.koin.core.module.Module

fun module(moduleDeclaration: Module.() -> Unit): Module = Module().apply(moduleDeclaration)
