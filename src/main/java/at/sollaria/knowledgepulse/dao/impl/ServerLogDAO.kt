/*
 * Implements IServerLogDao, which declares no members, and keeps a Context.
 */
package at.sollaria.knowledgepulse.dao.impl

import android.content.Context
import at.sollaria.knowledgepulse.dao.interfaces.IServerLogDao

@Suppress("unused")
class ServerLogDAO(private val context: Context) : IServerLogDao
