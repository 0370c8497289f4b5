/* Stand-in of the LIMS plug-in SDK (stubs/): list checks. */
package com.renlavex.sapio.commons.collection.list;

import java.util.List;

public class ListUtil {

	public static boolean isBlank(List<?> list) {
		return list == null || list.isEmpty();
	}
}
