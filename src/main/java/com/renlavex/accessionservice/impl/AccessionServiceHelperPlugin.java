package com.renlavex.accessionservice.impl;

import com.renlavex.accessionservice.AccessionServiceDescriptor;
import com.renlavex.accessionservice.operators.definitions.AccessionOperator;
import com.renlavex.accessionservice.pluginutils.RemoteObjectHelperPlugin;
import com.renlavex.api.plugin.PluginResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Server side of AccessionService.accessionInBatch. It reads the serialized descriptor and hands
 * out the next IDs of its operator. Per descriptor it keeps the last ID issued, so a later run with
 * an equal descriptor goes on where the last one stopped. The operator is the one of this run, as
 * its classes may come from a loader that a later run replaces.
 */
public class AccessionServiceHelperPlugin extends RemoteObjectHelperPlugin {

	/**
	 * Only touched inside runPlugin, which holds its lock for the whole run.
	 */
	private static Map<AccessionServiceDescriptor, String> lastIds = new HashMap<>();

	public AccessionServiceHelperPlugin() {
		setInterestingClassNames(Arrays.asList(AccessionOperator.class.getName(), AccessionServiceDescriptor.class.getName()));
	}

	@Override
	public PluginResult execute() throws Throwable {
		byte[] descBytes = (byte[]) ((Object[]) userObject)[1];
		AccessionServiceDescriptor desc;
		// The operator's class may come from any jar of the app; runPlugin has set the context
		// class loader to one over the requested classes' jars.
		try (ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(descBytes)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass osc) throws IOException, ClassNotFoundException {
				return Class.forName(osc.getName(), false, Thread.currentThread().getContextClassLoader());
			}
		}) {
			desc = (AccessionServiceDescriptor) ois.readObject();
		}

		AccessionOperator operator = desc.getOperator();
		operator.setContext(exemplarContext);
		String current = lastIds.containsKey(desc) ? lastIds.get(desc) : operator.getZero();
		PluginResult result = new PluginResult(true);
		for (int i = 0; i < desc.getNumIds(); i++) {
			current = operator.getNext(current);
			result.getResultList().add(current);
		}
		lastIds.put(desc, current);
		return result;
	}
}
