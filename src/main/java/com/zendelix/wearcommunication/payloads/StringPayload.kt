package com.zendelix.wearcommunication.payloads

/**
 * A text payload, sent as UTF-8 bytes.
 */
class StringPayload(private val bytes: ByteArray) : IWearPayload {

  constructor(text: String) : this(text.toByteArray(Charsets.UTF_8))

  override fun getByteArray(): ByteArray = bytes

  override fun toString(): String = String(bytes, Charsets.UTF_8)
}
