/*
 * Runs each submitted task at once on the calling thread.
 */
package app.futures

import java.util.concurrent.Executor

enum class DirectExecutor : Executor {
    INSTANCE;

    override fun execute(command: Runnable) {
        command.run()
    }
    override fun toString(): String = "DirectExecutor"
}
