package com.ad.media;

import com.ad.media.playback.util.TaskScheduler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Fixed pool of workers sharing a deque of ready tasks and a list of timed retries.
 */
class TaskExecutor implements TaskQueue {
  private static final String TAG = TaskExecutor.class.toString();

  final BlockingDeque<RetryableTask> queue;
  private final TaskScheduler timer;
  private final int threadCount;
  private final List<Worker> workers;
  private final List<RetryableTask> waitingTasks;

  TaskExecutor(int threadCount, TaskScheduler timer) {
    this.workers = Collections.synchronizedList(new ArrayList<TaskExecutor.Worker>());
    this.queue = new LinkedBlockingDeque<RetryableTask>();
    this.waitingTasks = Collections.synchronizedList(new ArrayList<RetryableTask>());
    this.threadCount = threadCount;
    this.timer = timer;
  }

  /**
   * Sleeps only once all workers are registered, waiting on the calling thread's own lock. A
   * timeout of 0 waits until wake() or an interrupt. A wake() that came since the last sleep ends
   * it at once, so one that falls between the caller's look at the queue and this wait is not lost.
   */
  private void sleepWorker(int sleepTimeMs) throws InterruptedException {
    if (workers.size() != threadCount) {
      return;
    }

    for (Worker w : workers) {
      if (w.thread == Thread.currentThread()) {

        synchronized (w.lock) {

          if (!w.woken) {
            w.lock.wait(sleepTimeMs);
          }
          w.woken = false;
        }
      }
    }
  }

  @Override
  public final void start() {
    for (int i = 0; i < threadCount; i++) {
      Object lock = new Object();

      Runnable workerLoop = new SafeTask() {
        @Override
        final void execute() {
          try {
            while (true) {

              long currentTime = System.currentTimeMillis();

              List<RetryableTask> fireAsap = new ArrayList<RetryableTask>();
              // Due retries move to the ready queue and are removed from the waiting list.
              synchronized (waitingTasks) {
                for (RetryableTask task : waitingTasks) {
                  if (task.runAtMs <= currentTime) {
                    enqueue(task);
                    fireAsap.add(task);
                  }
                }
                waitingTasks.removeAll(fireAsap);
              }

              if (queue.isEmpty()) {
                // this thread is about to sleep.
                // we can only wake up when:
                // - this executor gets woken up, or
                // - there is a timed task that should be executed, or
                // - this thread gets interrupted.

                // timer task可以排程之後再 wake this worker
                RetryableTask firstWaiting = null;
                synchronized (waitingTasks) {
                  if (!waitingTasks.isEmpty()) {
                    firstWaiting = waitingTasks.get(0);
                  }
                }
                if(firstWaiting != null) {
                  // Sleeps until the first listed task is due. For example, due at 10500 with now
                  // at 10000, it waits 500 ms.
                  long whenMs = firstWaiting.runAtMs; // this is absolute time
                  sleepWorker((int)(whenMs - currentTime));
                } else {
                  sleepWorker(0);
                }

              } else {

                RetryableTask task = queue.poll();
                if (task == null) {
                  continue;
                } else {
                  task.run();
                  // A failed task is retried up to 3 more times, each due 60000 ms after this
                  // loop's start time. A task with retryCount 3 is dropped.
                  int NUM_RETRY = 3;
                  int TIME_RETRY = 60000;
                  if (!task.isSuccess()) {
                    if (task.retryCount < NUM_RETRY) {
                      // The copy delegates perform() to the original task.
                      RetryableTask dupTask = new RetryableTask(task.type, currentTime + TIME_RETRY, task.retryCount + 1) {
                        @Override
                        final boolean perform() throws Exception {
                          return task.perform();
                        }
                      };

                      // some task types are retried first, the others wait in waitingTasks
                      boolean retryImmediately = false;
                      // A config fetch goes to the queue front and the worker pauses up to 60000
                      // ms. Other types wait in waitingTasks until due.
                      switch (task.type) {
                        case RetryableTask.Kind.CONFIG:
                          retryImmediately = true;
                          break;
                        default:
                          break;
                      }

                      if (retryImmediately) {
                        queue.addFirst(dupTask);
                        sleepWorker(TIME_RETRY);
                      } else {
                        waitingTasks.add(dupTask);
                      }
                    }
                    // otherwise the task reached NUM_RETRY and is dropped
                  }
                  // a succeeded task is dropped
                }
              }
            }
          } catch (InterruptedException e) {
            // An interrupt ends this worker for good.
            return;
          }
        }
      };

      Thread thread = new Thread(workerLoop);
      thread.start();

      // Registered after its thread starts. sleepWorker and wake do nothing until every worker is
      // registered.
      workers.add(new Worker(thread, lock));
    }
  }

  @Override
  public final void enqueue(RetryableTask task) {
    // Adding does not wake a sleeping worker; wake() must be called for that.
    queue.addLast(task);
  }

  @Override
  public final void wake() {
    if (workers.size() != threadCount) {
      return;
    }

    for (Worker w : workers) {

      synchronized (w.lock) {

        // Notifies every worker, so each rechecks the queue.
        w.woken = true;
        w.lock.notify();
      }
    }
  }

  static final class Worker {
    final Thread thread;
    final Object lock;
    boolean woken;

    Worker(Thread thread, Object lock) {
      this.thread = thread;
      this.lock = lock;
    }
  }

}
