// Stand-in for the Spigot API type of the same name: only what CytaTro calls.
// A class here: it keeps the tasks and runs the due ones on each tick the server makes.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private final class Task implements BukkitTask {
        private final int id;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private volatile boolean cancelled;

        private Task(int id, Runnable runnable, long delay, long period) {
            this.id = id; this.runnable = runnable; this.period = period;
            this.nextRun = currentTick + Math.max(1, delay);
        }

        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelled = true; }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(task, delay, -1L); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(task, delay, Math.max(1L, period));
    }

    /** Runs at once on its own thread. */
    public synchronized BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task t = new Task(nextId++, task, 0L, -1L);
        Thread thread = new Thread(task, "Stand-in async task #" + t.id);
        thread.setDaemon(true);
        thread.start();
        return t;
    }

    private synchronized BukkitTask schedule(Runnable task, long delay, long period) {
        Task t = new Task(nextId++, task, delay, period);
        tasks.add(t);
        if (task instanceof BukkitRunnable runnable) runnable.setTask(t);
        return t;
    }

    /** One server tick: every task that is due runs, in the order it was scheduled. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            currentTick++;
            tasks.removeIf(t -> t.cancelled);
            for (Task t : tasks) if (t.nextRun <= currentTick) due.add(t);
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            if (t.period > 0) t.nextRun += t.period; else t.cancelled = true;
            t.runnable.run();
        }
    }

    public synchronized void cancelTasks() { tasks.forEach(BukkitTask::cancel); tasks.clear(); }
}
