/*
 * Runs three ETEasyJob subclasses in one family named "example", each steered by its data: null
 * finishes at once, "wait" loops until its monitor is canceled, and "fail" throws. main schedules
 * all three, waits until the second is running before canceling it, joins the family and then
 * prints each job's result status.
 */
import com.lanronia.common.datasource.manager.jobs.ETEasyJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Schedules three jobs of one family, of which one completes, one is canceled
 * while it works and one throws, waits for the family and prints each result.
 *
 */
public class FamilyJobsExample {
	static class ExampleJob extends ETEasyJob {
		ExampleJob (String jobTitle, Object data) {
			super(jobTitle, null, "example", data);
		}

		public void performAction (IProgressMonitor progressMonitor) throws Exception {
			if( "fail".equals(getData()) ) {
				throw new IllegalStateException("the data source cannot be reached");
			}
			while( "wait".equals(getData()) && !progressMonitor.isCanceled() ) {
				Thread.sleep(50);
			}
		}

		public void onActionCancelled () {
			System.out.println(getName() + ": onActionCancelled called");
		}
	}

	public static void main (String[] args) throws Exception {
		ExampleJob[] jobs = { new ExampleJob("complete", null), new ExampleJob("cancel", "wait"), new ExampleJob("fail", "fail") };
		for( ExampleJob job : jobs ) {
			job.schedule();
		}
		// A job canceled while still waiting is dropped without running, so the loop waits for
		// RUNNING to make sure performAction sees the cancel.
		while( jobs[1].getState() != Job.RUNNING ) {
			Thread.sleep(10);
		}
		jobs[1].cancel();
		Job.getJobManager().join("example", null);
		for( ExampleJob job : jobs ) {
			System.out.println(job.getName() + ": " + job.getResult());
		}
	}
}
