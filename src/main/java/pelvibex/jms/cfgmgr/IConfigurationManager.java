package pelvibex.jms.cfgmgr;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.jmx.util.ComplexModelMBeanInfo;

import java.io.File;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.management.ObjectName;

/**
 * A distinct type from pelvibex.jms.cfg.IConfigurationManager despite the shared name. It loads
 * configurations as IConfig objects by id, optionally tied to an MBean ObjectName and optionally
 * kept in a map. It also loads them in bulk per class or from a directory path. Configurations are
 * removed by ObjectName through deRegisterConfig or deleteConfig. MBean metadata is read as
 * ComplexModelMBeanInfo by DMI id or by panel name and configuration key. It is written back as a
 * default or per-instance configuration, and all state or a single IConfig is saved.
 * updateDomainPrefix replaces an old domain prefix with a new one for a given profile file.
 */
public interface IConfigurationManager {

    public Vector loadConfigsForClass(String id)
            throws PelvibexException;

    public IConfig loadDMI(String id, ObjectName mbeanObjName)
            throws PelvibexException;

    public IConfig loadDMI(String id, ObjectName mbeanObjName, boolean loadInMap)
            throws PelvibexException;

    public void deRegisterConfig(ObjectName configID) throws PelvibexException;

    public void deleteConfig(ObjectName configID) throws PelvibexException;

    public ComplexModelMBeanInfo loadMBeanInfo(String dmiID) throws PelvibexException;

    public Hashtable loadClassLevelAttributes(String className) throws PelvibexException;

    public ComplexModelMBeanInfo loadInstanceConfigMBeanInfo(String panelName, String configKey) throws PelvibexException;

    /* Method to set the Default Configuration for the Management MBean*/
    public void saveMBeanDefaultConfig(ComplexModelMBeanInfo mBeanInfo) throws PelvibexException;

    /* Methods to set values of Management MBeans */
    public void saveMBeanInstanceConfig(String configKey, ComplexModelMBeanInfo mBeanInfo)
                                                        throws PelvibexException;
    public void saveMBeanInstanceConfig(Map profileElements) throws PelvibexException;

    public void save() throws PelvibexException;

    public void save(IConfig config) throws PelvibexException;
    
    public void loadConfigsFromPath(String directoryPathStr) throws PelvibexException;

    public void setConfigPath(String configMgrPath);
    public void updateDomainPrefix(String newDomainPrefix, String oldDomainPrefix, File profileFile) throws PelvibexException;

}
