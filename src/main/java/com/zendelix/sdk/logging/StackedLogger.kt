package com.zendelix.sdk.logging

/**
 * Hands each line to every logger it holds; with none, lines are dropped.
 */
public class StackedLogger(vararg loggers: Logger) : Logger {
    public val loggers: List<Logger> = loggers.toList()

    override fun d(tag: String, message: String): Unit = loggers.forEach { it.d(tag, message) }

    override fun e(tag: String, message: String): Unit = loggers.forEach { it.e(tag, message) }
}
