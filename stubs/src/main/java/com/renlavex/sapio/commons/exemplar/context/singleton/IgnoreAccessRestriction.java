/* Stand-in of the LIMS plug-in SDK (stubs/): lets the context build a class through a constructor that is not public. */
package com.renlavex.sapio.commons.exemplar.context.singleton;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.CONSTRUCTOR)
public @interface IgnoreAccessRestriction {
}
