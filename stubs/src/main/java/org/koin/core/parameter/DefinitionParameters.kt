// Stand-in for the Koin 2.0 API, written for this project (only the members the app calls).
package org.koin.core.parameter

class DefinitionParameters
