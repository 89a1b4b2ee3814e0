/*
 * Shows one multimedia image full screen and lets the user zoom it with a pinch. The image comes
 * from a serialized Multimedia extra or is looked up by id. Each scale step multiplies into scale
 * and is applied to both axes.
 */
package at.sollaria.knowledgepulse.gui

import android.os.Bundle
import android.view.ScaleGestureDetector
import android.widget.ImageView
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.common.Multimedia
import at.sollaria.knowledgepulse.feature.multimedia.NeoMultimediaHelper
import at.sollaria.parents.FoxHeadlessActivity
import org.koin.java.KoinJavaComponent

/** Full-screen picture of MULTIMEDIA_OBJECT (or MULTIMEDIA_ID), zoomed by pinching. */
class NeoImageZoomScreen : FoxHeadlessActivity() {
    /**
     * Current zoom factor, kept between 1 and 5.
     */
    private var scale = 1f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_neo_image_zoom)
        val image: ImageView = findViewById(R.id.zoomImage)
        // Name used to match this view in a shared element transition.
        image.transitionName = "transitionMultimediaImage"
        val helper = KoinJavaComponent.get(NeoMultimediaHelper::class.java)
        val multimedia = intent.getSerializableExtra("MULTIMEDIA_OBJECT") as? Multimedia
            ?: helper.findById(intent.extras?.get("MULTIMEDIA_ID") as? Long)
        image.setImageDrawable(helper.loadImageDrawable(multimedia))
        val detector = ScaleGestureDetector(this, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // Example: at 4 a factor of 1.5 gives 6, which is clamped to 5; shrinking below 1
                // stays at 1.
                scale = (scale * detector.scaleFactor).coerceIn(1f, 5f)
                image.scaleX = scale
                image.scaleY = scale
                return true
            }
        })
        // The detector's answer becomes the touch listener's result.
        image.setOnTouchListener { _, event -> detector.onTouchEvent(event) }
    }
}
