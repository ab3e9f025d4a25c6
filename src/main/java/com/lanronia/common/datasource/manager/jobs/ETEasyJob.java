package com.lanronia.common.datasource.manager.jobs;

import com.lanronia.common.datasource.logging.ETLogFactory;
import com.lanronia.common.datasource.manager.Activator;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;

/**
 * A useful extension of the {@link ETJob} class. Uses a
 * Timer to monitor the state of the job and calls
 * {@link #onActionCancelled()} whenever the {@link IProgressMonitor}'s
 * <code>isCanceled()</code> method returns <code>true</code>.
 * <p>
 * To create a running job, all you need to do is call {@link #schedule()}.
 * Keep in mind that you can do all of your progress monitoring through the
 * monitor passed to {@link #performAction(IProgressMonitor)}.
 * </p>
 *
 */
public abstract class ETEasyJob extends ETJob {
	private static Log log = ETLogFactory.getLog(Activator.getDefault(), ETEasyJob.class);
	
	// Variable used to handle the progress monitor
	private Timer timer;
	private TimerTask timerTask;
	
	private final AtomicBoolean onActionCancelledTriggered = new AtomicBoolean(false);
	
	protected IProgressMonitor progressMonitor = null;

	/** 
	* Creates the job. Each run initializes the {@link TimerTask} and {@link Timer}
	* objects needed to monitor the state of this job.
	*/
	public ETEasyJob( String jobTitle, Object parent, Object familyID, Object data ) {
		super(jobTitle, parent, familyID, data);
	}
	
	/** 
	 * Passes its work through to {@link #performAction(org.eclipse.core.runtime.IProgressMonitor)}
	 * (a method inheriting classes should override) and starts the job's monitor. When
	 * the job completes, returns {@link Status#OK_STATUS} if no errors have occurred.
	 * Returns {@link Status#CANCEL_STATUS} if the job has been canceled. If an error
	 * occurs during the job's activity, this method logs the exception and returns
	 * the status built by {@link #generateErrorStatus(Throwable)}.
	 * 
	 * The monitor that is set triggers calls on the {@link #onActionCancelled()} method
	 * that allows classes extending this class to act on the event.
	 *
	 */
	protected IStatus run (final IProgressMonitor iProgressMonitor ) {
		onActionCancelledTriggered.set(false);
		IProgressMonitor localProgressMonitor= iProgressMonitor;

		if( localProgressMonitor == null ) {
			// A null monitor is replaced so the rest of the method needs no null checks.
			localProgressMonitor = new NullProgressMonitor();
		}
		
		progressMonitor = localProgressMonitor;
		
		localProgressMonitor.beginTask(null, IProgressMonitor.UNKNOWN);

		timerTask = new TimerTask() {
			public void run () {
				checkJobState();
			}
		};
		
		timer = new Timer();
		// The first check runs after one second and then every second, so onActionCancelled may
		// run on the timer thread while performAction is still working.
		timer.scheduleAtFixedRate(timerTask, 1000, 1000);

		try {
			performAction(localProgressMonitor);
		} catch (Exception e) {
			log.error(e, e);
			return generateErrorStatus(e);
		} finally {
			// Polling stops before the final cancel check, so the timer cannot fire again once run
			// has decided its result.
			timerTask.cancel();
			timer.cancel();
			// This return inside finally replaces the error status from the catch block, so a
			// canceled monitor yields CANCEL_STATUS even if performAction threw.
			if( localProgressMonitor.isCanceled() ) {
				// Skipped when the timer already made the call, so subclasses get it only once.
				if( !onActionCancelledTriggered.getAndSet(true) ) {
					onActionCancelled();
				}
				localProgressMonitor.done();
				return Status.CANCEL_STATUS;
			}
		}

		return Status.OK_STATUS;
	}
	
	/**
	 * Used by the Timer thread to call onActionCancelled once the
	 * progress monitor reports that the job has been canceled.
	 */
	private void checkJobState() {
		// progressMonitor stays null until run sets it, so earlier ticks do nothing.
		if( (progressMonitor != null) && progressMonitor.isCanceled() ) {
			timerTask.cancel();
			timer.cancel();
			if( !onActionCancelledTriggered.getAndSet(true) ) {
				onActionCancelled();
			}
		}
	}
	
	/** 
	 * Called if errors occur during the execution of <code>performAction()</code>
	 */
	protected IStatus generateErrorStatus(Throwable e) {
		// The severity and the code are both ERROR, and the message may be null if the exception
		// has none.
		return new Status(Status.ERROR, "com.lanronia.common.datasource.manager", Status.ERROR, e.getLocalizedMessage(), e);
	}
	
	/**
	 * Place inside of this method the activity of your job. Make sure to leave
	 * this method free of any UI associated code in order to be able to perform
	 * activity workflow to completion.
	 * @param progressMonitor Used to update progress during the method.
	 * @throws Exception
	 */
	public abstract void performAction (final IProgressMonitor progressMonitor) throws Exception;
	
	/** 
	 * Called whenever the {@link IProgressMonitor} object's {@link IProgressMonitor#isCanceled()}
	 * method returns <code>true</code>, to give inheriting classes a chance to respond appropriately.
	 */
	public abstract void onActionCancelled ();
}
