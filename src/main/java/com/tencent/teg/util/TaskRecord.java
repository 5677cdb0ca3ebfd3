package com.tencent.teg.util;

/**
 * Holds one scheduled task with its time limit and retry count.
 */
final class TaskRecord {
	/**
	 * Timeout interval
	 */
	long timeout;

	/**
	 * Task create time
	 */
	long createdTime;
	/**
	 * Task start time
	 */
	long startTime;

	/**
	 * Task end time
	 */
	long endTime;

	/**
	 * Max retry count
	 */
	int retryCount;

	/**
	 * Task to run
	 */
	Runnable task;
}
