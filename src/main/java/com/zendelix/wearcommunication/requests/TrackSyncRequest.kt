/*
 * Defines a request under "/tracksync" that sends the last sync timestamp as text and decodes the
 * reply into a list of track points. Jackson turns the list and its points to and from JSON.
 * Auto-detection is disabled, so only @JsonProperty members take part. Neither conversion catches
 * errors, so malformed reply bytes surface as a Jackson exception thrown out of createResponse.
 */
package com.zendelix.wearcommunication.requests

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.readValue
import com.zendelix.wearcommunication.WearRequest
import com.zendelix.wearcommunication.payloads.IWearPayload
import com.zendelix.wearcommunication.payloads.StringPayload

/**
 * The timestamp is sent as decimal text, so 1000 becomes "1000".
 */
class TrackSyncRequest(lastSyncTimestamp: Long) : WearRequest<TrackSyncRequest.TrackSyncPayload>(SYNC_REQUEST, StringPayload("$lastSyncTimestamp")) {

  @Keep
  @JsonIgnoreProperties(ignoreUnknown = true)
  class TrackSyncPayload() : IWearPayload {

    @JsonProperty("points")
    var points: List<TrackSyncPointPayload>? = null

    constructor(points: List<TrackSyncPointPayload>) : this() {
      this.points = points
    }

    /**
     * Writes only the "points" key. Each point contributes its alt, segmentStart, lat, lon and
     * timestamp values.
     */
    override fun getByteArray(): ByteArray {
      return ObjectMapper()
        .apply {
          disable(
            MapperFeature.AUTO_DETECT_CREATORS,
            MapperFeature.AUTO_DETECT_FIELDS,
            MapperFeature.AUTO_DETECT_GETTERS,
            MapperFeature.AUTO_DETECT_IS_GETTERS
          )
        }
        .run {
          writeValueAsBytes(this@TrackSyncPayload)
        }
    }

    companion object {
      private const val serialVersionUID: Long = 1L
      /**
       * Throws on malformed or mismatched JSON instead of returning null. Unknown keys are skipped
       * because of the class annotation.
       */
      fun fromBytes(bytes: ByteArray): TrackSyncPayload {
        return ObjectMapper()
          .apply {
            registerModule(KotlinModule())
            disable(
              MapperFeature.AUTO_DETECT_CREATORS,
              MapperFeature.AUTO_DETECT_FIELDS,
              MapperFeature.AUTO_DETECT_GETTERS,
              MapperFeature.AUTO_DETECT_IS_GETTERS
            )
          }
          .readValue<TrackSyncPayload>(bytes)
      }
    }
  }

  @JsonIgnoreProperties(ignoreUnknown = true)
  class TrackSyncPointPayload() {
    @JvmField
    @JsonProperty("alt")
    var alt: Double? = null

    @JvmField
    @JsonProperty("segmentStart")
    var segmentStart: Boolean = false

    @JvmField
    @JsonProperty("lat")
    var lat: Double? = null

    @JvmField
    @JsonProperty("lon")
    var lon: Double? = null

    @JvmField
    @JsonProperty("timestamp")
    var timestamp: Long? = null

    /**
     * Builds a point that carries only a time and no position.
     */
    constructor(timestamp: Long) : this() {
      this.timestamp = timestamp
    }

    /**
     * Builds a positioned point. Altitude stays null and segmentStart stays false.
     */
    constructor(lat: Double, lon: Double, timestamp: Long) : this() {
      this.lat = lat
      this.lon = lon
      this.timestamp = timestamp
    }
  }

  override fun createResponse(byteArray: ByteArray?): TrackSyncPayload? {
    return byteArray?.let { TrackSyncPayload.fromBytes(it) }
  }

  companion object {
    const val SYNC_REQUEST = "/tracksync"
  }
}
