/* Stand-in of the LIMS server API (stubs/): a deployed plug-in, the jar it came in and the user object of its next run. */
package com.renlavex.api.plugin;

import java.net.URL;

public class ServerPluginDescriptor {

	private final String className;
	private final URL jarUrl;
	private Object userObject;

	ServerPluginDescriptor(String className, URL jarUrl) {
		this.className = className;
		this.jarUrl = jarUrl;
	}

	public String getClassName() {
		return className;
	}

	public URL getJarUrl() {
		return jarUrl;
	}

	public Object getUserObject() {
		return userObject;
	}

	public void setUserObject(Object userObject) {
		this.userObject = userObject;
	}
}
