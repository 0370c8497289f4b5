/* Stand-in of the LIMS server API (stubs/): the outcome of a plug-in run. */
package com.renlavex.api.plugin;

import java.util.ArrayList;
import java.util.List;

public class PluginResult {

	private final boolean passed;
	private final List<Object> resultList = new ArrayList<>();

	public PluginResult(boolean passed) {
		this.passed = passed;
	}

	public boolean isPassed() {
		return passed;
	}

	public List<Object> getResultList() {
		return resultList;
	}
}
