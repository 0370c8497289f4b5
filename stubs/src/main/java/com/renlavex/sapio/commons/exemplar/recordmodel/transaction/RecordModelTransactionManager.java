/* Stand-in of the LIMS plug-in SDK (stubs/): the transaction manager, only handed out. */
package com.renlavex.sapio.commons.exemplar.recordmodel.transaction;

public class RecordModelTransactionManager {
}
