/*
 * Keeps one shared disk cache for media and a DataSource.Factory whose sources read through it.
 * getCache builds the cache, its least-recently-used evictor and its database provider on the
 * first call, then returns the same instance. CacheDataSourceFactory calls getCache for every
 * source it creates, so all of them share that cache. Each source pairs a new HTTP upstream with
 * file reads and a CacheDataSink, and is wrapped so the request flags can be changed before
 * opening.
 */
package de

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

object ExoPlayerCache {

  /**
   * Null until the first getCache call, which also sets the evictor and provider fields that
   * belong to this cache.
   */
  var cache: SimpleCache? = null
  var databaseProvider: StandaloneDatabaseProvider? = null
  var cacheEvictor: LeastRecentlyUsedCacheEvictor? = null

  /**
   * Synchronized on the object so that two concurrent first calls cannot each build a SimpleCache
   * over the same folder.
   */
  @Synchronized
  fun getCache(context: Context): SimpleCache {
    cache?.let { return it }
    // Caps the cache at 100 × 1024 × 1024 = 104,857,600 bytes and drops the least recently used
    // content beyond that.
    cacheEvictor = LeastRecentlyUsedCacheEvictor(100L * 1024 * 1024)
    databaseProvider = StandaloneDatabaseProvider(context.applicationContext)
    cache = SimpleCache(File(context.externalCacheDir, "exoplayer").apply {
      mkdirs()
    }, cacheEvictor!!, databaseProvider!!)
    return cache!!
  }

  class CacheDataSourceFactory(val context: Context,
                               val fragmentSize: Long,
                               val upstreamFactory: CacheDataSource.EventListener):
      DataSource.Factory {

    class CacheDataSourceWrapper(private val cacheDataSource: CacheDataSource): DataSource {
      override fun close() {
        cacheDataSource.close()
      }

      override fun getUri(): Uri? {
        return cacheDataSource.uri
      }

      /**
       * Masking with 2.inv() leaves every other flag unchanged, for example flags 3 become 1 and
       * flags 4 stay 4.
       */
      override fun open(dataSpec: DataSpec): Long {
        // Clear flag bit 2 of the data spec before delegating
        return cacheDataSource.open(dataSpec.buildUpon().setFlags(dataSpec.flags and 2.inv()).build())
      }

      override fun read(target: ByteArray, offset: Int, length: Int): Int {
        return cacheDataSource.read(target, offset, length)
      }

      override fun getResponseHeaders(): Map<String, List<String>> {
        return super.getResponseHeaders()
      }

      override fun addTransferListener(transferListener: TransferListener) {
        return cacheDataSource.addTransferListener(transferListener)
      }
    }

    /**
     * Shared by every source this factory creates; each createDataSource call takes a new HTTP
     * source from it.
     */
    val httpDataSourceFactory = DefaultHttpDataSource.Factory()

    override fun createDataSource(): DataSource {
      return CacheDataSourceWrapper(
          CacheDataSource(getCache(context),
              httpDataSourceFactory.createDataSource(),
              FileDataSource(),
              CacheDataSink(getCache(context), fragmentSize),
              3,
              upstreamFactory
          )
      )
    }
  }
}
