package com.zendelix.wearcommunication.payloads

/**
 * An image payload: the encoded image bytes as the watch sent them, or null when it sent none.
 */
class BitmapPayload(private val bytes: ByteArray?) : IWearPayload {

  override fun getByteArray(): ByteArray? = bytes
}
