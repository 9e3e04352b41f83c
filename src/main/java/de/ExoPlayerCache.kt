package de

import android.content.Context
import android.net.Uri
import g8.a0_2
import g8.k_2
import g8.l_2
import g8.n0_2
import g8.p_2
import g8.u_2
import h8.t_2
import t6.c_2
import java.io.File

object ExoPlayerCache {

  var cache: t_2? = null
  var databaseProvider: c_2? = null
  var cacheEvictor: h8.r_2? = null

  /**
   * The first caller creates the instance and later callers get that same one. The application
   * context is used so that no Activity is held.
   */
  fun getCache(context: Context): t_2 {
    cache?.let { return it }
    // 100L * 1024 * 1024 evaluates to 104,857,600; the L keeps the multiplication in Long.
    cacheEvictor = h8.r_2(100L * 1024 * 1024)
    databaseProvider = c_2(context.applicationContext)
    // The directory is created before the constructor receives it.
    cache = t_2(File(context.externalCacheDir, "exoplayer").apply {
      mkdirs()
    }, cacheEvictor!!, databaseProvider!!)
    return cache!!
  }

  class CacheDataSourceFactory(val context: Context,
                               val fragmentSize: Long,
                               val upstreamFactory: h8.c_2.b_2):
      l_2.a_2 {

    class CacheDataSourceWrapper(private val cacheDataSource: h8.c_2): l_2 {
      override fun close() {
        cacheDataSource.close()
      }

      override fun getUri(): Uri? {
        return cacheDataSource.uri
      }

      override fun n(dataSpec: p_2): Long {
        // Clear flag bit 2 of the data spec before delegating
        return cacheDataSource.n(dataSpec.a().b(dataSpec.j and 2.inv()).a())
      }

      override fun b(target: ByteArray, offset: Int, length: Int): Int {
        return cacheDataSource.b(target, offset, length)
      }

      override fun d(): Map<String, List<String>> {
        return k_2.a(this)
      }

      override fun g(transferListener: n0_2) {
        return cacheDataSource.g(transferListener)
      }
    }

    val httpDataSourceFactory = u_2.b_2()

    /**
     * Each call returns a new wrapper, but all wrappers share the one instance from getCache.
     */
    override fun a(): l_2 {
      return CacheDataSourceWrapper(
          h8.c_2(getCache(context),
              httpDataSourceFactory.a(),
              a0_2(),
              h8.b_2(getCache(context), fragmentSize),
              3,
              upstreamFactory
          )
      )
    }
  }
}
