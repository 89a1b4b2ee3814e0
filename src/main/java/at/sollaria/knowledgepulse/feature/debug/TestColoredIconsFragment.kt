/*
 * Debug screen content that draws a fixed set of colored icon variants into a flexbox so their
 * tinting can be compared side by side. The layout is inflated in onCreateView, and onViewCreated
 * captures the host activity, the application and the flexbox. onResume then rebuilds the whole
 * grid each time it runs, passing every sample through addToFlexbox, which turns the icon into a
 * drawable and wraps it in a new ImageView. onResume also stores two icons in the icon cache held
 * by the NeoSkinningHelper singleton, so that shared cache is written whenever this screen
 * resumes.
 */
package at.sollaria.knowledgepulse.feature.debug

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import at.sollaria.knowledgepulse.KnowledgePulseApplication
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.skinning.neo_drawables.models.NeoColoredIcon
import at.sollaria.knowledgepulse.skinning.neo_drawables.models.NeoIconColorType
import at.sollaria.knowledgepulse.skinning.neo_drawables.models.NeoIconKey
import at.sollaria.knowledgepulse.skinning.neo_drawables.models.NeoMultiColoredIcon
import at.sollaria.knowledgepulse.skinning.neo_drawables.models.NeoSingleColoredIcon
import at.sollaria.knowledgepulse.skinning.neolight.NeoSkinningHelper
import at.sollaria.parents.BaseFoxFragment
import com.google.android.flexbox.FlexboxLayout

class TestColoredIconsFragment : BaseFoxFragment() {

    /**
     * Set in onViewCreated; the non-null assertions in onResume and addToFlexbox rely on that
     * having run first.
     */
    private var flexbox: FlexboxLayout? = null
    private var screen: TestScreen? = null
    private lateinit var app: KnowledgePulseApplication

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_neo_test_colored_icons, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the fragment is hosted by any activity other than TestScreen; a null
        // activity gives null here, but the next line's assertion would then throw.
        screen = activity as TestScreen?
        app = activity!!.application as KnowledgePulseApplication
        flexbox = view.findViewById(R.id.flexbox)
    }

    override fun onResume() {
        super.onResume()
        // Cleared first because onResume runs on every return to the screen; without this the grid
        // would grow by ten more icons each time.
        flexbox!!.removeAllViews()

        val iconCache = NeoSkinningHelper.getInstance().iconCache

        val cIcon1 = NeoMultiColoredIcon(
            NeoIconColorType.PRIMARY, R.drawable.ic_wc_success, R.drawable.ic_wc_success_ground
        )
        val cIcon2 = NeoSingleColoredIcon(NeoIconColorType.SECONDARY, R.drawable.ic_wc_voucher)

        // These two go into the shared cache under fixed keys and are not added to the grid.
        iconCache.put(NeoIconKey.THUMB_MULTI_BIG, cIcon1)
        iconCache.put(NeoIconKey.VOUCHER, cIcon2)

        // The single-color samples use the same voucher drawable with each of four color types,
        // added in this order.
        val cIcon3 = NeoSingleColoredIcon(NeoIconColorType.PRIMARY, R.drawable.ic_wc_voucher)
        val cIcon4 = NeoSingleColoredIcon(NeoIconColorType.SECONDARY, R.drawable.ic_wc_voucher)
        val cIcon5 = NeoSingleColoredIcon(NeoIconColorType.BLACK, R.drawable.ic_wc_voucher)
        val cIcon6 = NeoSingleColoredIcon(NeoIconColorType.WHITE, R.drawable.ic_wc_voucher)

        addToFlexbox(cIcon3)
        addToFlexbox(cIcon4)
        addToFlexbox(cIcon5)
        addToFlexbox(cIcon6)

        // The two-layer success icon is shown with six color types, including ON_PRIMARY and
        // ON_SECONDARY, which the single-color samples do not use.
        val cIcon7 = NeoMultiColoredIcon(
            NeoIconColorType.PRIMARY, R.drawable.ic_wc_success, R.drawable.ic_wc_success_ground
        )
        val cIcon8 = NeoMultiColoredIcon(
            NeoIconColorType.ON_PRIMARY, R.drawable.ic_wc_success, R.drawable.ic_wc_success_ground
        )
        val cIcon9 = NeoMultiColoredIcon(
            NeoIconColorType.SECONDARY, R.drawable.ic_wc_success, R.drawable.ic_wc_success_ground
        )
        val cIcon10 = NeoMultiColoredIcon(
            NeoIconColorType.ON_SECONDARY, R.drawable.ic_wc_success, R.drawable.ic_wc_success_ground
        )

        val cIcon11 = NeoMultiColoredIcon(
            NeoIconColorType.BLACK, R.drawable.ic_wc_success, R.drawable.ic_wc_success_ground
        )
        val cIcon12 = NeoMultiColoredIcon(
            NeoIconColorType.WHITE, R.drawable.ic_wc_success, R.drawable.ic_wc_success_ground
        )

        addToFlexbox(cIcon7)
        addToFlexbox(cIcon8)
        addToFlexbox(cIcon9)
        addToFlexbox(cIcon10)
        addToFlexbox(cIcon11)
        addToFlexbox(cIcon12)
    }


    private fun addToFlexbox(coloredIcon: NeoColoredIcon) {
        // Needs an attached context; it is called only from onResume, where the fragment has one.
        val unknownDrawable = coloredIcon.getDrawable(context!!)

        val testImageView = ImageView(context)

        // tooltipText exists from API 26 (O) on; there the icon's toString text appears as a
        // tooltip, while older devices show the icon without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            testImageView.tooltipText = coloredIcon.toString()
        }

        testImageView.setImageDrawable(unknownDrawable)
        flexbox!!.addView(testImageView)
    }
}
