package com.lanronia.common.datasource.manager.jobs;

/**
 * Interface exposing the {@link #schedule} and {@link #getState} methods of Job objects.
 *
 */
public interface IETJob {
	/**
	 * Job already implements both methods, so ETJob needs no code for them.
	 */
	void schedule();
	/**
	 * Captures the state of this job, which can return as one of the following states: 
	 *   * Job.NONE 
	 *   * Job.WAITING
	 *   * Job.RUNNING
	 *   * Job.SLEEPING
	 *
	 */
	int getState();
}
