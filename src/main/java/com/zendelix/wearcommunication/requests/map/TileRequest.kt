/*
 * Defines a request under "/tile_request" that sends a tile's map style and x, y and z coordinates
 * as JSON, then wraps the reply bytes in a bitmap payload. The details object is itself the
 * outgoing payload and can also be rebuilt from bytes. In both directions Jackson is limited to
 * @JsonProperty members.
 */
package com.zendelix.wearcommunication.requests.map

import androidx.annotation.Keep
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.fasterxml.jackson.module.kotlin.readValue
import com.zendelix.wearcommunication.WearRequest
import com.zendelix.wearcommunication.payloads.BitmapPayload
import com.zendelix.wearcommunication.payloads.IWearPayload

class TileRequest(details: TileDetails) : WearRequest<BitmapPayload>(TILE_REQUEST, details) {

  @Keep
  @JsonIgnoreProperties(ignoreUnknown = true)
  class TileDetails() : IWearPayload {

    val load_scale : Int = 1

    /**
     * The z argument is stored in step, which is written and read under the JSON key "z".
     */
    constructor(mapStyle: String, x: Int, y: Int, z: Int) : this() {
      this.mapStyle = mapStyle
      this.x = x
      this.y = y
      step = z
    }

    @JsonProperty("mapStyle")
    var mapStyle: String? = null

    @JsonProperty("x")
    var x: Int? = null

    @JsonProperty("y")
    var y: Int? = null

    @JsonProperty("z")
    var step: Int? = null

    /**
     * For TileDetails("s", 3, 5, 10) the JSON holds mapStyle "s", x 3, y 5 and z 10. Conversion
     * errors are thrown, not caught.
     */
    @JsonIgnore
    override fun getByteArray(): ByteArray =
      ObjectMapper()
        .apply {
          disable(
            MapperFeature.AUTO_DETECT_CREATORS,
            MapperFeature.AUTO_DETECT_FIELDS,
            MapperFeature.AUTO_DETECT_GETTERS,
            MapperFeature.AUTO_DETECT_IS_GETTERS
          )
        }
        .run { writeValueAsBytes(this@TileDetails) }

    companion object {
      private const val serialVersionUID = 6856379603886136889L
      /**
       * Throws on malformed JSON. Keys other than the annotated ones are ignored.
       */
      fun fromBytes(bytes: ByteArray): TileDetails =
        ObjectMapper()
          .apply {
            registerModule(KotlinModule())
            disable(
              MapperFeature.AUTO_DETECT_CREATORS,
              MapperFeature.AUTO_DETECT_FIELDS,
              MapperFeature.AUTO_DETECT_GETTERS,
              MapperFeature.AUTO_DETECT_IS_GETTERS
            )
          }
          .readValue<TileDetails>(bytes)
    }

    /**
     * With a style this reads "s 3 5 10". Without one it reads "no map 3 5 10", and unset
     * coordinates print as null.
     */
    override fun toString(): String {
      return if (mapStyle != null) {
        "$mapStyle $x $y $step"
      } else {
        "no map $x $y $step"
      }
    }
  }

  /**
   * Bytes are passed on even when null, so this always returns a payload and never null.
   */
  override fun createResponse(byteArray: ByteArray?) = BitmapPayload(byteArray)

  companion object {
    const val TILE_REQUEST = "/tile_request"
  }
}
