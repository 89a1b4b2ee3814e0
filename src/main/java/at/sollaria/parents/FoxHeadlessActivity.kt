package at.sollaria.parents

/** Activity without toolbar; subclasses set their own layout. */
open class FoxHeadlessActivity : BaseFoxActivity()
