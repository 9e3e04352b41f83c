package com.zendelix.sdk.api.util

import android.content.Context
import android.net.Uri
import java.io.InputStream
import java.io.OutputStream

/**
 * Stream helpers of the SDK.
 */
object StreamUtils {

    /**
     * Copies everything left in [input] to [output]; neither stream is closed.
     */
    @JvmStatic
    fun copyStream(input: InputStream, output: OutputStream) {
        input.copyTo(output)
    }

    /**
     * The whole content behind [uri], or null if it cannot be read.
     */
    @JvmStatic
    fun getBytesFromUri(context: Context, uri: Uri): ByteArray? = try {
        context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
    } catch (e: Exception) {
        null
    }
}
