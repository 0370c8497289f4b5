/* Stand-in of the LIMS plug-in SDK (stubs/): a context's record models and the storing of their changes. */
package com.renlavex.sapio.commons.exemplar.recordmodel.main;

import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModelInstanceManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.RecordModelRelationshipManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.transaction.RecordModelTransactionManager;

public class RecordModelManager {

	private final RecordModelInstanceManager instanceManager = new RecordModelInstanceManager();
	private final RecordModelTransactionManager transactionManager = new RecordModelTransactionManager();
	private final RecordModelRelationshipManager relationshipManager = new RecordModelRelationshipManager();

	public RecordModelManager(ExemplarContext context) {
	}

	public RecordModelInstanceManager getInstanceManager() {
		return instanceManager;
	}

	public RecordModelTransactionManager getTransactionManager() {
		return transactionManager;
	}

	public RecordModelRelationshipManager getRelationshipManager() {
		return relationshipManager;
	}

	/**
	 * Writes the models' changed fields into their records.
	 */
	public void storeChanges() {
		instanceManager.storeChanges();
	}
}
