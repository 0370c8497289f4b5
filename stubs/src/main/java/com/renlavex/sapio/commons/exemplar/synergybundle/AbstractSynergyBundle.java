/* Stand-in of the LIMS plug-in SDK (stubs/): a configuration bundle and the host's import of it. */
package com.renlavex.sapio.commons.exemplar.synergybundle;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.util.ServerException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;

public abstract class AbstractSynergyBundle {

	public static final String BUNDLE_TYPE_EXEMPLARCONFIG = "ExemplarConfig";
	public static final String CONFIG_DEFAULT = "Default";

	protected String bundleName;
	protected String bundleType;
	protected String description;
	protected int priority;
	protected String configType;
	protected String bundlePath;
	protected Set<String> requiredBundles;
	protected Set<String> requiredDataTypes;
	protected Set<String> requiredGroupNames;
	protected Set<String> requiredListNames;
	protected Set<String> requiredWorkflows;
	protected Set<String> requiredReports;
	protected Set<String> requiredPluginJars;

	public abstract void runBeforeSynergyImport() throws Throwable;

	public abstract void runAfterSynergyImport() throws Throwable;

	/**
	 * The host's import: between the two hooks, defines each required data type from its schema
	 * in the bundle, the resource "TypeName.fields" under bundlePath with one field name a line.
	 */
	public final void importInto(DataMgmtServer server) throws Throwable {
		runBeforeSynergyImport();
		for (String dataTypeName : requiredDataTypes) {
			String schema = bundlePath.replace('.', '/') + "/" + dataTypeName + ".fields";
			try (InputStream in = getClass().getClassLoader().getResourceAsStream(schema)) {
				if (in == null) {
					throw new ServerException("Bundle " + bundleName + " has no schema " + schema);
				}
				server.getDataTypeManager(null).defineDataType(dataTypeName,
						new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).lines()
								.map(String::trim).filter(line -> !line.isEmpty())
								.map(line -> new DataFieldDefinition(line, false))
								.toArray(DataFieldDefinition[]::new));
			}
		}
		runAfterSynergyImport();
	}
}
