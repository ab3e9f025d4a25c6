/*
 * Boots an OSGi framework found through ServiceLoader, installs the core jars from the test class
 * path and then the packaged jar, starts that jar and checks through reflection that its Activator
 * came up bound to that bundle.
 */
package com.lanronia.common.datasource.manager;

import static org.junit.Assert.*;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Installs the packaged jar into an OSGi framework beside the core bundles it needs. The UI
 * packages come from the class path, exported by the framework as a host application would.
 */
public class BundleIT {
	@Test
	public void frameworkStartsTheActivator () throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, "target/osgi");
		// Clears target/osgi on first init so bundles left there by an earlier run are not reused.
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put(Constants.FRAMEWORK_BUNDLE_PARENT, Constants.FRAMEWORK_BUNDLE_PARENT_APP);
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "org.eclipse.jface.action,org.eclipse.swt.widgets,org.eclipse.ui,org.eclipse.ui.progress");
		Framework framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		for( String path : System.getProperty("java.class.path").split(File.pathSeparator) ) {
			if( path.matches(".*(equinox|core|osgi.service|commons-logging).*\\.jar") ) {
				context.installBundle(new File(path).toURI().toString());
			}
		}
		Bundle bundle = context.installBundle(new File("target/com.lanronia.common.datasource.manager-1.0.0.jar").toURI().toString());
		// With START_ACTIVATION_POLICY a lazily activated bundle stays STARTING until one of its
		// classes is loaded; the loadClass below does that before the state is checked.
		bundle.start(Bundle.START_ACTIVATION_POLICY);
		// Reflection is needed because this Activator is loaded by the bundle's own class loader,
		// which makes it a different class from the test's Activator.
		Object plugin = bundle.loadClass(Activator.class.getName()).getMethod("getDefault").invoke(null);
		assertEquals(Bundle.ACTIVE, bundle.getState());
		// The same Bundle object proves the activator's start ran with this bundle's context.
		assertSame(bundle, plugin.getClass().getMethod("getBundle").invoke(plugin));
		framework.stop();
	}
}
