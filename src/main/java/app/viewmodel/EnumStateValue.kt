package app.viewmodel

class EnumStateValue<S : Enum<*>, out T> private constructor(
    val state: S,
    val value: T,
    val text: String?,
) {
    /**
     * value and text default to null; the resulting type is EnumStateValue<S, T?>.
     */
    companion object Factory {
        operator fun <S : Enum<*>, T> invoke(state: S, value: T? = null, text: String? = null) =
            EnumStateValue(state, value, text)
    }
}
