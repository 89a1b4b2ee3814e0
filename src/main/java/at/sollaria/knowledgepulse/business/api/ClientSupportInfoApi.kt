/*
 * Declares an empty Retrofit interface, so a service built from it offers no calls.
 */
package at.sollaria.knowledgepulse.business.api

interface ClientSupportInfoApi
