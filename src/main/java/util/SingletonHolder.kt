package util

/**
 * Base for a companion object that keeps one instance, made by [creator] from the argument of the
 * first [getInstance] call; later arguments are ignored.
 */
open class SingletonHolder<out T, in A>(private val creator: (A) -> T) {

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T = instance ?: synchronized(this) {
        instance ?: creator(arg).also { instance = it }
    }
}
