package com.zendelix.sdk.utils

import android.content.Context
import android.os.StatFs

/** The device's free storage for the app's data. */
public object MemoryHelper {

    private const val LOW_STORAGE_BYTES = 500L * 1024 * 1024

    /** Less free space than the system's own low-storage mark: a tenth of the storage, at most 500 MB. */
    @JvmStatic
    public fun isLowStorage(context: Context): Boolean {
        val stat = StatFs(context.filesDir.path)
        return stat.availableBytes < minOf(stat.totalBytes / 10, LOW_STORAGE_BYTES)
    }
}
