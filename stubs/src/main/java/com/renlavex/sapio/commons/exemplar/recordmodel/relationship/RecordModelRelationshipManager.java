/* Stand-in of the LIMS plug-in SDK (stubs/): the relationship manager, only handed out. */
package com.renlavex.sapio.commons.exemplar.recordmodel.relationship;

public class RecordModelRelationshipManager {
}
