package com.zendelix.wearcommunication.payloads

import java.io.Serializable

/**
 * Anything sent to or received from the watch, as bytes.
 */
interface IWearPayload : Serializable {
  fun getByteArray(): ByteArray?
}
