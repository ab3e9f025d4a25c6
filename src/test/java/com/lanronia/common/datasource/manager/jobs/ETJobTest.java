/*
 * Checks ETJob with a TestJob whose run returns OK at once: a job answers belongsTo only for its
 * own non-null family, the job manager finds jobs by that family, getShell takes the shell from
 * the parent part's site or else the display's active shell, and isModal follows the in-dialog
 * property.
 */
package com.lanronia.common.datasource.manager.jobs;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.progress.IProgressConstants;
import org.junit.Test;

public class ETJobTest {
	static class TestJob extends ETJob {
		TestJob (Object parent, Object familyID) {
			super("test", parent, familyID, null);
		}

		protected IStatus run (IProgressMonitor progressMonitor) {
			return Status.OK_STATUS;
		}
	}

	@Test
	public void familiesGroupJobs () {
		TestJob a1 = new TestJob(null, "a"), a2 = new TestJob(null, "a"), b = new TestJob(null, "b");
		assertTrue(a1.belongsTo("a"));
		assertFalse(a1.belongsTo("b"));
		assertFalse(a1.belongsTo(null));
		assertFalse(new TestJob(null, null).belongsTo("a"));
		for( Job job : new Job[] { a1, a2, b } ) {
			// The one-minute delay keeps the jobs waiting so find sees them all; the cancels below
			// remove them before they run.
			job.schedule(60000);
		}
		assertEquals(Set.of(a1, a2), Set.of(Job.getJobManager().find("a")));
		Job.getJobManager().cancel("a");
		Job.getJobManager().cancel("b");
	}

	/**
	 * Stands in for what the workbench hands in: answers one method with the given result.
	 */
	private static Object answer (Class<?> type, String method, Object result) {
		// Each call of the named method returns result and any other method returns null, which is
		// enough for a getSite then getShell chain.
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, called, args) -> called.getName().equals(method) ? result : null);
	}

	@Test
	public void shellComesFromThePartOrTheActiveShell () {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		Object part = answer(IWorkbenchPart.class, "getSite", answer(IWorkbenchPartSite.class, "getShell", shell));
		assertSame(shell, new TestJob(part, null).getShell());

		shell.open();
		shell.forceActive();
		long end = System.currentTimeMillis() + 5000;
		// Activation arrives through the event loop, so events are dispatched until the shell is
		// active or five seconds pass.
		while( display.getActiveShell() != shell && System.currentTimeMillis() < end ) {
			display.readAndDispatch();
		}
		assertSame(shell, new TestJob(null, null).getShell());
		shell.dispose();
	}

	@Test
	public void modalFollowsTheInDialogProperty () {
		TestJob job = new TestJob(null, null);
		assertFalse(job.isModal(job));
		job.setProperty(IProgressConstants.PROPERTY_IN_DIALOG, Boolean.TRUE);
		assertTrue(job.isModal(job));
	}
}
