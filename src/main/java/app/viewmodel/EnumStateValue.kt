package app.viewmodel

class EnumStateValue<S : Enum<*>, out T> private constructor(
    val state: S,
    val value: T?,
    val text: String?,
) {
    /**
     * value and text default to null; T is the type the caller expects, so a state without a
     * value still fits an EnumStateValue<S, T>.
     */
    companion object Factory {
        operator fun <S : Enum<*>, T> invoke(state: S, value: T? = null, text: String? = null) =
            EnumStateValue<S, T>(state, value, text)
    }
}
