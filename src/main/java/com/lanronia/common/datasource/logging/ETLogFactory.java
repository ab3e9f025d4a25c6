/*
 * Looks up the commons-logging Log for a class through LogFactory, keyed by the class, so every
 * caller passing the same class shares one log.
 */
package com.lanronia.common.datasource.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Plugin;

/**
 * Hands out the commons-logging {@link Log} of a plug-in's classes.
 *
 */
public class ETLogFactory {
	/**
	 * @param plugin The plug-in the class belongs to; <code>null</code> outside a running platform.
	 * @param clazz The class that logs.
	 * @return The commons-logging {@link Log} for <code>clazz</code>.
	 */
	public static Log getLog (Plugin plugin, Class<?> clazz) {
		return LogFactory.getLog(clazz);
	}
}
