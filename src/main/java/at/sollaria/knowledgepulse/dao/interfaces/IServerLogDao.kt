/*
 * Declares no members; ServerLogDAO implements it.
 */
package at.sollaria.knowledgepulse.dao.interfaces

interface IServerLogDao
