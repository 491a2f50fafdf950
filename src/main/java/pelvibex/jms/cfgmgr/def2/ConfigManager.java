/*
 * Keeps component configuration in an XML file named Configs.xml under a configuration directory,
 * with per-class default XML files in its "defaults" subdirectory. createService or
 * loadConfigsFromPath parses Configs.xml into m_persistedConfigs, keyed by ObjectName. loadConfig
 * then builds an IConfig from three sources: class metadata from XmlMBeanInfoBuilder, values from
 * the defaults file, and the persisted element's attributes and child elements. It records the
 * result in registeredConfigs and can register it with the MBean server. The save methods read
 * Configs.xml, edit the DOM, serialize it to a temp file and copy that file over the original, so
 * configFile must be set before any of them is called.
 */
package pelvibex.jms.cfgmgr.def2;

import com.pelvibex.util.ExceptionUtil;
import com.pelvibex.util.lang.ClassUtil;
import com.pelvibex.xml.dom.DOMUtil;

import pelvibex.jms.cfgmgr.CfgmgrErrorCodes;
import pelvibex.jms.cfgmgr.ConfigManagerHelper;
import pelvibex.jms.cfgmgr.IConfigurationManager;
import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.config.ConfigErrorCodes;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.jmx.ComponentMBean;
import pelvibex.jms.jmx.util.ComplexModelMBeanInfo;
import pelvibex.jms.jmx.util.JMXUtil;
import pelvibex.jms.util.XMLUtil;
import pelvibex.management.DescriptorConstants;
import pelvibex.management.builder.XmlMBeanInfoBuilder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.management.Descriptor;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.ObjectName;
import javax.management.modelmbean.DescriptorSupport;
import javax.management.modelmbean.ModelMBeanAttributeInfo;
import javax.management.modelmbean.ModelMBeanConstructorInfo;
import javax.management.modelmbean.ModelMBeanNotificationInfo;
import javax.management.modelmbean.ModelMBeanOperationInfo;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * Relies on ComponentMBean for getState, isRegistered and m_mBeanServer, which save and loadConfig
 * use.
 */
public class ConfigManager extends ComponentMBean implements IConfigurationManager,
                                                             ConfigErrorCodes,
                                                             CfgmgrErrorCodes{

    /**
     * Cache from class name to the root Element of that class's defaults file, filled lazily by
     * loadDefaultElement and never cleared, so a defaults file is read at most once per class.
     */
    public Hashtable m_defaultConfigs    = new Hashtable();
    /**
     * Cache from class name to the ComplexModelMBeanInfo built by loadMBeanInfo; callers get the
     * cached object itself, not a copy.
     */
    public Hashtable m_defaultMBeanInfo  = new Hashtable();
    /**
     * Parsed top-level nodes of Configs.xml: each Element is keyed by the ObjectName from its
     * ObjectName attribute, and each Comment is keyed by its child index as a String;
     * loadPersistedConfigs refills it.
     */
    public Hashtable m_persistedConfigs  = new Hashtable();
    String dbPath = System.getProperty("FMQ_DB_PATH");
    /**
     * Only stored and returned by the two accessors below.
     */
    private boolean offline;

    /**
     * Points at Configs.xml under configPath; stays null until createService or setConfigPath
     * runs, and every method that reads or writes the persisted file uses it.
     */
    private File configFile = null;
    /**
     * IConfig objects handed out by loadConfig, keyed by their registration name (the key list
     * with ",type=config" appended); save writes these, and getUnregisteredPersistedConfigs uses
     * the keys to decide which persisted entries to copy through.
     */
    private Hashtable registeredConfigs = new Hashtable();
    /**
     * Read once when the object is built; if the property is unset, string concatenation makes the
     * file path start with "null".
     */
    private String configPath = System.getProperty("FMQ_CONFIG_PATH");
    private Logger logger = null;

    /**
     * Shares the two cache tables with ConfigManagerHelper through its static fields, so the most
     * recently constructed manager decides which maps the helper sees.
     */
    public ConfigManager() {
        logger = Logger.getLogger("ConfigManager");
        System.setProperty("USE_NEW_CONFIG", "true");

        ConfigManagerHelper.defaultValueMap = m_defaultConfigs;
        ConfigManagerHelper.defaultMBeanValueMap = m_defaultMBeanInfo;
    }

    /**
     * Runs the manager on its own against a fixed configuration directory and prints the
     * class-level default attributes of one configuration class.
     */
    public static void main(String[] args) {
        try {
            // Must be set before construction, because the configPath field initializer reads this
            // property.
            System.setProperty("FMQ_CONFIG_PATH",
                               "D:\\fioranodev_SOA2006_installer\\fmq\\profiles\\PelvibexMQ_XA\\conf");
            ConfigManager manager = new ConfigManager();
            manager.createService();
            Hashtable map = manager.loadClassLevelAttributes("pelvibex.jms.rdbms.def.config.DBManagerConfig");
            System.out.println(map);
            System.exit(0);
            manager.createService();
            manager.saveMBeanInstanceConfig("PelvibexMQ.Repeater:Name=RepeaterManager,type=config",
                                            manager.loadInstanceConfigMBeanInfo("pelvibex.jms.cfg.rp2.dxml.Repeater",
                                             "PelvibexMQ.Repeater:Name=RepeaterManager,type=config"));
        }
        catch(Exception ee) {
            // Any failure is only printed; main does not set an exit status for it.
            ee.printStackTrace();
        }

    }

    /**
     * Copies src over dest through one buffer sized by available(); the temp-file-then-copy
     * writers below use it to replace the real configuration file.
     */
    private static void copyFile(File src,File dest) throws Exception {
        // A missing source is reported as a plain Exception carrying this code string, not as an
        // IOException.
        if (!src.exists())
            throw new Exception("COULD_NOT_CREAT_TEMPFILE");
        FileInputStream fin = new FileInputStream(src);
        FileOutputStream fout = new FileOutputStream(dest);
        byte[] out = new byte[fin.available()];
        BufferedInputStream bfin = new BufferedInputStream(fin);
        bfin.read(out);
        fout.write(out);
        bfin.close();
        fout.close();
    }

    /**
     * The resource this component exposes is the manager itself.
     */
    public Object getResource() {
        return this;
    }

    /**
     * Any Throwable gives null, including the NullPointerException raised when configFile has not
     * been set yet.
     */
    public String getConfigurationFilePath() {
        try{
            return configFile.getCanonicalPath();
        }catch(Throwable th) {
            return null;
        }
    }

    /**
     * Repoints configFile at the new directory but does not reread it, so m_persistedConfigs keeps
     * its old contents until createService or loadConfigsFromPath runs.
     */
    public void setConfigPath(String configPath) {
        this.configPath = configPath;
        configFile = new File(this.configPath + File.separator + "Configs.xml");
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean getOffline() {
        return offline;
    }

    /**
     * Building a File does not touch the disk; a missing or unparsable Configs.xml is reported by
     * loadPersistedConfigs as a PelvibexException.
     */
    public void createService() throws PelvibexException {
        try {
            configFile = new File(configPath + File.separator + "Configs.xml");
        }
        catch (Exception e) {
            logger.error("Could not find persisted configurations file, Components may not work properly",e);
            throw new PelvibexException(e);
        }

        logger.info("Loading persisted configuration");
        loadPersistedConfigs(configFile);
        logger.info("Configuration loaded successfully from " + configFile.getAbsolutePath());
    }

    /**
     * Saves on shutdown only when the system property saveConfigs is exactly "true", as
     * Boolean.getBoolean requires.
     */
    public void destroyService() throws PelvibexException {
        if (Boolean.getBoolean("saveConfigs")) {
            save();
        }
    }

    /**
     * Serializes one config into a fresh document and merges it into Configs.xml by its ObjectName
     * through saveElementToConfigFile.
     */
    public void save(IConfig cfg) throws PelvibexException {
        Document doc = null;
        try{
            doc = DOMUtil.createDOMBuilder(false,null,null).newDocument();
        }catch(ParserConfigurationException e){
            throw new PelvibexException(ConfigManager.class,"XML_PARSER_ERROR",e);
        }
        Element e = cfg.toXML(doc);
        // An element whose only attribute is ObjectName carries no values, so it is not written;
        // for example an element with just ObjectName="d:Name=x,type=config" returns here.
        if(e.getAttributes().getLength()==1 && e.getAttributes().item(0).getNodeName().equals("ObjectName"))
            return;
        saveElementToConfigFile(e,this.configFile);

    }

    /**
     * Rewrites the whole of Configs.xml from two sources: the registered configs, and the
     * persisted entries (including comments) that no registered config covers.
     */
    public void save() throws PelvibexException {
        // Only states 3 and 0 are accepted, the two the message names; any other state throws
        // before anything is written.
        if(getState() != 3 && getState() != 0){
            throw new PelvibexException("Configurations could not be saved as ConfigManager is neither in STARTED nor in STOPPED State");
        }
        try {
            Document doc = null;
            try{
                doc = DOMUtil.createDOMBuilder(false,null,null).newDocument();
            }catch(ParserConfigurationException e){
                throw new PelvibexException(ConfigManager.class,"XML_PARSER_ERROR",e);
            }
            // The namespace is set as an ordinary attribute on a non-namespaced element, so it
            // only appears as text in the output.
            Element e = doc.createElement("Container");
            e.setAttribute("xmlns", "http://pelvibex.com/types/common");
            Enumeration enumRegisteredConfigs = registeredConfigs.elements();
            while (enumRegisteredConfigs.hasMoreElements()) {
                IConfig cfg = (IConfig) enumRegisteredConfigs.nextElement();
                // The modified flag is cleared first and checked after toXML and getPCDATA, so a
                // registered config is written only if that flag is set again in between. A
                // registered config that is not written is also missing from the persisted
                // copy-through below, so it is absent from the new file.
                cfg.setModified(false);
                Element child = cfg.toXML(doc);
                if (cfg.getPCDATA() != null) {
                    // Character data travels as a text child of the config's element, which
                    // buildInstanceMBeanInfo reads back into PCDATA.
                    child.appendChild(doc.createTextNode(cfg.getPCDATA()));
                }
                if(cfg.isModified())
                    e.appendChild(child);
            }

            // Unregistered persisted nodes come from another document and must be imported (deep)
            // before they can be appended here.
            Hashtable unRegisteredConfigs = getUnregisteredPersistedConfigs();
            Enumeration enumUnRegisteredConfigs = unRegisteredConfigs.elements();
            while(enumUnRegisteredConfigs.hasMoreElements()) {
                Node n = (Node) enumUnRegisteredConfigs.nextElement();
                e.appendChild(doc.importNode(n,true));
            }
            // The Container element, not a Document, is written over configFile, so the output has
            // no declaration (createOutputFormat also omits it).
            serializeElement(e);
        }
        catch (Throwable th) {
            // Every failure, including parser setup errors already wrapped above, is wrapped again
            // with this message.
            throw new PelvibexException("Configurations could not be saved", th);
        }
        System.out.println("Configurations persisted successfully");
        logger.info("Configurations persisted successfully");
    }


    /**
     * Always registers the loaded config with the MBean server; callers share the lock on this
     * manager with the three-argument loadDMI and deleteConfig.
     */
    public synchronized IConfig loadDMI(String className,
                                      ObjectName dmiName) throws
                PelvibexException {
        return  loadConfig(className,dmiName,true);
    }

    /**
     * Builds JMX metadata for a configuration class from a fresh instance through
     * XmlMBeanInfoBuilder and caches it by class name.
     */
    public  ComplexModelMBeanInfo loadMBeanInfo(String className) throws
            PelvibexException {
        try {
            // A cache hit returns the same object every earlier caller got.
            if (m_defaultMBeanInfo.containsKey(className))
                return (ComplexModelMBeanInfo) m_defaultMBeanInfo.get(className);
            // The class needs an accessible no-argument constructor; the instance is used only to
            // feed the builder.
            Object objectInstance = loadClass(className).newInstance();
            XmlMBeanInfoBuilder builder = new XmlMBeanInfoBuilder(objectInstance);
            builder.build();
            Descriptor descriptor = builder.getClassDescriptor();
            if (descriptor == null)
                descriptor = new DescriptorSupport();
            // The name and descriptorType fields are always overwritten, whatever the builder
            // supplied.
            descriptor.setField("name", className);
            descriptor.setField("descriptorType", "mbean");
            //if the descriptor does not have the config element id, put the fully qualified class name
            if (descriptor.getFieldValue(DescriptorConstants.CONFIG_XML_ELEM_ID) == null)
                descriptor.setField(DescriptorConstants.CONFIG_XML_ELEM_ID, className);
            ModelMBeanAttributeInfo infos[] = (ModelMBeanAttributeInfo[]) builder.getMBeanAttributeInfo();
            ModelMBeanAttributeInfo mbeanAttributes[] = new ModelMBeanAttributeInfo[infos.length];
            for (int i = 0; i < infos.length; i++) {
                String dispName = (String) infos[i].getDescriptor().getFieldValue(DescriptorConstants.
                        ATTR_DISPLAY_NAME);
                // The display name becomes the attribute name unless it is missing or contains a
                // space; for example a display name "MaxSize" replaces the attribute name, while
                // "Max Size" falls back to the builder's own name.
                if (dispName == null || dispName.indexOf(" ") != -1)
                    dispName = infos[i].getName();
                Descriptor desc = infos[i].getDescriptor();
                // The descriptor's name field is replaced so that it matches the chosen attribute
                // name.
                desc.removeField("name");
                desc.setField("name", dispName);
                mbeanAttributes[i] = new ModelMBeanAttributeInfo(dispName, infos[i].getType(),
                        infos[i].getDescription(), infos[i].isReadable(), infos[i].isWritable(),
                        infos[i].isIs(), desc);
            }
            ComplexModelMBeanInfo mbeanInfo = new ComplexModelMBeanInfo(className,
                    "Managed class is " + className,
                    mbeanAttributes,
                    (ModelMBeanConstructorInfo[]) builder.getMBeanConstructorInfo(),
                    (ModelMBeanOperationInfo[]) builder.getMBeanOperationInfo(),
                    (ModelMBeanNotificationInfo[]) builder.getMBeanNotificationInfo(),
                    descriptor);
            m_defaultMBeanInfo.put(className, mbeanInfo);
            return mbeanInfo;
        }
        catch (Exception ex) {
            // Any failure, including a class that cannot be loaded or instantiated, becomes a
            // PelvibexException naming the class.
            throw new PelvibexException("Faild to load XML metadata for class :: "
                    + className, ex);
        }
    }

    /**
     * Returns null when Configs.xml had no element for this name; otherwise it merges that element
     * onto the class metadata, and buildInstanceMBeanInfo can itself return null on failure.
     */
    public  ComplexModelMBeanInfo loadInstanceConfigMBeanInfo(String className,
                                                                        String dmiName) throws
            PelvibexException {
        // The name string is parsed the same way loadPersistedConfigs parsed the ObjectName
        // attribute, so it must match a stored key, type=config included.
        Element persistedCompoent = (Element) m_persistedConfigs.get(JMXUtil.getObjectName(dmiName));
        if(persistedCompoent==null)
            return null;
        return buildInstanceMBeanInfo(className, persistedCompoent);
    }

    /**
     * Writes the config's element to defaults/<class>.xml, with '/' in the class name turned into
     * '.'. It does not touch m_defaultConfigs, so a class whose defaults were already read keeps
     * the cached element.
     */
    public  void saveMBeanDefaultConfig(ComplexModelMBeanInfo config) throws
            PelvibexException {
        try {
            if (config == null)
                throw new PelvibexException("CONFIG_IS_NULL");
            String configClass = config.getClassName();
            Element e = config.toElement();
            String defaultPath = configPath + File.separator + "defaults";
            File defaultFile = new File(defaultPath);
            // The defaults directory is created on demand, with any missing parents.
            if(!defaultFile.exists())
                defaultFile.mkdirs();
            File defaultConfigFile = new File(defaultPath,configClass.replace('/','.')+".xml");
            File configFile = this.configFile;
            // The temp file is created in the platform temp directory and copied over the defaults
            // file only after serialization finishes.
            File tempFile = java.io.File.createTempFile("Temp","xml");
            FileWriter fileWriter = new FileWriter(tempFile);
            XMLSerializer serializer = new XMLSerializer(fileWriter,createOutputFormat());
            serializer.serialize(e);
            fileWriter.close();
            copyFile(tempFile,defaultConfigFile);
            tempFile.delete();
        }
        catch (Exception ex) {
            throw new PelvibexException(ex);
        }
    }


    /**
     * Stamps the ObjectName attribute onto the config's element and merges it into Configs.xml;
     * m_persistedConfigs is not updated, so loads in this process still see the old persisted
     * element.
     */
    public  void saveMBeanInstanceConfig(String dmiName,ComplexModelMBeanInfo dmiConfigInfo) throws
            PelvibexException {
        if(dmiConfigInfo==null){
            throw new PelvibexException("CONFIG_IS_NULL");
        }
        Element e;
        try{
            e  = dmiConfigInfo.toElement();
            e.setAttribute("ObjectName",dmiName);
        }catch(Exception ex){
            throw new PelvibexException("Could not Save configuration for objectName :: "+dmiName,ex);
        }
        saveElementToConfigFile(e,this.configFile);
    }

    /**
     * Keys must be Strings and values ComplexModelMBeanInfo or a ClassCastException is thrown;
     * saving stops at the first failure, and entries written before it stay written.
     */
    public  void saveMBeanInstanceConfig(Map pairs) throws PelvibexException {
        for(Object objectName:pairs.keySet()) {
            ComplexModelMBeanInfo config = (ComplexModelMBeanInfo) pairs.get(objectName);
            saveMBeanInstanceConfig((String) objectName,config);
        }
    }

    

    /**
     * Reads the root attributes of the class's defaults file and converts each value to the return
     * type of the class's matching accessor. Returns an empty table when there is no defaults file
     * or when any step fails, since failures are logged rather than thrown.
     */
    public Hashtable loadClassLevelAttributes(String className) throws
            PelvibexException {
        try {
            Element defaultElement = loadDefaultElement(className);
            if(defaultElement==null)
                return new Hashtable();
            Class clazz = null;
            try {
                // Only Class.forName is tried here, not the context-loader fallback used by
                // loadClass.
                clazz = Class.forName(className);
            }
            catch (ClassNotFoundException ex) {
                //class stays null; the attribute values are then kept as strings
            }
            // Every root attribute is converted, and convertAttributeValue throws for one with no
            // is/get accessor, which the outer catch turns into an empty result.
            NamedNodeMap nodeMap = defaultElement.getAttributes();
            Hashtable defaultMap = new Hashtable();
            for (int i = 0; i < nodeMap.getLength(); i++) {
                Attr attr = (Attr) nodeMap.item(i);
                String name = attr.getNodeName();
                String value = attr.getValue();
                // For example "Timeout"="30" on a class whose getTimeout returns java.lang.Integer
                // becomes createAttributeValue("java.lang.Integer","30"), which gives Integer 30.
                defaultMap.put(name,convertAttributeValue(clazz,name,value));
            }
            return defaultMap;
        }
        catch (Exception ex) {
            logger.error("Could not load class level attributes for class",ex);
            return new Hashtable();
        }
    }

    /**
     * Builds one unregistered IConfig for each persisted element whose tag equals the class's
     * CONFIG_XML_ELEM_ID. If none load, it returns a single instance filled from the class
     * metadata alone.
     */
    public Vector loadConfigsForClass(String className) throws
            PelvibexException {
        ComplexModelMBeanInfo classInfo = loadMBeanInfo(className);
        if (classInfo == null)
            throw new PelvibexException("INVALID_CONFIG_CLASS");
        String nodeName = "";
        try {
            Descriptor classDescriptor = classInfo.getMBeanDescriptor();
            // The element tag to match is the descriptor field loadMBeanInfo fills, falling back
            // to the class name.
            nodeName = (String) classDescriptor.getFieldValue(DescriptorConstants.
                    CONFIG_XML_ELEM_ID);
        }
        catch (Exception e) {
            throw new PelvibexException("INVALID_CONFIG_CLASS",e);
        }
        Vector configInstances = new Vector();
        // first try to load from persisted configurations
        Enumeration enumeration = m_persistedConfigs.elements();
        while(enumeration.hasMoreElements()) {
            Node node = (Node) enumeration.nextElement();
            // Comment entries sit in the same table under index keys and are skipped.
            if(node instanceof Comment){
               continue;
            }
            Element persistedElement = (Element) node;
            if (persistedElement.getNodeName().equals(nodeName)) {
                ComplexModelMBeanInfo config = null;
                try {
                    // A null result from buildInstanceMBeanInfo makes toElement throw, which the
                    // catch below logs before skipping this element.
                    config = buildInstanceMBeanInfo(className, persistedElement);
                    IConfig dmi = (IConfig)
                          loadClass(className).newInstance();
                    dmi.fromXML(config.toElement());
                    // The instance keeps the ObjectName string from the file as written, without
                    // the ",type=config" suffix being added.
                    dmi.setObjectName(new ObjectName(persistedElement.getAttribute("ObjectName")));
                    configInstances.add(dmi);
                }catch(Exception ex) {
                    // One bad element is logged and skipped; the loop goes on with the others.
                    logger.error("Could not load persisted configuration for "+className,ex);
                }
            }
        }
        // if unable to load any configurations, try to load from defaults
        if (configInstances.size()==0) {
            try {
                IConfig dmi = (IConfig)
                      loadClass(className).newInstance();
                // Uses loadMBeanInfo, not loadMBeanInfoWithDefaults, so defaults-file values are
                // not applied here and no ObjectName is set.
                dmi.fromXML(classInfo.toElement());
                configInstances.add(dmi);
                
            }
            catch (Exception ex) {
                // The exception is not logged, and the returned Vector is then empty.
                logger.error("Could not load default configuration for "+className);
            }
        }
        return configInstances;
    }

    /**
     * Replaces m_persistedConfigs from <path>/Configs.xml after checking that the file exists;
     * configPath and configFile are left unchanged, so later saves still target the old file.
     */
    public  void loadConfigsFromPath(String path) throws
            PelvibexException {
        if (path == null || path.trim().length() == 0)
            throw new PelvibexException(ConfigManager.class,"INVALID_PATH");
        else {
            // This local shadows the field, so only this load uses the new location.
            File configFile = new File(path + File.separator + "Configs.xml");
            if (!configFile.exists())
                throw new PelvibexException(ConfigManager.class,"INVALID_PATH");
            loadPersistedConfigs(configFile);
        }
    }

    /**
     * Rewrites the ObjectName prefix of each top-level element in the given file, or in configFile
     * when none is given. It then writes the file back and reloads m_persistedConfigs from that
     * file's directory.
     */
    public  void updateDomainPrefix(String oldPrefix, String newPrefix, File configFile) throws PelvibexException {
        File flTemp = this.configFile;
        if (configFile != null)
            flTemp =    configFile;
        try {
            Document doc = null;
            try{
                doc = XMLUtil.createDocument(new InputSource(new FileInputStream(flTemp)));
            }catch (Exception e) {
                throw new PelvibexException(e);
            }
            if(doc==null)
                throw new PelvibexException("COULD_NOT_LOAD_PERSISTED_CONFIGS");
            NodeList children = doc.getDocumentElement().getChildNodes();
            for(int i=0;i<children.getLength();i++){
                Node node = children.item(i);
                // Every other top-level node is treated as carrying an ObjectName attribute; an
                // element without one fails the whole call with a PelvibexException.
                if(node instanceof Text || node instanceof Comment){
                    continue;
                }
                Attr attr = (Attr)node.getAttributes().getNamedItem("ObjectName");
                String value = attr.getNodeValue();
                // This is a raw string prefix test: with oldPrefix "Old" and newPrefix "New",
                // "Old:Name=x" becomes "New:Name=x", and "OldX:Name=x" becomes "NewX:Name=x".
                if(value!=null && value.startsWith(oldPrefix)) {
                    attr.setNodeValue(newPrefix + value.substring(oldPrefix.length()));
                }
            }
            File tempFile = this.configFile;
            File tempFile1 = File.createTempFile("Temp",".xml");

            FileWriter fileWriter = new FileWriter(tempFile1);
            OutputFormat format = createOutputFormat();
            XMLSerializer serializer = new XMLSerializer(fileWriter,format);
            serializer.serialize(doc);
            fileWriter.close();
            // The rewritten document goes back over the file it was read from.
            ConfigManager.copyFile(tempFile1,flTemp);
            tempFile1.delete();
            // loadConfigsFromPath reads <parent>/Configs.xml, so this reloads the edited file only
            // when that file is named Configs.xml.
            loadConfigsFromPath(flTemp.getParent());
        } catch (Exception e) {
            throw new PelvibexException(e);
        }
    }

    

    /**
     * Same as the two-argument loadDMI, but the caller chooses whether to register with the MBean
     * server.
     */
    public synchronized IConfig loadDMI(String className,
                                      ObjectName dmiName,boolean register) throws
                PelvibexException {
        return  loadConfig(className,dmiName,register);
    }

    /**
     * Calls deRegister on the registered config for this name and forgets it; an unknown name is
     * ignored.
     */
    public void deRegisterConfig(ObjectName name) throws PelvibexException {

        if(name == null){
            throw new PelvibexException(ConfigManager.class,"INVALID_CONFIG_NAME");
        }
        // Callers pass the name without the type key; for example "d:Name=m" is looked up as
        // "d:Name=m,type=config".
        ObjectName tmpName = toRegistrationName(name,false);
        IConfig config = (IConfig) registeredConfigs.get(tmpName);
        if(config!=null){
            config.deRegister();
            registeredConfigs.remove(tmpName);
        }
    }

    /**
     * Removes the config from m_persistedConfigs and from Configs.xml; a registered instance stays
     * in registeredConfigs.
     */
    public synchronized void deleteConfig(ObjectName name) throws PelvibexException {
        if(name == null){
            throw new PelvibexException(ConfigManager.class,"INVALID_CONFIG_NAME");
        }
        ObjectName tmpName = toRegistrationName(name,false);
        m_persistedConfigs.remove(tmpName);
        // The file entry is matched by exact string equality between this name's string form and
        // the ObjectName attribute.
        String dminame=tmpName.toString();
        try {
            Document doc = null;
            try{
                doc = XMLUtil.createDocument(new InputSource(new FileInputStream(this.configFile)));
            }catch (Exception e) {
                throw new PelvibexException(e);
            }
            if(doc==null)
                throw new PelvibexException("COULD_NOT_LOAD_PERSISTED_CONFIGS");

            Element documentElement = doc.getDocumentElement();
            NodeList children = documentElement.getChildNodes();

            for(int i=0;i<children.getLength();i++){
                Node node = children.item(i);
                if(node instanceof Text || node instanceof Comment){
                    continue;
                }
                // Each top-level element must carry ObjectName; one without it fails the call.
                Attr attr = (Attr)node.getAttributes().getNamedItem("ObjectName");
                String value = attr.getNodeValue();
                if(value!=null && value.equals(dminame)) {
                    documentElement.removeChild(node);
                    // Only the first matching element is removed.
                    break;
                }
            }
            File tempFile = this.configFile;
            File tempFile1 = File.createTempFile("Temp",".xml");
            FileWriter fileWriter = new FileWriter(tempFile1);
            OutputFormat format = createOutputFormat();
            XMLSerializer serializer = new XMLSerializer(fileWriter,format);
            serializer.serialize(doc);
            fileWriter.close();
            // The edited document replaces configFile through the temp copy.
            ConfigManager.copyFile(tempFile1,this.configFile);
            tempFile1.delete();
        } catch (Exception e) {
            throw new PelvibexException(e);
        }
    }

    /**
     * Collects the persisted entries that save should carry over: every Comment, keyed "0", "1",
     * ... in the order met, and every Element whose name has no registered config. Hashtable
     * iteration order is unspecified, so the saved order can differ from the file's.
     */
    private Hashtable getUnregisteredPersistedConfigs() throws PelvibexException{
        Hashtable unRegisteredConfigs = new Hashtable();
        Enumeration enumPersistentConfigs = m_persistedConfigs.elements();
        int count= 0;
        while(enumPersistentConfigs.hasMoreElements()){
            Object o = enumPersistentConfigs.nextElement();
            if(o instanceof Comment){
                unRegisteredConfigs.put(count+"",o);
                count++;
                continue;
            }
            Element e = (Element)o;
            String dmiName = e.getAttribute("ObjectName");
            ObjectName  name = JMXUtil.getObjectName(dmiName);
            // ObjectName equality ignores key order, but a persisted name matches a registered one
            // only if its attribute already includes type=config.
            if(registeredConfigs.get(name)==null){
                unRegisteredConfigs.put(name,e);
            }
        }
        return unRegisteredConfigs;
    }
    

    /**
     * Writes the element to a temp file and copies that file over configFile; save does not use
     * the returned string.
     */
    private String serializeElement(Element e) throws PelvibexException {
        try {
            File tempFile =this.configFile;
            File tempFile1 = File.createTempFile("Temp","xml");
            
            FileWriter fileWriter = new FileWriter(tempFile1);
            if(e instanceof Document){
                XMLSerializer serializer = new XMLSerializer(fileWriter,createOutputFormat());
                serializer.serialize((Document)e);
            }else {
                XMLSerializer serializer = new XMLSerializer(fileWriter,createOutputFormat());
                serializer.serialize(e);
            }
            fileWriter.close();
            ConfigManager.copyFile(tempFile1,this.configFile);
            tempFile1.delete();
            return fileWriter.toString();
        }
        catch (Throwable ex) {
            throw new PelvibexException("ERROR_CONVERTING_DOCUMENT_2_XML", ex);
        }
    }

    /**
     * Appends ",type=config" to the key list and keeps the domain; for example "d:Name=m" becomes
     * "d:Name=m,type=config".
     */
    private  ObjectName toRegistrationName(ObjectName on,boolean remoteType) throws
            PelvibexException {
        String domain = on.getDomain();
        String attrs = on.getKeyPropertyListString();
        attrs+=",type=config";
        return JMXUtil.getObjectName(domain + ":" + attrs);
    }

     /**
      * Copies the attribute, operation and notification info so that instance-level changes do not
      * reach the cached class metadata. Attribute descriptors are copied into new
      * DescriptorSupport objects, and constructors are passed as null.
      */
     private  ComplexModelMBeanInfo copyComplexInfo(ComplexModelMBeanInfo info) {
        ModelMBeanAttributeInfo attrs[] = null;
        ModelMBeanOperationInfo ops[] = null;
        ModelMBeanNotificationInfo notifications[] = null;
        if (info.getAttributes() != null) {
            MBeanAttributeInfo attrs1[] = info.getAttributes();
            attrs = new ModelMBeanAttributeInfo[attrs1.length];
            for (int i = 0; i < attrs1.length; i++) {
                MBeanAttributeInfo attrInfo = attrs1[i];
                if (attrInfo instanceof ModelMBeanAttributeInfo) {
                    attrs[i] = new ModelMBeanAttributeInfo((
                            ModelMBeanAttributeInfo) attrInfo);
                    // The source descriptor must be a DescriptorSupport, or this cast throws.
                    DescriptorSupport desc = new DescriptorSupport(( javax.management.modelmbean.
                                                                   DescriptorSupport) ( (ModelMBeanAttributeInfo)
                            attrInfo).getDescriptor());
                    attrs[i].setDescriptor(desc);
                } else {
                    attrs[i] = new ModelMBeanAttributeInfo(attrInfo.getName(),
                            attrInfo.getType(),
                            attrInfo.getDescription(),
                            attrInfo.isReadable(),
                            attrInfo.isWritable(),
                            attrInfo.isIs());
                    // a plain MBeanAttributeInfo carries no descriptor to copy
                }
            }
        }

        if (info.getOperations() != null) {
            MBeanOperationInfo ops1[] = info.getOperations();
            ops = new ModelMBeanOperationInfo[ops1.length];
            for (int i = 0; i < ops1.length; i++) {
                MBeanOperationInfo opInfo = ops1[i];
                if (opInfo instanceof ModelMBeanOperationInfo) {
                    ops[i] = new ModelMBeanOperationInfo( ( (
                            ModelMBeanOperationInfo) opInfo));
                } else {
                    ops[i] = new ModelMBeanOperationInfo(opInfo.getName(),
                            opInfo.getDescription(),
                            opInfo.getSignature(),
                            opInfo.getReturnType(),
                            opInfo.getImpact());
                }
            }
        }
        if (info.getNotifications() != null) {
            MBeanNotificationInfo n[] = info.getNotifications();
            notifications = new ModelMBeanNotificationInfo[n.length];
            for (int i = 0; i < n.length; i++) {
                MBeanNotificationInfo notificationInfo = n[i];
                if (notificationInfo instanceof ModelMBeanNotificationInfo) {
                    notifications[i] = new ModelMBeanNotificationInfo( ( (
                            ModelMBeanNotificationInfo) notificationInfo));
                } else {
                    notifications[i] = new ModelMBeanNotificationInfo(notificationInfo.
                            getNotifTypes(),
                            notificationInfo.getName(),
                            notificationInfo.getDescription());
                }
            }
        }
        // The descriptor stays null if getMBeanDescriptor throws.
        Descriptor descriptor = null;
        try {
            descriptor = info.getMBeanDescriptor();
        }
        catch (Exception ex) {
        }
        return new ComplexModelMBeanInfo(info.getClassName(),
                                         info.getDescription(),
                                         attrs, null, ops, notifications,
                                         descriptor);

    }

    /**
     * Turns a string into an instance of the named type through that type's one-String
     * constructor. For example ("java.lang.Integer","42") gives Integer 42. A type that cannot be
     * loaded returns the string unchanged, and a type with no usable String constructor gives null
     * after the stack trace is printed.
     */
    private  Object createAttributeValue(String type,
                                                                  String value) {
        Class clazzType = null;
        try {
            clazzType = ClassUtil.loadClass(type, getClass().getClassLoader());
        }
        catch (ClassNotFoundException ex) {
            logger.error("excetion encountered while loading attribute class : " +
                         type, ex);

            return value;
        }
        // A primitive Class has no constructors, so it is swapped for the class ClassUtil's
        // wrapper table maps it to.
        if(clazzType.isPrimitive())
            clazzType = ((Class)ClassUtil.PRIMITIVE_WRAPPER_CLASSES.get(clazzType));
        Object retValue = null;
        try{
            Constructor constr = clazzType.getConstructor(new Class[] {String.class});
            retValue = constr.newInstance(new Object[]{value});
        }catch(Exception e){
           ExceptionUtil.printStackTrace(e);
        }
        return retValue;
    }
    /**
     * Tries the defining class loader first, then the thread's context class loader.
     */
    private Class loadClass(String className) throws ClassNotFoundException {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfEx) {
            //fall back to the context class loader
            return Thread.currentThread().getContextClassLoader().loadClass(className);
        }
    }

    /**
     * Converts an attribute value to the return type of the class's
     * "is" or "get" accessor for that attribute.
     */
    private  Object convertAttributeValue(Class clazz,
                                                               String attrName,
                                                               String defValue) {
        // Without a class to inspect, the value stays a string.
        if(clazz == null)
            return defValue;
        try {
            Method method = null;
            try {
                // The attribute name is used exactly as given, and getMethod is case-sensitive, so
                // attribute "Enabled" looks for isEnabled and then getEnabled, while "enabled"
                // would need isenabled.
                method = clazz.getMethod("is"+attrName,null);
            } catch (java.lang.SecurityException ex) {
                throw ex;
            } catch (java.lang.NoSuchMethodException ex) {
                try {
                    method = clazz.getMethod("get"+attrName,null);
                } catch (java.lang.SecurityException ex1) {
                    throw ex1;
                } catch (java.lang.NoSuchMethodException ex1) {
                    // With neither accessor present, the outer catch turns this into a
                    // RuntimeException.
                    IllegalArgumentException exception = new IllegalArgumentException("No Such Method exists");
                    exception.initCause(ex1);
                    throw exception;
                }
            }
            if(method == null) {
                logger.warn("Type for attribute :: "+attrName+" could not be found");
                return defValue;
            }
            // The accessor's return type name, for example "java.lang.Integer", selects the
            // constructor used to build the value.
            return createAttributeValue(method.getReturnType().getName(),defValue);
        } catch(Throwable th) {
            // Every failure is logged as a warning and rethrown unchecked with the cause attached.
            logger.warn("Type for attribute :: "+attrName+" could not be found");
            RuntimeException exception = new RuntimeException("Type for attribute :: "+attrName+" could not be found");
            exception.initCause(th);
            throw exception;
        }

    }

    /**
     * Returns the registered instance if one exists. Otherwise it builds a config from the
     * persisted element, or from the metadata merged with defaults when there is none. It then
     * names the config, optionally registers it with the MBean server and records it in
     * registeredConfigs.
     */
    private  IConfig loadConfig(String className,
                                      ObjectName dmiName,boolean register) throws
            PelvibexException {
        if (dmiName == null) {
            throw new PelvibexException(ConfigManager.class,"INVALID_CONFIG_NAME");
        }
        if (className == null) {
            throw new PelvibexException("INVALID_CONFIG_CLASS");
        }
        // Every lookup uses the registration name, so the caller's name must not already include
        // the type key.
        ObjectName on = toRegistrationName(dmiName,false);
        logger.debug("Loading configuration classname {"+className+"}, ObjectName {"+on+"}");
        IConfig config = null;
        // A cached instance is returned as is, even when register is true and it was first loaded
        // unregistered.
        if (registeredConfigs.containsKey(on)) {
            //config has been previously loaded
            logger.debug("Found already registered configuration for "+on);
            return (IConfig) registeredConfigs.get(on);
        }
        Element persistedElement = (Element) m_persistedConfigs.get(on);
        if (persistedElement != null) {
            try {
                // The persisted element is found again through its string form, and a null result
                // from the merge surfaces as a NullPointerException that is wrapped below.
                ComplexModelMBeanInfo configInfo = loadInstanceConfigMBeanInfo(className,on.toString());
                config = (IConfig)loadClass(className).newInstance();
                config.fromXML(configInfo.toElement());
                logger.info("Configuration loaded from persisted store for "+on);
            } catch (Exception ex) {
                logger.error("Could not load configuration for "+on+" from persisted storage");
                throw new PelvibexException(ConfigManager.class, "ConfigManager.loadDMI.err.1", dmiName, ex);
            }
        }
        // Only reached when no persisted element exists; a persisted element that fails to load
        // throws above instead of falling back to defaults.
        if(config==null){
            try {
                ComplexModelMBeanInfo defaultInfo = loadMBeanInfoWithDefaults(className);
                config = (IConfig)
                       loadClass(className).newInstance();
                config.fromXML(defaultInfo.toElement());
            }catch (Exception ex) {
                logger.error("Could not load default configuration for "+on);
                throw new PelvibexException(ConfigManager.class, "ConfigManager.loadDMI.err.1", dmiName, ex);
            }
        }
        // The registration name is set before the check, so isRegistered tests the name with
        // type=config.
        config.setObjectName(on);
        if(register && !isRegistered(config.getObjectName())){
            config.register(m_mBeanServer);
        }
        // The config is stored even when not registered with the server, so later calls reuse it
        // without registering.
        registeredConfigs.put(config.getObjectName(), config);
        logger.debug("Configuration "+on+" registered for JMX management");
        return config;
    }

    /**
     * Replaces or adds one config element in the given file, matched by tag name and ObjectName,
     * then writes the file back through a temp copy.
     */
    private void saveElementToConfigFile(Element dmi, File configFile) throws
            PelvibexException {
        // The element must carry an ObjectName attribute, or this line throws a
        // NullPointerException before any file is read.
        String dmiName = dmi.getAttributes().getNamedItem( "ObjectName").getNodeValue();

        try {
            Document doc = null;
            try{
                doc = XMLUtil.createDocument(new InputSource(new FileInputStream(configFile)));
            }catch (Exception e) {
                throw new PelvibexException(e);
            }
            if (doc == null)
                throw new PelvibexException("COULD_NOT_LOAD_PERSISTED_CONFIGS");
            Element documentElement = doc.getDocumentElement();
            // getElementsByTagName searches all descendants, but a match is removed from the root,
            // so a matching element must be a direct child of the root.
            NodeList children = documentElement.getElementsByTagName(dmi.getNodeName());
            boolean found = false;
            for (int i = 0; i < children.getLength(); i++) {
                Node node = children.item(i);
                if (node instanceof Text || node instanceof Comment) {
                    continue;
                }
                // Every same-tag element met before the match must have an ObjectName attribute.
                Attr attr = (Attr) node.getAttributes().getNamedItem("ObjectName");
                String value = attr.getNodeValue();
                if (value == null || !value.equals(dmiName))
                    continue;
                Node newChild = doc.importNode(dmi, true);
                documentElement.removeChild(node);
                // The replacement goes to the end of the root, not into the old element's
                // position.
                documentElement.appendChild(newChild);
                found = true;
                break;
            }
            if (!found)
                documentElement.appendChild(doc.importNode(dmi, true));
            File tempFile1 = File.createTempFile("Temp",".xml");
            FileWriter fileWriter = new FileWriter(tempFile1);
            OutputFormat format = createOutputFormat();
            XMLSerializer serializer = new XMLSerializer(fileWriter, format);
            serializer.serialize(doc);
            fileWriter.close();
            ConfigManager.copyFile(tempFile1, configFile);
            tempFile1.delete();

        } catch (Exception e) {
            throw new PelvibexException(e);
        }

    }

    /**
     * Returns the root of defaults/<className>.xml, cached on first read, or null when the file
     * does not exist; the class name is used as is, with no '/' replacement.
     */
    private Element loadDefaultElement(String className) throws Exception {
        Element defaultElement = null;
        if (m_defaultConfigs.containsKey(className))
            defaultElement = (Element) m_defaultConfigs.get(className);
        else {
            String defaultPath = configPath + File.separator + "defaults";
            File defaultConfigFile = new File(defaultPath,className+".xml");
            if (!defaultConfigFile.exists())
                return null;
            // A parse failure propagates to the caller, and nothing is cached in that case.
            Document doc = XMLUtil.createDocument(new InputSource(new FileInputStream(defaultConfigFile)));
            defaultElement = doc.getDocumentElement();
            m_defaultConfigs.put(className, defaultElement);
        }
        return defaultElement;
    }

    /**
     * Starts from the class metadata and, when the defaults file root has attributes, sets each
     * matching attribute's DEFAULT_VALUE to the converted file value. Root attributes with no
     * matching metadata are appended as hidden String attributes.
     */
    private ComplexModelMBeanInfo loadMBeanInfoWithDefaults(String className) throws
            PelvibexException {
        try {
            ComplexModelMBeanInfo defaultInfo = loadMBeanInfo(className);
            Element defaultElement = loadDefaultElement(className);
            if (defaultElement == null)
                return defaultInfo;
            Hashtable defaultAttributes = getElementAttributes(defaultElement);
            if (defaultAttributes.size() == 0)
                return defaultInfo;
            ModelMBeanAttributeInfo mbeanInfo[] = (ModelMBeanAttributeInfo[])
                    defaultInfo.getAttributes();
            for (int i = 0; i < mbeanInfo.length; i++) {
                Descriptor descriptor = mbeanInfo[i].getDescriptor();
                // For example root attribute Timeout="30" and an attribute Timeout of type
                // java.lang.Integer give a DEFAULT_VALUE of Integer 30.
                Object value = defaultAttributes.get(mbeanInfo[i].getName());
                if (value != null) {
                    descriptor.setField(DescriptorConstants.DEFAULT_VALUE,
                                        createAttributeValue(mbeanInfo[i].getType(), (String)value));
                }
                mbeanInfo[i].setDescriptor(descriptor);
            }
            // Root attributes with no matching metadata attribute, other than ObjectName, become
            // hidden attributes placed after the visible ones.
            Vector hiddenAttributes = buildHiddenAttributes(defaultAttributes,mbeanInfo);

            ModelMBeanAttributeInfo finalAttributes[] = new ModelMBeanAttributeInfo[mbeanInfo.length+
                    hiddenAttributes.size()];
            int i = 0;
            // copy the visible attributes
            for(i=0; i<mbeanInfo.length; i++) {
                finalAttributes[i] = mbeanInfo[i];
            }
            // append the hidden attributes
            for(int j=0; j<hiddenAttributes.size(); j++) {
                finalAttributes[i++] = (ModelMBeanAttributeInfo) hiddenAttributes.elementAt(j);
            }
            return new ComplexModelMBeanInfo(defaultInfo.getClassName(),
                                             defaultInfo.getDescription(),
                                             finalAttributes,
                                             (ModelMBeanConstructorInfo[]) defaultInfo.getConstructors(),
                                             (ModelMBeanOperationInfo[]) defaultInfo.getOperations(),
                                             (ModelMBeanNotificationInfo[]) defaultInfo.getNotifications(),
                                             defaultInfo.getMBeanDescriptor()
                    );
        }
        catch (Exception ex) {
            // Any failure, including in the defaults file, is wrapped so that loadConfig reports
            // it as a failed default load.
            throw new PelvibexException(ex);
        }
    }

    /**
     * Builds the shared serializer settings: two-space indent, indenting on, the platform line
     * separator and no XML declaration.
     */
    private  OutputFormat createOutputFormat() {

        Properties properties = new Properties();
        properties.put("INDENT_STRING","  ");
        properties.put("OMIT_XML_DECLERATION","yes");

        OutputFormat format = new OutputFormat();
        // The indent width is the length of the indent string, so "  " gives 2.
        format.setIndent(properties.getProperty("INDENT_STRING","  ").length());
        format.setIndenting(true);
        // No LINE_SEPATATOR entry is ever put, so the platform line separator is always used.
        format.setLineSeparator(properties.getProperty("LINE_SEPATATOR",System.getProperty("line.separator")));
        // put returns the previous value, the "yes" stored above, so the declaration is omitted;
        // without that earlier put, put would return null and equals would throw.
        format.setOmitXMLDeclaration(properties.put("OMIT_XML_DECLERATION","yes").equals("yes"));
        return format;
    }

    /**
     * Maps each child class's XML element id to the class name, loading (and caching) each child's
     * metadata; if two classes share an id, the later one wins.
     */
    private  Hashtable buildChildClassMap(String className,
            String childClassNames[]) throws PelvibexException {
        Hashtable map = new Hashtable();
        for (int i = 0; i < childClassNames.length; i++) {
            String clsName = childClassNames[i];
            ComplexModelMBeanInfo childMbeanInfo = loadMBeanInfo(clsName);
            String nodeIdField = null;
            try{
                Descriptor classDescriptor = childMbeanInfo.getMBeanDescriptor();
                nodeIdField = (String) classDescriptor.getFieldValue(DescriptorConstants.
                    CONFIG_XML_ELEM_ID);
            }catch(Exception e){
                // A missing descriptor is reported under the child class name; the cause is not
                // attached.
                throw new PelvibexException("Could not locate ID descriptor for "+clsName);
            }
            map.put(nodeIdField, clsName);
        }
        return map;
    }

    /**
     * Builds instance metadata for one persisted element: it starts from a copy of the
     * defaults-merged class metadata, so the cached info is not changed. Child elements are added
     * recursively as child infos, text becomes PCDATA and element attributes become default values
     * or hidden attributes.
     */
    private  ComplexModelMBeanInfo buildInstanceMBeanInfo(String className,
            Element element) throws PelvibexException {
        ComplexModelMBeanInfo info = loadMBeanInfoWithDefaults(className);
        //copy the ComplexModelMBeanInfo
        info = copyComplexInfo(info);
        try {
            //get the configuration value for each of the xml attributes
            if (element.hasChildNodes()) {
                NodeList children = element.getChildNodes();
                Hashtable configIdMap = null;
                for (int i = 0; i < children.getLength(); i++) {
                    Node node = children.item(i);
                    // Non-blank text or comment content becomes PCDATA, and the last such node
                    // wins; whitespace-only text is skipped.
                    if (node instanceof Text || node instanceof Comment) {
                        if(node.getNodeValue().trim().length()!=0){
                            info.setPCDATA(node.getNodeValue());
                        }
                        continue;
                    }
                    // The child map is built once, on the first element child, and requires the
                    // class descriptor to list its child classes as a String[].
                    if (configIdMap == null) {
                        Descriptor classDescriptor = info.getMBeanDescriptor();
                        String[] childClassNames = (String[]) classDescriptor.getFieldValue(
                                DescriptorConstants.CHILD_CONFIG);
                        if (childClassNames == null) {
                            throw new Exception(
                                    "CONFIG_DOES_NOT_HAVE_CHILD_CONFIG :: "+className);
                        }
                        configIdMap = buildChildClassMap(node.getNodeName(), childClassNames);
                    }
                    // The child tag picks the child class, for example an element tagged with a
                    // child class's CONFIG_XML_ELEM_ID maps to that class.
                    String childClassName = (String) configIdMap.get(node.getNodeName());
                    if (childClassName == null) {
                        throw new Exception("NO_CONFIG_CLASS_FOR_ELEMENT ::"+
                                            node.getNodeName());
                    }
                    ComplexModelMBeanInfo childConfig = buildInstanceMBeanInfo(childClassName,
                            (Element) node);
                    info.addModelMBeanInfo(childConfig);
                }
            }
            // With no element attributes, the copy is returned with its children and PCDATA
            // already set.
            Hashtable elemAttributes = getElementAttributes(element);
            if (elemAttributes.size() == 0)
                return info;
            ModelMBeanAttributeInfo mbeanInfo[] = (ModelMBeanAttributeInfo[])
                    info.getAttributes();
            for (int i = 0; i < mbeanInfo.length; i++) {
                if (elemAttributes.containsKey(mbeanInfo[i].getName())) {
                    // The descriptor is cloned before the value is set, and the clone is installed
                    // on the attribute.
                    Descriptor descriptor = (Descriptor)mbeanInfo[i].getDescriptor().clone();
                    Object value = createAttributeValue(mbeanInfo[i].getType(),
                            elemAttributes.get(mbeanInfo[i].getName()).toString());
                    descriptor.setField(DescriptorConstants.DEFAULT_VALUE, value);
                    mbeanInfo[i].setDescriptor(descriptor);
                }
            }
            // Element attributes that match no attribute name, other than ObjectName, become
            // hidden attributes after the known ones.
            Vector hiddenAttributes = buildHiddenAttributes(elemAttributes,mbeanInfo);
            ModelMBeanAttributeInfo finalAttributes[] = new ModelMBeanAttributeInfo[mbeanInfo.length+
                    hiddenAttributes.size()];
            int i = 0;
            // copy the visible attributes
            for(i=0; i<mbeanInfo.length; i++) {
                finalAttributes[i] = mbeanInfo[i];
            }
            // append the hidden attributes
            for(int j=0; j<hiddenAttributes.size(); j++) {
                finalAttributes[i++] = (ModelMBeanAttributeInfo) hiddenAttributes.elementAt(j);
            }

            ComplexModelMBeanInfo finalInfo = new ComplexModelMBeanInfo(info.getClassName(),
                                             info.getDescription(),
                                             finalAttributes,
                                             (ModelMBeanConstructorInfo[]) info.getConstructors(),
                                             (ModelMBeanOperationInfo[]) info.getOperations(),
                                             (ModelMBeanNotificationInfo[]) info.getNotifications(),
                                          info.getMBeanDescriptor());
            // The rebuilt info is a new object, so the children and PCDATA gathered above are
            // carried over explicitly.
            if(info.hasChildren()){
                ComplexModelMBeanInfo[] children = info.elements();
                for(i=0;i<children.length;i++)
                    finalInfo.addModelMBeanInfo(children[i]);
            }
            finalInfo.setPCDATA(info.getPCDATA());            
            return  finalInfo;
        }
        catch (Exception ex) {
            // Any failure is printed and turned into null, which callers must handle.
            ex.printStackTrace();
            return null;
        }

    }

    /**
     * Reparses the file into m_persistedConfigs; the table is cleared only after parsing succeeds,
     * so a failed read leaves the old contents.
     */
    private  void loadPersistedConfigs(File configFile) throws
            PelvibexException {
        Document doc = null;
        try{
            doc = XMLUtil.createDocument(new InputSource(new FileInputStream(configFile)));
        }catch (Exception e) {
            logger.error("Could not load persisted configurations, Components may not work properly",e);
            throw new PelvibexException(e);
        }
        if(doc==null)
            throw new PelvibexException("COULD_NOT_LOAD_PERSISTED_CONFIGS");
        m_persistedConfigs.clear();
        NodeList children = doc.getDocumentElement().getChildNodes();
        for(int i=0;i<children.getLength();i++){
            Node node = children.item(i);
            if(node instanceof Comment){
                // Comments are keyed by child index, for example "3", so they keep a slot that
                // save writes back.
                m_persistedConfigs.put(i+"",node);
            }
            else if (node instanceof Element) {
                Element element = (Element) node;
                // Elements are keyed by their parsed ObjectName; a later element with the same
                // name replaces an earlier one, and text nodes are dropped.
                m_persistedConfigs.put(JMXUtil.getObjectName(element.getAttribute("ObjectName")), element);
            }
        }
    }


    /**
     * Maps each attribute name of the element to its string value.
     */
    private  Hashtable getElementAttributes(Element element) {
        NamedNodeMap attrs = element.getAttributes();
        Hashtable map = new Hashtable();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr attr = (Attr) attrs.item(i);
            map.put(attr.getNodeName(), attr.getValue());
        }
        return map;
    }

    /**
     * Turns element attributes not present in mbeanInfo, ObjectName excepted, into readable and
     * writable String attributes described as "HiddenAttribute". For example Extra="5" becomes
     * attribute Extra with DEFAULT_VALUE "5" and setMethod "setExtra".
     */
    private Vector buildHiddenAttributes(Hashtable elemAttributes, ModelMBeanAttributeInfo[] mbeanInfo) throws Exception {
        Vector mbeanNames = new Vector();
        for(int i=0; i<mbeanInfo.length; i++) {
            mbeanNames.add(mbeanInfo[i].getName());
        }
        Enumeration keys = elemAttributes.keys();
        Vector hiddenAttributes = new Vector();
        while(keys.hasMoreElements()) {
            Object key = keys.nextElement();
            if(mbeanNames.contains(key)) 
                continue;
            
            String attributeName = (String)key;
            String attributeValue = (String)elemAttributes.get(attributeName);
            // ObjectName identifies the entry and is never exposed as an attribute.
            if(attributeName.equals("ObjectName")){
                continue;
            }
            Object defValue = null;
            Class clz = String.class;
            Descriptor descriptor = new DescriptorSupport();
            descriptor.setField(DescriptorConstants.DEFAULT_VALUE, attributeValue);
            descriptor.setField("name", attributeName);
            descriptor.setField("descriptorType", "attribute");
            descriptor.setField("setMethod", "set" + attributeName);

            hiddenAttributes.add(new ModelMBeanAttributeInfo(attributeName,
                    clz.getName(),
                    "HiddenAttribute",true, true, false,descriptor));

        }
        return hiddenAttributes;
    }

    /**
     * Accepts files whose canonical path ends with "Configs.xml" and rejects any whose path cannot
     * be resolved; as an inner class it needs an enclosing ConfigManager instance.
     */
    class xmlFilter implements FileFilter{
        public boolean accept(File pathname) {
            try {
                return pathname.getCanonicalPath().endsWith("Configs.xml");
            } catch (IOException ex) {
            }
            return false;
        }
    }
}
