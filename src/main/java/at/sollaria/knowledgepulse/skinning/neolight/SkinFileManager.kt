package at.sollaria.knowledgepulse.skinning.neolight

/**
 * Keeps the deployed skin of the active server: skin.properties (colors, strings) and the images
 * named by [ImageKey.fileName].
 */
interface SkinFileManager {
    /** Replaces the active server's skin by these files (name -> content) and returns it. */
    fun deploySkin(files: Map<String, ByteArray>): ManagedNeoSkin

    /** Deploys the skin bundled in assets under skins/<name>; null when there is none. */
    fun deployAssetSkin(name: String): ManagedNeoSkin?

    /** The skin deployed for the active server, or null. */
    fun activeSkin(): ManagedNeoSkin?
}
