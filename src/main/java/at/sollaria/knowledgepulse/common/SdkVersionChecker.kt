/*
 * Checks the device API level: foregroundWorksAfterSDK23 is true from 24, minimum_23_M from 23 and
 * minimum_26_O from 26.
 */
package at.sollaria.knowledgepulse.common

import android.os.Build

object SdkVersionChecker {
    @JvmStatic
    fun foregroundWorksAfterSDK23(): Boolean = Build.VERSION.SDK_INT > Build.VERSION_CODES.M

    @JvmStatic
    fun minimum_23_M(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    @JvmStatic
    fun minimum_26_O(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
