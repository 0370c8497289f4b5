/*
 * Runs an accessioning request on the server by handing a descriptor to a helper server plugin and
 * collecting the IDs it returns. accessionInBatch first checks that the operator kind matches the
 * names given: a global operator must have no data type, and a non-global one needs both a data
 * type and a data field. It then Java-serializes the whole descriptor and passes it to the plugin
 * as its user object, together with the operator and descriptor class names. The plugin is looked
 * up by PLUGIN_NAME through the user's server plugin manager and is run with the client callback
 * when one exists. accessionNextId wraps the batch call for a single ID.
 */
package com.renlavex.accessionservice;

import com.renlavex.accessionservice.operators.definitions.AccessionOperator;
import com.renlavex.accessionservice.operators.definitions.AccessionOperatorGlobal;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.ServerPluginDescriptor;
import com.renlavex.api.plugin.ServerPluginManager;
import com.renlavex.api.report.CustomReport;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackRMI;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AccessionService {

    /**
     * getHelperPluginDescriptor looks the helper plugin up by this exact name.
     */
    public final static String PLUGIN_NAME = "com.renlavex.accessionservice.impl.AccessionServiceHelperPlugin";


    public static List<String> accessionInBatch(ExemplarContext context, AccessionServiceDescriptor desc)
            throws URISyntaxException, ServerException, IOException {
        AccessionOperator op = desc.getOperator();

        String dataTypeName = desc.getDataTypeName();
        String dataFieldName = desc.getDataFieldName();
        // A global operator fails only when the data type is non-blank, so a global operator with
        // a blank type but a non-blank data field still passes; a non-global operator fails if
        // either name is blank.
        if (op instanceof AccessionOperatorGlobal && !StringUtils.isBlank(dataTypeName)) {
            throw new RuntimeException(
                            "Accessioning Operator is Global. Please call global accessioning method instead.");
        } else if (!(op instanceof AccessionOperatorGlobal)
                        && (StringUtils.isBlank(dataTypeName) || StringUtils.isBlank(dataFieldName))) {
            throw new RuntimeException(
                            "Accessioning Operator is Not Global. Please specify a valid datatype and datafield.");
        }


        // writeObject serializes the descriptor and the operator it holds, so every object
        // reachable from them must be Serializable, or a NotSerializableException (an IOException)
        // escapes from this method.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(desc);

        byte[] descBytes = baos.toByteArray();
        String opClassName = desc.getOpClassName();
        String descriptorClassName = AccessionServiceDescriptor.class.getName();

        ServerPluginDescriptor pluginDescriptor = getHelperPluginDescriptor(context);
        // The operator class name goes in first and the descriptor class name second, and this
        // list travels next to the serialized bytes.
        List<String> classesToLoad = new ArrayList<String>();
        classesToLoad.add(opClassName);
        classesToLoad.add(descriptorClassName);

        // The helper plugin receives the classes to load and the serialized descriptor
        Object userObject = new Object[] {classesToLoad, descBytes};
        pluginDescriptor.setUserObject(userObject);
        User user = context.getUser();

        // cRMI stays null when the context has no client callback, and the plugin is then run
        // without one.
        ClientCallbackRMI cRMI = null;
        if (context.getClientCallback() != null) {
            cRMI = context.getClientCallback().getClientCallbackRMI();
        }


        PluginResult pluginResult = context.getDataMgmtServer().getServerPluginManager(user)
                .runPlugin(user, (CustomReport) null, cRMI, pluginDescriptor);
        // A run that does not pass returns null here rather than throwing, so direct callers of
        // accessionInBatch must check for null.
        if (!pluginResult.isPassed()) {
            return null;
        }
        List<Object> listOfIds = pluginResult.getResultList();
        ArrayList<String> ret = new ArrayList<String>();
        // Each result entry is cast to String, so a non-String entry in the plugin's result list
        // throws ClassCastException.
        for (Object s : listOfIds) {
            ret.add((String) s);
        }
        return ret;
    }

    public static String accessionNextId(ExemplarContext context, AccessionServiceDescriptor desc)
            throws URISyntaxException, ServerException, IOException {
        // The caller's descriptor is changed in place to request one ID, so a descriptor reused
        // afterwards keeps numIds = 1.
        desc.numIds = 1;
        List<String> ids = accessionInBatch(context, desc);
        // Only the first ID is returned. An empty list throws NoSuchElementException, and a null
        // result from a failed run throws ServerException.
        if (ids == null) {
            throw new ServerException("Accessioning failed for " + desc.getAccessorName());
        }
        return ids.iterator().next();
    }



    /**
     * A descriptor is fetched on every call, and accessionInBatch then sets its user object before
     * running it.
     */
    private static ServerPluginDescriptor getHelperPluginDescriptor(ExemplarContext context) throws RemoteException, ServerException {
        ServerPluginManager pluginMan = context.getDataMgmtServer().getServerPluginManager(context.getUser());
        return pluginMan.getPluginDescriptor(PLUGIN_NAME);
    }

}
