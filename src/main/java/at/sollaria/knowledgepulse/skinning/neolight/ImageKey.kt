/*
 * Names the image files that a deployed skin may provide.
 */
package at.sollaria.knowledgepulse.skinning.neolight

enum class ImageKey(val fileName: String) {
    IMG_APP_ICON("app_icon.png"),
    IMG_LAUNCH_BANNER("launch_banner.png"),
    IMG_COCKPIT_BANNER("cockpit_banner.png")
}
