/*
 * A marker interface that declares no members.
 */
package at.sollaria.knowledgepulse.business.helper

interface GlideDownloader
