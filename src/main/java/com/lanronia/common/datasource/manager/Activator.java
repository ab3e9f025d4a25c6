/*
 * Keeps the started activator in a static field from start until stop, so getDefault answers null
 * before start, after stop, and when super.start throws, since the field is set only after it
 * returns.
 */
package com.lanronia.common.datasource.manager;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The bundle's activator, kept as the shared instance while the bundle is active.
 *
 */
public class Activator extends Plugin {
	private static Activator plugin = null;

	public void start (BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
	}

	public void stop (BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return The running plug-in, or <code>null</code> outside a running platform.
	 */
	public static Activator getDefault () {
		return plugin;
	}
}
