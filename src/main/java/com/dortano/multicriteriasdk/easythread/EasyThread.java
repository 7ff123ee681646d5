/*
 * Runs tasks on a ScheduledThreadPoolExecutor whose threads all get the priority chosen in
 * Builder. setName and setDelay store per-task settings in fields that execute reads and then
 * resets, so the calls must come in order: setters first, then execute. A task executed without
 * setters runs at once under its thread's current name.
 */
package com.dortano.multicriteriasdk.easythread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A fixed pool of threads. The name and delay set before execute apply to that one task: its
 * thread takes the name while the task runs, and the task starts after the delay.
 */
public class EasyThread {
    private final ScheduledExecutorService executor;
    private String name;
    private long delay;
    private TimeUnit unit = TimeUnit.MILLISECONDS;

    private EasyThread(int size, int priority) {
        executor = new ScheduledThreadPoolExecutor(size, runnable -> {
            Thread thread = new Thread(runnable);
            thread.setPriority(priority);
            return thread;
        });
    }

    public EasyThread setName(String name) {
        this.name = name;
        return this;
    }

    public EasyThread setDelay(long delay, TimeUnit unit) {
        this.delay = delay;
        this.unit = unit;
        return this;
    }

    public void execute(Runnable task) {
        // Captured now because name is cleared below, before the task runs.
        final String taskName = name;
        executor.schedule(() -> {
            if (taskName != null) {
                // The name is not restored after the task ends. For example, after
                // setName("scan").execute(a) and then execute(b), b may run on a reused thread
                // still called scan.
                Thread.currentThread().setName(taskName);
            }
            task.run();
        }, delay, unit);
        name = null;
        // unit is not reset, but with a delay of 0 it has no effect.
        delay = 0;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public static class Builder {
        private final int size;
        private int priority = Thread.NORM_PRIORITY;

        private Builder(int size) {
            this.size = size;
        }

        public static Builder createFixed(int size) {
            return new Builder(size);
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public EasyThread build() {
            return new EasyThread(size, priority);
        }
    }
}
