/*
 * Runs a server plugin by re-creating the concrete subclass inside a URLClassLoader built from the
 * jars that hold a requested list of classes, then calling its execute method through reflection.
 * runPlugin takes the class names from the first element of the user object and looks each one up
 * in a static map from class name to jar URL. It caches one loader per plugin class and class
 * list. The map is filled by reloadJarMap, which scans the server application directory twice:
 * once to read each class's superclass and interfaces with ASM, and once to record the jars whose
 * classes match the filter from setInterestingClassNames, either directly or through ancestry. A
 * static fair lock serializes runs and the finalizer's closing of the cached loaders.
 */
package com.renlavex.accessionservice.pluginutils;

import com.renlavex.api.plugin.DefaultServerPlugin;
import com.renlavex.api.plugin.PluginResult;
import com.renlavex.api.plugin.ServerPluginContext;
import com.renlavex.api.plugin.ServerPluginDescriptor;
import com.renlavex.api.servermanager.DataFieldDefinitionManager;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.plugin.ExemplarPluginContextRoot;
import com.renlavex.sapio.commons.exemplar.recordmodel.main.RecordModelManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModelInstanceManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.RecordModelRelationshipManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.transaction.RecordModelTransactionManager;
import com.renlavex.sapio.commons.string.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.objectweb.asm.ClassReader;

/**
 * Subclasses implement execute and may narrow the jar scan with setInterestingClassNames; the
 * reflective setup in runPlugin needs a public no-argument constructor.
 */
public abstract class RemoteObjectHelperPlugin extends DefaultServerPlugin {
    public static final String EXTRACTOR_FILENAME = "exemplarextractor.jar";
    /**
     * Line width passed to StringUtil.formatDisplayMessage by every display helper below.
     */
    public static final int MESSAGE_LINE_LIMIT = 75;
    /**
     * Static and shared by all subclasses. Keys are dotted class names with nested '$' turned into
     * '.', so "com/a/Outer$Inner" is stored as "com.a.Outer.Inner". Values are the URL of the jar
     * holding the class.
     */
    private static Map<String, URL> jarMap = new ConcurrentHashMap<>();
    /**
     * Plugin class name to a map from the exact requested name list to its loader. List equality
     * is order-sensitive, so ["A","B"] and ["B","A"] get separate loaders.
     */
    private static Map<String, Map<List<String>, URLClassLoader>> requestToClassloader = new ConcurrentHashMap<>();
    /**
     * Fair, so waiting runs acquire the lock in arrival order; it guards the loader cache and is
     * held for a whole run.
     */
    private static Lock mapLock = new ReentrantLock(true);

    /**
     * Record model manager.
     */
    protected RecordModelManager recMan;

    /**
     * Instance manager
     */
    protected RecordModelInstanceManager instMan;

    /**
     * Transaction manager
     */
    protected RecordModelTransactionManager transMan;

    /**
     * Relationship manager
     */
    protected RecordModelRelationshipManager relationshipMan;

    /**
     * DataFieldDefinitionManager manager
     */
    protected DataFieldDefinitionManager defMan;

    /**
     * Root context for the plugin. This is the context to be used for
     * exemplar operations within the plugin.
     */
    protected ExemplarContext exemplarContext;

    /**
     * Internal (slash-separated) names of the classes of interest; null means no filter, so every
     * class file counts as interesting.
     */
    private List<String> classImplementationToListen;

    /**
     * Turns dotted names into ASM internal form, e.g. "com.a.Foo" to "com/a/Foo", dropping nulls
     * and duplicates; '$' is kept, which matches ASM's "com/a/Outer$Inner". It only affects scans
     * that run after it is called.
     */
    protected final void setInterestingClassNames(Collection<String> classNames) {
        this.classImplementationToListen = classNames.stream()
                .filter(Objects::nonNull)
                .map(className -> className.replace(".", "/"))
                .distinct()
                .collect(Collectors.toList());
    }

    /**
     * Called on this instance at the start of runPlugin, and again reflectively on the re-created
     * instance once its user object and server plugin context are set.
     */
    public final void buildExemplarContext(){
        exemplarContext = new ExemplarPluginContextRoot(this);

        recMan = exemplarContext.getSingletonManager().getInstance(RecordModelManager.class);
        instMan = recMan.getInstanceManager();
        transMan = recMan.getTransactionManager();
        relationshipMan = recMan.getRelationshipManager();
        defMan = exemplarContext.getSingletonManager().getInstance(DataFieldDefinitionManager.class);
    }

    /**
     * Informs SapioAdmin separately.
     * Sapio Admin users will see messages with "[SapioAdmin]" prepended
     * @param message   the message to display
     */
    public void informSapioAdmin(String message){
        try{
            // A null group counts as not admin; the group name match ignores case.
            boolean isUserSapioAdmin = user.getUserGroup() != null && "Sapio Admin".equalsIgnoreCase(user.getUserGroup().getGroupName());
            if (isUserSapioAdmin){
                clientCallback.displayInfo(StringUtil.formatDisplayMessage("[SapioAdmin] " + message, MESSAGE_LINE_LIMIT));
            }
        }
        catch(Throwable t){
            // Reached only on failure, e.g. a null user or callback; non-admin users get neither a
            // display nor a log entry.
            logInfo(message);
        }
    }

    /**
     * ASCII message display. Formatted to be within 75 characters per line to ensure
     * the message does not "line-wrap" on the client.
     * @param message   The client message to display
     */
    public void displayFormattedInfo(String message){
        try {
            // If formatting or display throws, the raw text goes to the info log instead.
            clientCallback.displayInfo(StringUtil.formatDisplayMessage(message, MESSAGE_LINE_LIMIT));
        }
        catch(Throwable t){
            //incase an exception happens in the formatter...
            logInfo(message);
        }
    }

    /**
     * ASCII message display. Formatted to be within 75 characters per line to ensure
     * the message does not "line-wrap" on the client.
     * @param message    The client message to display
     */
    public void displayFormattedWarning(String message){
        try {
            clientCallback.displayWarning(StringUtil.formatDisplayMessage(message, MESSAGE_LINE_LIMIT));
        }
        catch(Throwable t){
            //incase an exception happens in the formatter...
            logInfo(message);
        }
    }

    /**
     * ASCII message display. Formatted to be within 75 characters per line to ensure
     * the message does not "line-wrap" on the client.
     * @param message    The client message to display
     */
    public void displayFormattedError(String message){
        try {
            clientCallback.displayError(StringUtil.formatDisplayMessage(message, MESSAGE_LINE_LIMIT));
        }
        catch(Throwable t){
            //incase an exception happens in the formatter...
            logInfo(message);
        }
    }

    /**
     * Serialized by mapLock across every subclass in the JVM, including the time the inner execute
     * takes. Any Throwable is logged and turned into a failed result.
     */
    public final PluginResult runPlugin(){
        buildExemplarContext();
        mapLock.lock();
        // Saved after the lock is taken so the finally block can restore it whichever way the
        // method exits.
        ClassLoader prevClassLoader = Thread.currentThread().getContextClassLoader();
        try{
            // The user object must be an Object[] whose first element is a List<String> of class
            // names; anything else throws here and ends in the catch below.
            Object[] objs = (Object[]) userObject;
            @SuppressWarnings("unchecked")
            List<String> classesToLoad =  (List<String>) objs[0];

            // we construct a classloader if necessary, and cache it for later use
            if(!hasClassLoader(this.getClass().getName(), classesToLoad)){
                List<URL> urls = new ArrayList<>();
                for(String clName : classesToLoad){
                    // Nested classes are looked up under the dotted name that reloadJarMap
                    // stores, for example "com.a.Outer$Inner" becomes "com.a.Outer.Inner".
                    if (clName.contains("$")) {
                        clName = clName.replace('$', '.');
                    }
                    URL url = jarMap.get(clName);
                    if(url == null){
                        // A miss triggers a full rescan of the application directory, which adds
                        // to jarMap; the name is then looked up again.
                        reloadJarMap();
                    }
                    url = jarMap.get(clName);
                    if (url == null) {
                        String error = "AccessionService.RemoteObjectHelperPlugin: URL Not found in server app. Provided classnames are "  + clName;
                        if(clientCallback != null){
                            clientCallback.displayError(error);
                        }
                        logError(error);
                        // The finally block still restores the context loader and releases the
                        // lock on this early return.
                        return new PluginResult(false);
                    }
                    urls.add(url);
                }

                URL[] urlArr = urls.toArray(new URL[]{});
                // The parent is this class's own loader, so classes not in the listed jars are
                // resolved through it.
                URLClassLoader urlClassLoader = new URLClassLoader(urlArr, getClass().getClassLoader());
                // Cached under the list as received, with '$' names intact, so a later identical
                // request skips the URL lookup.
                setClassLoader(this.getClass().getName(), classesToLoad, urlClassLoader);
            }

            URLClassLoader urlClassLoader = getClassLoader(this.getClass().getName(), classesToLoad);

            // Lets code inside execute that loads through the thread context loader see the listed
            // jars.
            Thread.currentThread().setContextClassLoader(urlClassLoader);

            // re-create this plugin inside the class loader and run it there
            Class<?> pluginClass = Class.forName(this.getClass().getName(), false, urlClassLoader);
            Object pluginObj = pluginClass.newInstance();

            Method userObjMethod = pluginClass.getMethod("setUserObject", Object.class);
            // The user object and server plugin context are copied onto the new instance first, so
            // it works on the same request before building its own context.
            userObjMethod.invoke(pluginObj, userObject);

            Method setServerPluginContextMethod = pluginClass.getMethod("setServerPluginContext", ServerPluginContext.class);
            setServerPluginContextMethod.invoke(pluginObj, serverPluginContext);

            Method buildExemplarContext = pluginClass.getMethod("buildExemplarContext");
            buildExemplarContext.invoke(pluginObj);

            Method executeMethod = pluginClass.getMethod("execute");
            // Exceptions thrown by the inner execute come back wrapped by Method.invoke and are
            // handled by the catch below.
            return (PluginResult) executeMethod.invoke(pluginObj);
        }
        catch (Throwable e){
            logError(e);
            return new PluginResult(false);
        }
        finally{
            Thread.currentThread().setContextClassLoader(prevClassLoader);
            mapLock.unlock();
        }
    }

    private boolean hasClassLoader(String pluginClassName, List<String> classesToLoad) {
        if(!requestToClassloader.containsKey(pluginClassName)){
            return false;
        }
        // Two-level lookup; false if the plugin class has no entry or the exact name list is
        // absent.
        return requestToClassloader.get(pluginClassName).containsKey(classesToLoad);
    }

    private URLClassLoader getClassLoader(String pluginClassName, List<String> classesToLoad) {
        // Only called after hasClassLoader or setClassLoader under mapLock, so both levels exist.
        return requestToClassloader.get(pluginClassName).get(classesToLoad);
    }

    /**
     * Creates the inner map on first use for a plugin class; check-then-put is safe here because
     * callers hold mapLock.
     */
    private void setClassLoader(String pluginClassName, List<String> classesToLoad, URLClassLoader urlClassLoader) {
        if(!requestToClassloader.containsKey(pluginClassName)){
            requestToClassloader.put(pluginClassName, new ConcurrentHashMap<>());
        }
        requestToClassloader.get(pluginClassName).put(classesToLoad, urlClassLoader);
    }

    @Override
    protected void finalize() throws Throwable {
        // The maps are static, so this closes every cached loader for every plugin class, not only
        // loaders created through this instance. It waits for a running run, and drops the closed
        // loaders so that later runs build new ones.
        mapLock.lock();
        try{
            for(String pluginClassName : requestToClassloader.keySet()){
                Map<List<String>, URLClassLoader> pluginLoaders = requestToClassloader.get(pluginClassName);

                for(URLClassLoader cl : pluginLoaders.values()){
                    try{
                        // Close failures are ignored so the remaining loaders still get closed.
                        cl.close();
                    }
                    catch(Exception e){
                        // noop
                    }
                }
            }
            requestToClassloader.clear();
        }
        finally{
            mapLock.unlock();
        }
    }

    /**
     * Runs on the instance re-created inside the class loader, after its exemplar context and
     * managers are built.
     */
    public abstract PluginResult execute() throws Throwable;

    /**
     * Returns false for non-class files and true for any class file when no filter is set;
     * otherwise it reads the class name from the bytecode, not from the path.
     */
    private boolean isInterestingClassFile(Path classFilePath, Map<String, ClassInfo> internalClassNameToClassInfo) throws IOException {
        String filename = classFilePath.getFileName().toString();
        if (!filename.endsWith(".class")) {
            return false;
        }

        // if filters are null, everything meets the criteria
        if (classImplementationToListen == null) {
            return true;
        }

        try (InputStream is = Files.newInputStream(classFilePath, StandardOpenOption.READ)) {
            ClassReader reader = new ClassReader(is);
            String internalClassName = reader.getClassName();
            return isClassInterestingHelper(internalClassName, internalClassNameToClassInfo);
        }
    }

    private boolean isClassInterestingHelper(String classInternalName,
                                             Map<String, ClassInfo> internalClassNameToClassInfo) {
        if (classImplementationToListen.contains(classInternalName)) {
            return true;
        }

        ClassInfo classInfo = internalClassNameToClassInfo.get(classInternalName);
        // Classes absent from the scan, such as JDK classes, end that branch of the search.
        if (classInfo == null) {
            return false;
        }
        String superClassInternalName = classInfo.superClassName;
        if (!StringUtils.isBlank(superClassInternalName)
                && isClassInterestingHelper(superClassInternalName, internalClassNameToClassInfo)) {
            return true;
        }

        Set<String> interfaces = classInfo.interfaceClassNames;
        for (String interfaceInternalClassName : interfaces) {
            if (!StringUtils.isBlank(interfaceInternalClassName)
                    && isClassInterestingHelper(interfaceInternalClassName, internalClassNameToClassInfo)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs under mapLock from runPlugin. Its side effect is adding entries to jarMap; nothing is
     * removed.
     */
    private void reloadJarMap() throws IOException, ServerException, URISyntaxException {
        ServerPluginDescriptor myDesc = dataMgmtServer.getServerPluginManager(user).getPluginDescriptor(this.getClass().getName());
        URL myURL = myDesc.getJarUrl();
        Path myPath = Paths.get(myURL.toURI());
        // Grandparent of this plugin's jar, e.g. "/app/plugins/x.jar" gives "/app".
        Path appDir = myPath.getParent().getParent();

        // With filtering on, only subdirectories named plugins, lib or applib are searched below
        // the app directory.
        List<Path> paths = listFilesAndFilesSubDirectories(appDir, true);

        // Concurrent map because the parallel stream below writes to it from several threads.
        Map<String, ClassInfo> internalClassNameToClassInfo = new ConcurrentHashMap<>();

        // first pass, find all classes
        paths.parallelStream().forEach(path -> {
            // Every file is opened as a zip file system; files that are not archives throw and are
            // logged as warnings without stopping the scan.
            try (FileSystem zipFS = FileSystems.newFileSystem(path, null)) {
                Iterable<Path> rootDirs = zipFS.getRootDirectories();
                for (Path rootPath : rootDirs) {
                    List<Path> allDescendants = listFilesAndFilesSubDirectories(rootPath, false);

                    for (Path descendant : allDescendants) {
                        String filename = descendant.getFileName().toString();
                        if (filename.endsWith(".class")) {
                            try (InputStream is = Files.newInputStream(descendant, StandardOpenOption.READ)) {
                                ClassReader reader = new ClassReader(is);
                                String internalClassName = reader.getClassName();
                                // A class name found in several archives keeps whichever entry was
                                // written last, and that order is not fixed under a parallel
                                // stream.
                                internalClassNameToClassInfo.put(internalClassName,
                                        new ClassInfo(internalClassName, reader.getSuperName(), reader.getInterfaces()));
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                exemplarContext.getLogger().warn("Unable to load jars in " + path.toString(), t);
            }
        });

        // second pass, check the classes and record the jar of each matching class.
        paths.parallelStream().forEach(path -> {
            // only jar files are scanned
            if (!path.getFileName().toString().endsWith(".jar")) {
                // The first pass reads every archive for ancestry data, but only .jar files can
                // become jarMap values.
                return;
            }

            try (FileSystem zipFS = FileSystems.newFileSystem(path, null)) {
                Iterable<Path> rootDirs = zipFS.getRootDirectories();
                for (Path rootPath : rootDirs) {
                    List<Path> allDescendants = listFilesAndFilesSubDirectories(rootPath, false);

                    for (Path descendant : allDescendants) {
                        // check filter list matches the class file
                        if (isInterestingClassFile(descendant, internalClassNameToClassInfo)) {
                            String name = descendant.toString();
                            if (name.startsWith("/") || name.startsWith("\\")) {
                                name = name.substring(1);
                            }
                            // Strips the leading separator and the suffix, e.g.
                            // "/com/a/Outer$Inner.class" becomes "com.a.Outer.Inner".
                            name = name.substring(0, name.indexOf(".class"));
                            name = name.replace('$', '.');
                            name = name.replace('/', '.');
                            name = name.replace('\\', '.');
                            // If several jars contain the same class, the last write decides which
                            // jar is used.
                            jarMap.put(name,  path.toUri().toURL());
                        }
                    }
                }
            } catch (Throwable t) {
                exemplarContext.getLogger().warn("Unable to load jars in " + path.toString(), t);
            }
        });

        if (classImplementationToListen == null) {
            exemplarContext.getLogger().warn("An implementation of RemoteObjectHelperPlugin does not specify a filter class. This may cause unnecessary heap usage.");
        }

        // The count covers all entries gathered so far, including those from earlier reloads.
        exemplarContext.getLogger().info("Remote object helper startup completed. " + jarMap.size() + " classes are now loadable through RMI.");
    }

    /**
     * Recursive listing of regular files only; with filter false every subdirectory is entered, as
     * used inside jar roots.
     */
    private List<Path> listFilesAndFilesSubDirectories(Path dir, boolean filter) throws IOException {
        List<Path> ret = new ArrayList<>();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
            for (Path entry: stream) {
                if (Files.isDirectory(entry)) {
                    //filter removes directories that aren't likely to contain libraries
                    if(!filter || entry.endsWith("plugins") || entry.endsWith("lib") || entry.endsWith("applib")){
                        ret.addAll(listFilesAndFilesSubDirectories(entry, filter));
                    }
                } else if (Files.isRegularFile(entry)){
                    ret.add(entry);
                }
            }
        }
        return ret;
    }


    /**
     * Ancestry record of one class from the first scan pass; equality and hashing use only the
     * internal class name.
     */
    public static final class ClassInfo {
        String internalClassName;
        String superClassName;
        Set<String> interfaceClassNames = new HashSet<>();

        public ClassInfo(String internalClassName, String superClassName, String[] interfaces) {
            this.internalClassName = internalClassName;
            this.superClassName = superClassName;
            // ASM's getInterfaces gives an array of internal names, empty when the class
            // implements none.
            interfaceClassNames.addAll(Arrays.asList(interfaces));
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((internalClassName == null) ? 0 : internalClassName.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            ClassInfo other = (ClassInfo) obj;
            if (internalClassName == null) {
                if (other.internalClassName != null)
                    return false;
            } else if (!internalClassName.equals(other.internalClassName))
                return false;
            return true;
        }
    }
}
