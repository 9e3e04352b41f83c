package app.annotation

/**
 * Marks a factory or member that other screens and the deep-link router call by its name, so
 * that it keeps its name and signature.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.CLASS)
annotation class Exposed
