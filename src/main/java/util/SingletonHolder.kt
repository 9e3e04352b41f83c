package util

import android.content.Context

/**
 * Base for a companion object that keeps one instance per application, made by [creator] from the
 * argument of the first [getInstance] call of that application; later arguments are ignored. (An
 * app runs one application; tests start a new one each.)
 */
open class SingletonHolder<out T, in A>(private val creator: (A) -> T) {

    @Volatile
    private var instance: T? = null

    @Volatile
    private var application: Any? = null

    fun getInstance(arg: A): T {
        val owner = (arg as? Context)?.applicationContext ?: arg
        instance?.takeIf { application === owner }?.let { return it }
        return synchronized(this) {
            instance?.takeIf { application === owner } ?: creator(arg).also {
                instance = it
                application = owner
            }
        }
    }
}
