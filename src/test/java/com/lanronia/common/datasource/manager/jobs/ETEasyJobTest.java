/*
 * Checks ETEasyJob through a TestJob whose performAction runs a lambda: the work sees a monitor
 * and the job's data, a finished job can be scheduled again, cancellation yields CANCEL_STATUS
 * with exactly one onActionCancelled call, and a thrown exception yields a logged ERROR status.
 */
package com.lanronia.common.datasource.manager.jobs;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.junit.Test;

public class ETEasyJobTest {
	interface Work {
		void perform (TestJob job, IProgressMonitor progressMonitor) throws Exception;
	}

	/**
	 * Does the given work and counts the calls of onActionCancelled.
	 */
	static class TestJob extends ETEasyJob {
		/**
		 * Atomic because onActionCancelled may be called on a thread other than the one running
		 * the work.
		 */
		final AtomicInteger cancelCalls = new AtomicInteger();
		final Work work;

		TestJob (Object data, Work work) {
			super("test", null, null, data);
			this.work = work;
		}

		public void performAction (IProgressMonitor progressMonitor) throws Exception {
			work.perform(this, progressMonitor);
		}

		public void onActionCancelled () {
			cancelCalls.incrementAndGet();
		}
	}

	/**
	 * Schedules the job, waits with join for the run to end and returns the status it ended with.
	 */
	private static IStatus runToEnd (TestJob job) throws InterruptedException {
		((IETJob) job).schedule();
		job.join();
		return job.getResult();
	}

	@Test
	public void runsWorkWithMonitorAndData () throws Exception {
		// An array lets the lambdas record values, since captured locals must be effectively
		// final.
		Object[] seen = new Object[2];
		TestJob job = new TestJob("data", (self, monitor) -> {
			seen[0] = monitor;
			seen[1] = self.getData();
		});
		assertSame(Status.OK_STATUS, runToEnd(job));
		assertNotNull(seen[0]);
		assertEquals("data", seen[1]);
		// The same job scheduled again runs again.
		assertSame(Status.OK_STATUS, runToEnd(job));
		// Calls run directly with a null monitor; the work calls worked on it, so expecting
		// OK_STATUS means run must hand performAction a monitor of its own.
		assertSame(Status.OK_STATUS, new TestJob(null, (self, monitor) -> monitor.worked(1)).run(null));
	}

	@Test(timeout = 10000)
	public void cancelCallsOnActionCancelledOnce () throws Exception {
		TestJob atEnd = new TestJob(null, (self, monitor) -> self.cancel());
		assertSame(Status.CANCEL_STATUS, runToEnd(atEnd));
		assertEquals(1, atEnd.cancelCalls.get());

		// The timer makes the call while the work goes on; the work then throws.
		TestJob byTimer = new TestJob(null, (self, monitor) -> {
			self.cancel();
			// Spins until the callback has come from elsewhere, so the exception is thrown after
			// the cancel; the result must still be CANCEL_STATUS rather than ERROR.
			while( self.cancelCalls.get() == 0 ) {
				Thread.sleep(10);
			}
			throw new Exception("after cancel");
		});
		assertSame(Status.CANCEL_STATUS, runToEnd(byTimer));
		assertEquals(1, byTimer.cancelCalls.get());
	}

	@Test
	public void failureIsLoggedAndGivesErrorStatus () throws Exception {
		Exception thrown = new Exception("no connection");
		List<LogRecord> records = new ArrayList<>();
		Logger logger = Logger.getLogger(ETEasyJob.class.getName());
		// The filter stores each record and returns false, since add returns true, so the records
		// are kept without being printed.
		logger.setFilter(record -> !records.add(record));
		IStatus result = runToEnd(new TestJob(null, (self, monitor) -> {
			throw thrown;
		}));
		logger.setFilter(null);
		assertEquals(IStatus.ERROR, result.getSeverity());
		assertEquals("com.lanronia.common.datasource.manager", result.getPlugin());
		assertSame(thrown, result.getException());
		assertEquals("no connection", result.getMessage());
		assertSame(thrown, records.get(0).getThrown());
	}
}
