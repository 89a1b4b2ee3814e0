/*
 * Tracking event recorded under the name profile_change_name.
 */
package at.sollaria.knowledgepulse.feature.analytics

class EventProfileChangeName : TrackingEvent("profile_change_name")
