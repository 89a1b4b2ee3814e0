/*
 * Immutable pair of a course and a nullable id.
 */
package at.sollaria.knowledgepulse.common

data class ActiveCourseWithData(val id: Long?, val course: Course)
