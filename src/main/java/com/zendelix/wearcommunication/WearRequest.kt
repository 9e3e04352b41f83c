package com.zendelix.wearcommunication

import com.zendelix.wearcommunication.payloads.IWearPayload

/**
 * A message to the watch: a path names the request, the payload's bytes are its body, and
 * [createResponse] turns the watch's reply bytes into the answer.
 */
abstract class WearRequest<T>(val path: String, val payload: IWearPayload) {

  abstract fun createResponse(byteArray: ByteArray?): T?
}
