/*
 * Implements GlideDownloader, which declares no members, so there is nothing to override.
 */
package at.sollaria.knowledgepulse.business.helper

import android.content.Context

class DefaultGlideDownloader(context: Context) : GlideDownloader
