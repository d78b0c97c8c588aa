package ru.solvanor.beeline_wallet.activities.identification.ml;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps an executor so that after shutdown() no queued or newly submitted task starts; a task
 * already running is not interrupted.
 */
public class ScopedExecutor implements Executor {
    /** 
     * Used to ensure that newly scheduled workloads don't start executing
     * on the underlying executor once the executor is shutdown.
     */
    private final AtomicBoolean shutdown = new AtomicBoolean();

    private final Executor executor;

    public ScopedExecutor(@NonNull Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(@NonNull Runnable runnable) {
        if (shutdown.get()) {
            return;
        }

        executor.execute(() -> {
            // Checked again on the worker side because a task may have been queued before
            // shutdown() and only reach the executor afterwards.
            if (shutdown.get()) {
                return;
            }

            runnable.run();
        });
    }

    /** Marks this executor as shutdown, preventing newly scheduled tasks from starting. */
    public void shutdown() {
        shutdown.set(true);
    }
}
