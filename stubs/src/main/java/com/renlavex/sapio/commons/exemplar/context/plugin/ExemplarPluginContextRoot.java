/* Stand-in of the LIMS plug-in SDK (stubs/): the context of a running plug-in. */
package com.renlavex.sapio.commons.exemplar.context.plugin;

import com.renlavex.api.plugin.DefaultServerPlugin;
import com.renlavex.api.plugin.ServerPluginContext;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;

public class ExemplarPluginContextRoot extends ExemplarContext {

	public ExemplarPluginContextRoot(DefaultServerPlugin plugin) {
		this(plugin.getServerPluginContext());
	}

	private ExemplarPluginContextRoot(ServerPluginContext run) {
		super(run.getUser(), run.getDataMgmtServer(), run.getClientCallback());
	}
}
