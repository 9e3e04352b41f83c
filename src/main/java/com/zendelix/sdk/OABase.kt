package com.zendelix.sdk

import android.content.Context
import com.zendelix.sdk.api.coroutine.HttpClientHelper
import com.zendelix.sdk.api.util.UtilApi
import com.zendelix.sdk.modules.UtilModule
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

/**
 * The SDK's entry: its configuration, the scope its requests run in, and the modules.
 */
public abstract class OABase(context: Context, public val configuration: Configuration) : CoroutineScope {

    public val context: Context = context.applicationContext ?: context

    /** Parent of every request's job; [cancel] stops them all. */
    public val job: Job = SupervisorJob()

    public val workDispatcher: CoroutineDispatcher = Dispatchers.IO

    /** Listeners of asynchronous requests are called here. */
    public val responseDispatcher: CoroutineDispatcher = Dispatchers.Main

    override val coroutineContext: CoroutineContext get() = job + workDispatcher

    /** Where the HTTP client keeps its cache. */
    public val cacheDir: File get() = File(context.cacheDir, "oasdk_http")

    public fun util(): UtilModule = UtilApi(this, configuration)

    /** Cancels every request of this entry that is queued or running. */
    public fun cancel() {
        job.cancelChildren()
    }

    /** Empties the HTTP cache, e.g. after another user signed in. */
    public fun clearCache() {
        HttpClientHelper.getHttpClient(configuration, cacheDir).cache?.evictAll()
    }
}
