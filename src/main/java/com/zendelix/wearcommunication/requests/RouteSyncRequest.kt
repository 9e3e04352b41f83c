/*
 * Defines a wearable request that sends the current route-change counter under the "/routesync"
 * path and decodes the reply into a route payload. The reply payload holds an optional GeoJSON
 * feature collection and a counter, and Jackson turns it to and from JSON bytes. On reading,
 * auto-detection is off, so only @JsonProperty members are read. Both conversions return null
 * instead of throwing when JSON processing fails.
 */
package com.zendelix.wearcommunication.requests

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.readValue
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection
import com.zendelix.wearcommunication.WearRequest
import com.zendelix.wearcommunication.payloads.IWearPayload
import com.zendelix.wearcommunication.payloads.StringPayload
import java.io.IOException

@Keep
class RouteSyncRequest(routeChangedCounter: Int) : WearRequest<RouteSyncRequest.RouteSyncPayload>(SYNC_REQUEST, StringPayload("$routeChangedCounter")) {

  @Keep
  @JsonIgnoreProperties(ignoreUnknown = true)
  class RouteSyncPayload() : IWearPayload {

    @JsonProperty("route")
    var route: GeoJsonFeatureCollection? = null

    @JsonProperty("routeChangedCounter")
    var routeChangedCounter: Int = 0

    constructor(route: GeoJsonFeatureCollection?, routeChangedCounter: Int) : this() {
      this.route = route
      this.routeChangedCounter = routeChangedCounter
    }

    @JsonIgnore
    override fun getByteArray(): ByteArray? {
      return try {
        ObjectMapper().writeValueAsBytes(this)
      } catch (e: JsonProcessingException) {
        e.printStackTrace()
        null
      }
    }

    companion object {
      // Returns null when the bytes cannot be parsed.
      @JsonIgnore
      fun fromBytes(bytes: ByteArray): RouteSyncPayload? {
        // The Kotlin module is registered for Kotlin classes, and auto-detection is switched off
        // so only annotated properties are bound.
        val mapper = ObjectMapper()
          .apply {
            registerModule(KotlinModule())
            disable(
              MapperFeature.AUTO_DETECT_CREATORS,
              MapperFeature.AUTO_DETECT_FIELDS,
              MapperFeature.AUTO_DETECT_GETTERS,
              MapperFeature.AUTO_DETECT_IS_GETTERS
            )
          }
        return try {
          mapper.readValue<RouteSyncPayload>(bytes)
        } catch (e: IOException) {
          null
        }
      }
    }
  }

  /**
   * Null bytes give null without any parsing, and unreadable bytes also give null through
   * fromBytes.
   */
  override fun createResponse(byteArray: ByteArray?): RouteSyncPayload? {
    return byteArray?.let { RouteSyncPayload.fromBytes(byteArray) }
  }

  companion object {
    const val SYNC_REQUEST = "/routesync"
  }
}
