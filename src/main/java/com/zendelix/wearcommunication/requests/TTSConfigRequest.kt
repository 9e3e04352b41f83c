/*
 * Defines a request under the "/tts_config_request" path that sends a caller-supplied string
 * payload and wraps any reply bytes in a string payload, or gives null when none arrive.
 */
package com.zendelix.wearcommunication.requests

import com.zendelix.wearcommunication.WearRequest
import com.zendelix.wearcommunication.payloads.StringPayload

class TTSConfigRequest(payload: StringPayload) : WearRequest<StringPayload>(TTS_CONFIG_REQUEST, payload) {

  override fun createResponse(byteArray: ByteArray?): StringPayload? {
    return byteArray?.let { StringPayload(byteArray) }
  }

  companion object {
    const val TTS_CONFIG_REQUEST = "/tts_config_request"
  }
}
