package app.extensions

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.ChainedRequest
import com.zendelix.sdk.transform

/**
 * Chains a request built by [generator] from the result of this request and returns both
 * results as a pair.
 */
fun <T, V> BaseRequest<T>.chain(generator: (T) -> BaseRequest<V>): BaseRequest<Pair<T,V>> {
  val sourceRequest = this
  return object: ChainedRequest<T, Pair<T, V>>(sourceRequest) {
    override fun with(o: T): BaseRequest<Pair<T, V>> {
      // Pairs the source result o with the chained result, so callers get both values and not only
      // the second.
      return generator(o).transform { it -> Pair(o, it) }
    }
  }
}
