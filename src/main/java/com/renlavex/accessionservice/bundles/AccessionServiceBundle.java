/*
 * Describes the "Accession Service" exemplar-config bundle by setting inherited
 * AbstractSynergyBundle fields in the constructor, declaring AccessionConfig as its single
 * required data type; both import hooks are empty.
 */
package com.renlavex.accessionservice.bundles;

import com.renlavex.sapio.commons.exemplar.synergybundle.AbstractSynergyBundle;

import java.util.HashSet;

public class AccessionServiceBundle extends AbstractSynergyBundle {

	public AccessionServiceBundle() {
		bundleName = "Accession Service";
		bundleType = BUNDLE_TYPE_EXEMPLARCONFIG;
		description = "Accession Service Configuration records allows custom accesioning to happen on OOB plugins. Without this record, all Sapio plugins falls under default behavior during accessioning.";
		priority = 1;
		configType = CONFIG_DEFAULT;
		bundlePath = "com.renlavex.accessionservice.bundles";
		requiredBundles = new HashSet<String>();
		requiredDataTypes = new HashSet<String>();
		// AccessionConfig is the only requirement added; the other requirement sets stay empty but
		// are non-null.
		requiredDataTypes.add("AccessionConfig");
		requiredGroupNames = new HashSet<String>();
		requiredListNames = new HashSet<String>();
		requiredWorkflows = new HashSet<String>();
		requiredReports = new HashSet<String>();
		requiredPluginJars = new HashSet<String>();

	}

	/**
	 * No work runs before or after the import.
	 */
	public void runBeforeSynergyImport() throws Throwable {

	}

	public void runAfterSynergyImport() throws Throwable {
	}

}
