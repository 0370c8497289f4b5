package com.renlavex.accessionservice.operators.definitions;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.servermanager.DataFieldDefinitionManager;
import com.renlavex.api.user.User;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.recordmodel.main.RecordModelManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModelInstanceManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.RecordModelRelationshipManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.transaction.RecordModelTransactionManager;

import java.io.Serializable;

/**
 * Basic operations for all accessioning implementations.
 *
 */
public abstract class AccessionOperator implements Serializable {

	private static final long serialVersionUID = 3214462437204628053L;
	
	/**
	 * These fields are set only by setContext and stay null until then. Implementations that log,
	 * such as on strict mode errors, or that read from the server in getZero need setContext to be
	 * called first.
	 */
	protected ExemplarContext context;
	protected RecordModelManager recMan;
	protected RecordModelInstanceManager instMan;
	protected RecordModelTransactionManager transMan;
	protected RecordModelRelationshipManager relationshipMan;
	protected DataMgmtServer dataMgmtServer;
	protected User user;
	protected DataFieldDefinitionManager defMan;

	/**
	 * Get the value preceding the first ID to accession given the operator implementation.
	 * The first accessioned ID is generated off the immediate next value.
	 * @return Value preceding the smallest possible ID for implementation of operator
	 */
	public abstract String getZero();

	/**
	 * Converts the number representation of the Accessioning Operator to a string that can be stored
	 * as a DataField datatype.
	 * e.g. For example-001 accessioner numberOfDigits is 3 and server ID is 1
	 * then convertServerIdToAccessionedString(1) returns "example-001"
	 * @param serverId ID that represents the accession ID to be added to accession folders
	 * @return Converted number to be used for field value representation
	 */
	public abstract String convertServerIdToAccessionedString(Long serverId);

	/**
	 * Converts an accession string to its number representation used for accessioning
	 * e.g. For example-001 accessioner numberOfDigits is 3
	 * then convertAccessionedStringToServerId("example-002") returns 2 and
	 * convertAccessionedStringToServerId("example-001") returns 1
	 * @param accessionString String representation of the accession to convert into it's long value
	 * @return Long Converted current string
	 */
	public abstract Long convertAccessionedStringToServerId(String accessionString);

	/**
	 * Gets the next string following what is provided
	 * @param current String Current node ID to determine next number
	 * @return String Next accession number for node
	 */
	public abstract String getNext(String current);

	
	/**
	 * This binds the operator to one context and user. Calling it again replaces every manager
	 * below with the new context's instances.
	 */
	public void setContext(ExemplarContext exemplarContext) {
		this.context = exemplarContext;
		// The instance, transaction and relationship managers are read from recMan, so this lookup
		// has to come before them.
		this.recMan = exemplarContext.getSingletonManager().getInstance(RecordModelManager.class);
		this.instMan = recMan.getInstanceManager();
		this.transMan = recMan.getTransactionManager();
		this.relationshipMan = recMan.getRelationshipManager();
		this.defMan = exemplarContext.getSingletonManager().getInstance(DataFieldDefinitionManager.class);
		this.dataMgmtServer = exemplarContext.getDataMgmtServer();
		this.user = exemplarContext.getUser();
	}

}
