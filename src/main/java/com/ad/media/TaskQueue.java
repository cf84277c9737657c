package com.ad.media;

/**
 * Contract of a task queue: start its workers, add retryable tasks to the queue, and wake the
 * workers that are sleeping.
 */
interface TaskQueue {
  void start();

  void enqueue(RetryableTask task);

  void wake();
}
