/*
 * Shared base for the app's fragments; it adds nothing to Fragment.
 */
package at.sollaria.parents

import androidx.fragment.app.Fragment

open class BaseFoxFragment : Fragment()
