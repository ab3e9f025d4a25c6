package com.lanronia.common.datasource.manager.jobs;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.progress.IProgressConstants;

/** 
 * Abstract class offered as a convenience for jobs, holding a parent,
 * a family identifier and a data object.
 *
 */
public abstract class ETJob extends Job implements IETJob {
	private Object parent = null;
	private Object familyID = null;
	private Object data = null;
		
	/**
	 * @param jobTitle Title to display for the job.
	 */
	private ETJob (String jobTitle) {
		// Private, so every job is built through the four-argument constructor.
		super (jobTitle);
	}

	/**
	 * Simple constructor necessary for the proper functioning of this job. The family identifier
	 * is used to determine if a job belongs to a class (to group a set of jobs if desired) while
	 * the parent identifier provides access to the parent object.
	 * @param jobTitle Title to display for the job.
	 * @param parent The job's parent object
	 * @param familyID Acts as a tag to optionally group jobs.
	 * @param data Data that an {@link ETJob} object might hold onto while it's executing its task
	 */
	public ETJob (String jobTitle, Object parent, Object familyID, Object data) {
		this(jobTitle);
		this.parent = parent;
		this.familyID = familyID;
		this.data = data;
	}
	
	/** 
	 * Useful call to determine if this job is of the type of another job.
	 */
	public boolean belongsTo (Object family) {
		// Returns false when either the argument or familyID is null; otherwise membership follows
		// familyID.equals.
		return (family != null && this.familyID != null) ? this.familyID.equals(family) : false;
	}
	
	/**
	 * Useful accessor for the shell of the object's parent
	 */
	protected Shell getShell () {
		Shell currentShell = null;
	
		// Any other parent, including null, falls back to the default display's active shell,
		// which is null when no shell is active.
		if( parent instanceof IWorkbenchPart ) {
			// Get the shell of the current workbench part
			IWorkbenchPart workbenchPart = (IWorkbenchPart) parent;
			currentShell = workbenchPart.getSite().getShell();
		} else {
			currentShell = Display.getDefault().getActiveShell();
		}
		
		return currentShell;
	}
	
	/** 
	 * Hook for showing the job's results. Does nothing by default.
	 */
	protected void showResults () {
		// By default, we don't show the results
		// of the query
	}
	
	/**
	 * Returns an {@link Action} to run once the job has completed.
	 * Null by default.
	 */
	protected Action getCompletedAction () {
		return null;
	}
	
	/**
	 * Returns true if the modal property is true (defaults to false).
	 * @param job The {@link Job} to check
	 */
	protected boolean isModal (Job job) {
		// The cast assumes the property is a Boolean; a value of another type throws
		// ClassCastException.
		Boolean modalProperty = (Boolean) job.getProperty(IProgressConstants.PROPERTY_IN_DIALOG);
		return (modalProperty == null) ? false : modalProperty.booleanValue();
	}
	
	public Object getFamilyID () {
		return familyID;
	}
	
	public Object getParent () {
		return parent;
	}
	
	/**
	 * The data object provides a holder for any object that
	 * should be accessible from within a job's executable task.
	 * @return The data object set through {@link #setData(Object)}
	 * or passed on creation of the parent {@link ETJob} object.
	 */
	public Object getData () {
		return data;
	}
	
	/**
	 * Replaces the object given at construction for every later getData call.
	 */
	public void setData (Object data) {
		this.data = data;
	}
}
