/* Stand-in of the LIMS plug-in SDK (stubs/): marks the class that wraps record models of a data type. */
package com.renlavex.sapio.commons.exemplar.recordmodel.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExemplarDataTypeModel {
	String dataTypeName();
}
