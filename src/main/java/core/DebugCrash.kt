package core

/** The developer settings' crash test: ends the app with an exception on purpose. */
object DebugCrash {

    @JvmStatic
    fun crash(): Nothing = throw RuntimeException("Debug crash requested in the developer settings")
}
