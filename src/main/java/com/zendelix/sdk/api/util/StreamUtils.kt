package com.zendelix.sdk.api.util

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
}
