/*
 * Builds the TestScreen activity and reads each child of its flexbox as an ImageView. It checks
 * that there are ten icons, that each has a drawable, and that the first four are plain drawables
 * while the last six are LayerDrawables.
 */
package at.sollaria.knowledgepulse.feature.debug

import android.graphics.drawable.LayerDrawable
import android.widget.ImageView
import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.feature.debug.TestScreen
import com.google.android.flexbox.FlexboxLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class TestScreenTest : AppTest() {
    @Test
    fun showsTheVoucherAndSuccessIconsInEveryColorType() {
        // After setup() the activity goes through one more pause and resume before its views are
        // read.
        val screen = Robolectric.buildActivity(TestScreen::class.java).setup().pause().resume().get()
        val icons = screen.findViewById<FlexboxLayout>(R.id.flexbox)
        val drawables = (0 until icons.childCount).map { (icons.getChildAt(it) as ImageView).drawable }
        assertEquals(10, drawables.size)
        assertTrue(drawables.none { it == null })
        assertEquals(listOf(false, false, false, false, true, true, true, true, true, true), drawables.map { it is LayerDrawable })
    }
}
