// Stand-in for Minecraft's ReentrantThreadExecutor (class_4093): a task queue its owner runs on its
// own thread (the server at the start of each tick).
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class class_4093<R extends Runnable> implements Executor {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks, and those they queue. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
