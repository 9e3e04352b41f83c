package com.zendelix.sdk.logging

import android.content.Context
import com.zendelix.sdk.utils.TimestampUtils
import java.io.File
import java.util.function.Supplier

/**
 * Appends log lines to a file in the app's files directory (logs/[logFileName]) while
 * [setLogEnabled]'s supplier says so.
 */
public class FileLogger @JvmOverloads constructor(
    context: Context,
    public val logFileName: String,
    private val confidential: Boolean = false,
) : Logger {
    private val file = File(File(context.filesDir, LOG_DIR).apply { mkdirs() }, logFileName)
    private var logEnabled: Supplier<Boolean> = Supplier { true }

    public fun setLogEnabled(enabled: Supplier<Boolean>) {
        logEnabled = enabled
    }

    /** Whether lines are written now. */
    public fun isLogEnabled(): Boolean = logEnabled.get()

    override fun d(tag: String, message: String): Unit = write("D", tag, message)

    override fun e(tag: String, message: String): Unit = write("E", tag, message)

    override fun isConfidentialLogger(): Boolean = confidential

    @Synchronized
    private fun write(level: String, tag: String, message: String) {
        if (logEnabled.get()) {
            file.appendText("${TimestampUtils.iso8601Timestamp(System.currentTimeMillis())} $level/$tag: $message\n")
        }
    }

    public companion object {
        private const val LOG_DIR = "logs"

        /** The folder of the app's log files. */
        @JvmStatic
        public fun getLogFolder(context: Context): File = File(context.filesDir, LOG_DIR)

        /** The log file of that name, or null while nothing has been logged to it. */
        @JvmStatic
        public fun getLogFile(context: Context, logFileName: String): File? =
            File(File(context.filesDir, LOG_DIR), logFileName).takeIf { it.isFile }
    }
}
