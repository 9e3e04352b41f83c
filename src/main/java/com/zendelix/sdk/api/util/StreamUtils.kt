package com.zendelix.sdk.api.util

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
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

    /** Writes everything left in [input] to [file] (replacing it, making its folder) and closes [input]. */
    @JvmStatic
    fun writeStreamToFile(input: InputStream, file: File) {
        file.parentFile?.mkdirs()
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
    }

    /** A stream of the content behind [uri], or null if there is none or it cannot be opened. */
    @JvmStatic
    fun getStreamFromUri(context: Context, uri: Uri?): InputStream? = if (uri == null) null else try {
        context.contentResolver.openInputStream(uri)
    } catch (e: Exception) {
        null
    }

    /** The bitmap as a PNG stream; [recycle] frees the bitmap afterwards. */
    @JvmStatic
    fun bitmapAsInputStream(bitmap: Bitmap, recycle: Boolean): InputStream {
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes)
        if (recycle) bitmap.recycle()
        return ByteArrayInputStream(bytes.toByteArray())
    }
}
