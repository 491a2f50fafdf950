/*
 * Holds named ACLs in memory, keyed by upper-case name, and mirrors them to an XML file. The
 * lifecycle runs configure, which fixes the file path, then create, which makes the parent
 * directory and an empty table, then start, which parses the file into AclImpl objects. setLogger
 * and setPrincipalManager must be called before start, because loading uses both. Each insert,
 * update or delete rewrites the whole file through saveACL, which goes through .new and .old
 * files; loading falls back to the .old file when the main one is missing.
 */
package pelvibex.jms.realm.acl.xml;

import com.pelvibex.xml.dom.DOMUtil;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.acl.AclManager;
import pelvibex.jms.realm.acl.xml.config.AclManagerConfig;
import pelvibex.jms.realm.acl.xml.config.Factory;
import pelvibex.jms.realm.acl.xml.config.IACL;
import pelvibex.jms.realm.acl.xml.config.IAclEntry;
import pelvibex.jms.realm.acl.xml.config.IAclManager;
import pelvibex.jms.realm.principal.PrincipalManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.Writer;
import java.security.Principal;
import java.security.acl.Acl;
import java.security.acl.AclEntry;
import java.security.acl.Permission;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLACLManager implements RealmErrorCodes
{
    /**
     * Name of the system property whose value is placed before a relative ACL path in
     * computeFilePath.
     */
    public static final String FMQ_DB_PATH = "FMQ_DB_PATH";
    private static final String DEFAULT_ACL_FILE_NAME = "acl.xml";

    private IPelvibexLoggerFactory loggerFactory = null;
    private IPelvibexLogger logger = null;

    private AclManagerConfig config;
    private PrincipalManager principalManager = null;
    private IAclManager  loadedAclManager = null;
    private AclManager aclManager;
    private String aclFilePath;
    /**
     * Maps upper-cased ACL names to Acl objects. It is created by create, filled by loadACL and
     * set to null again by destroy.
     */
    private Hashtable aclTable;


    XMLACLManager(AclManager aclManager)
    {
        this.aclManager = aclManager;
    }


    /**
     * A null name yields null, but a name with no ACL throws NO_DATA_FOUND. Lookup ignores case
     * because both the keys and the query are upper-cased.
     */
    public Acl getAclInfo(String aclName) throws PelvibexException
    {
        if (aclName == null)
            return null;
        Acl retAcl = (Acl)aclTable.get(aclName.toUpperCase());
        if (retAcl == null)
            throw new PelvibexException(XMLACLManager.class, "NO_DATA_FOUND","XMLACLManager.getAclInfo.toBeFilled1",aclName);
        else
            return retAcl;
    }


    public Enumeration getAclNames() throws PelvibexException
    {
        // Returns the upper-case names. Call only between create and destroy, since aclTable is
        // null outside that span.
        return aclTable.keys();
    }


    public void setLogger(IPelvibexLoggerFactory loggerFactory) throws PelvibexException
    {
        this.loggerFactory = loggerFactory;
        // loadACL uses this logger to report parse failures, so it must be set before start.
        logger = this.loggerFactory.getLogger("Pelvibex.FMQ.Services.Realm");
    }


    public void setPrincipalManager(PrincipalManager principalManager)
    {
        this.principalManager = principalManager;
    }


    public void configure(AclManagerConfig config)
    {
        // create uses aclFilePath to find the directory, so configure has to run before create.
        this.config = config;
        computeFilePath();
    }


    public void create() throws PelvibexException
    {
        ensureDirectory();
        aclTable = new Hashtable();
    }

    public void start() throws PelvibexException
    {
        loadACL();
    }


    /**
     * After this, saveACL returns without writing because the table is null.
     */
    public void destroy()
    {
        if (aclTable != null)
        {
            aclTable.clear();
            aclTable = null;
        }
    }




    public boolean checkACL(String aclName)
    {
        // aclName must not be null; the check ignores case like getAclInfo.
        if (aclTable.get(aclName.toUpperCase()) == null)
            return false;
        else
            return true;
    }








    public boolean insertAclInfo(Acl anAcl) throws PelvibexException
	{
	    if (anAcl != null)
        {
            // Keys the ACL under its own upper-cased name, replacing any ACL with that name. The
            // table has already changed by the time a failed save throws.
            aclTable.put(anAcl.getName().toUpperCase(), anAcl);
            saveACL();
            return true;
        }
        return false;
	}



    public boolean deleteAclInfo(String aclName) throws PelvibexException
    {
        if (aclName != null)
        {
            boolean status = false;
            // The file is rewritten even when no ACL had that name; the result only says whether
            // one was removed.
            if (aclTable.remove(aclName.toUpperCase()) != null)
            {
                status = true;

            }
            saveACL();
            return status;
        }
        return false;
    }


    /**
     *@param aclName     the name of the acl to be updated.
     *@param anAcl  the new value of the acl.
     *@return      true if the update was successful else returns false.
     */

    boolean updateAclInfo(String aclName, Acl anAcl) throws PelvibexException
    {
        if (anAcl == null || aclName == null)
            return false;
        else
        {
            // The key comes from aclName, but saveACL writes each ACL under its own getName(), so
            // after a reload the ACL is keyed by that name.
            aclTable.put(aclName.toUpperCase(), anAcl);
            saveACL();
            return true;
        }
    }




    /**
     * Builds a fresh config tree from the whole table: one IACL per ACL, and one IAclEntry per
     * entry holding the upper-cased principal name, a POS or NEG type, and each permission's
     * toString in upper case. It then writes the tree to disk.
     */
    private synchronized void saveACL() throws PelvibexException
    {
        if (aclTable == null)
            return;

        IAclManager aclsConfig = Factory.newAclManager();

        Enumeration aclNames = aclTable.keys();
        if (aclNames == null)
            return;
        while (aclNames.hasMoreElements())
        {
            Acl currAcl =
                    (Acl)aclTable.get((String)aclNames.nextElement());
            IACL tempACLProp = Factory.newACL();
            tempACLProp.setName(currAcl.getName().toUpperCase());
            Enumeration entries = currAcl.entries();

            if (entries == null)
            {
                // An ACL without entries is still written, with no entry elements.
                aclsConfig.addACL(tempACLProp);
                continue;
            }

            while (entries.hasMoreElements())
            {
                AclEntry currEntry = (AclEntry)entries.nextElement();
                IAclEntry tempACLEntry = Factory.newAclEntry();
                tempACLEntry.setPrincipal(currEntry.getPrincipal().getName().
                                          toUpperCase());
                // loadACL reads any type other than POS as negative, including a missing type.
                if (currEntry.isNegative())
                {
                    tempACLEntry.setTypeAttribute("NEG");
                }
                else
                {
                    tempACLEntry.setTypeAttribute("POS");
                }

                Enumeration perms = currEntry.permissions();
                if (perms == null)
                {
                    tempACLProp.addAclEntry(tempACLEntry);
                    continue;
                }

                while (perms.hasMoreElements())
                {
                    Permission currPerm =
                            (Permission)perms.nextElement();
                    tempACLEntry.addPermission(currPerm.toString().
                                               toUpperCase());
                }
                tempACLProp.addAclEntry(tempACLEntry);
            }
            aclsConfig.addACL(tempACLProp);
        }

        try
        {
            // The XML goes first to a separate .new file, so the existing file stays untouched
            // until writing has finished.
            File newFile = new File(aclFilePath + ".new");
            FileWriter writer = new FileWriter(newFile);
            writeACL(aclsConfig, writer);
            writer.close();

            // The original file will be renamed to the .old file. If that .old file already exists, it is deleted silently
            // It is just an intermediate .old file
            File oldFile = new File(aclFilePath + ".old");
            try
            {
                if (oldFile.exists())
                    oldFile.delete();
            }
            catch (Exception e)
            {
            }


            File oldOriginalFile = new File(aclFilePath);
            // The original file will be renamed, so that the new file can assume it's name
            if (oldOriginalFile.exists() && !oldOriginalFile.renameTo(oldFile)) {
                throw new PelvibexException(XMLACLManager.class, "XML_FILE_NOT_SAVED","XMLACLManager.updateAcl.toBeFilled2");
            }
            // Now rename the new file to the original name. The .old file still extis
            if(newFile.renameTo(oldOriginalFile)) {
                ;
            } else {
                throw new PelvibexException(XMLACLManager.class, "XML_FILE_NOT_SAVED","XMLACLManager.updateAcl.toBeFilled3");
            }

            // Once the new file has its final name, the intermediate .old copy is removed; a
            // failure to delete it is ignored.
            File delOldFile = new File(aclFilePath + ".old");
            try
            {
                if (delOldFile.exists())
                    delOldFile.delete();
            }
            catch (Exception e)
            {
            }
        }
        catch (Exception e)
        {
            // Any failure while writing or renaming is wrapped as XML_FILE_NOT_SAVED, including
            // the PelvibexExceptions thrown above.
            throw new PelvibexException(XMLACLManager.class, "XML_FILE_NOT_SAVED","XMLACLManager.updateAcl.toBeFilled4", e);
        }
    }

    private void writeACL(IAclManager aclConfig, Writer wr) throws Exception
    {
       // aclConfig must also implement IConfig, which supplies toXML for the new document.
       Document doc = DOMUtil.createDOMBuilder(false,null,null).newDocument();
       org.w3c.dom.Node node = ((IConfig)aclConfig).toXML(doc);
       DOMUtil.serialize(node,wr,false,false);
    }


    private void computeFilePath()
    {
        // For example, a relative path "acl" with no filename gives the FMQ_DB_PATH property
        // value, a separator, "acl", a separator and "acl.xml". An absolute path "/data" gives
        // "/data", a separator and "acl.xml".
        String path = config.getPath();
        String filename = config.getFilename();
        if (filename == null)
            filename = DEFAULT_ACL_FILE_NAME;
        if (new File(path).isAbsolute())
            aclFilePath = path + File.separator + filename;
        else
            aclFilePath = System.getProperty(FMQ_DB_PATH) + File.separator + path + File.separator + filename;
    }



    /**
     * Ensures that the parent directory of ACL file exists. If it does not exists,
     * ensures that it is created.
     */
    private void ensureDirectory() throws PelvibexException
    {
        // Needs aclFilePath, which configure sets.
        File aclFile=new File(aclFilePath);
        File aclParentDirectory=aclFile.getParentFile();
        // mkdirs also creates any missing ancestors; only a failed creation throws.
        if(!aclParentDirectory.exists()&&!aclParentDirectory.mkdirs())
           throw new PelvibexException( XMLACLManager.class, "Unable_to_create_directory");

    }



    private void loadACL() throws PelvibexException
	{
        FileInputStream is = null;
        try {
            File aclFile = new File(aclFilePath);
            // If the main file is missing, the .old copy is read instead. saveACL leaves such a
            // copy when the original has been renamed but the new file has not yet taken its name.
            // With neither file present, the table stays empty.
            if (!aclFile.exists())
                aclFile = new File(aclFilePath + ".old");
            if (!aclFile.exists())
                return;
            is = new FileInputStream(aclFile);
        }
        catch (Exception e)
        {
            // The file could not be opened, so the stored ACLs cannot be loaded
            throw new PelvibexException(XMLACLManager.class, "XML_PARSEING","XMLACLManager.loadACL.toBeFilled0", e);
        }

        try
		{
            // Reads the whole file into one buffer sized by available(), repeating read until that
            // many bytes have arrived.
            int nBytes = is.available();
            byte[] buffer = new byte[nBytes];

            int offset=0;
            while(offset<nBytes)
                offset+=is.read(buffer,offset,buffer.length-offset);

            // new String(buffer) decodes the bytes with the platform default charset.
            StringReader strReader = new StringReader(new String(buffer));

            Document doc = DOMUtil.createDOMBuilder(false,null,null).parse(new InputSource(strReader));


            loadedAclManager = Factory.newAclManager();

            ((IConfig) loadedAclManager).fromXML(doc.getDocumentElement());
            strReader.close();
            is.close();

            IACL[] aclPropArr = loadedAclManager.getACLs();
            if (aclPropArr != null)
            {
                for (int i = 0; i < aclPropArr.length; i++)
                {
                    // Each loaded ACL is owned by the manager's default owner, which also acts as
                    // the caller for setName and addEntry.
                    Principal def = aclManager.getDefaultAclOwner();
                    Acl currAcl = new AclImpl(
                            def,
                            aclManager);

                    // ACL names are kept in upper case
                    try
                    {
                        currAcl.setName(def,aclPropArr[i].getName().toUpperCase());
                    }
                    catch (Exception ex)
                    {
                    }

                    IAclEntry[] tempEntriesArr = null;

                    tempEntriesArr =
                            new IAclEntry[aclPropArr[i].getAclEntryCount()];
                    tempEntriesArr = aclPropArr[i].getAclEntrys();

                    for (int j = 0; j < tempEntriesArr.length; j++)
                    {
                        AclEntry currAclEntry = aclManager.createAclEntry();
                        // Each stored principal name must name an existing user. A failed lookup
                        // ends the whole load through the catch below.
                        currAclEntry.setPrincipal( principalManager.getUser(tempEntriesArr[j].getPrincipal().toUpperCase() ));

                        String type = tempEntriesArr[j].getTypeAttribute();
                        // Assigning Default Value incase of null
                        boolean neg = true;
                        if(type != null && type.equalsIgnoreCase( "POS" ))
                            neg = false;

                        if (neg)
                        {
                            currAclEntry.setNegativePermissions();
                        }

                        String[] tempPermissionArr = null;
                        tempPermissionArr =
                                new String[tempEntriesArr[j].
                                getPermissionCount()];
                        tempPermissionArr = tempEntriesArr[j].getPermissions();
                        for (int k = 0; k < tempPermissionArr.length; k++)
                        {
                            // Each stored name goes through PermissionImpl.getPermission(String),
                            // so an unrecognized name throws and aborts the load.
                            currAclEntry.addPermission(PermissionImpl.getPermission(tempPermissionArr[k]) );
                        }
                        currAcl.addEntry(def, currAclEntry);
                    }
                    // Keyed by the Acl's own name, which is upper case when setName succeeded.
                    aclTable.put(currAcl.getName(), currAcl);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure while reading, parsing or building ACLs is logged and rethrown as
            // XML_PARSEING. ACLs already put in the table stay there.
            logger.error("Exception Occured!! Message is --> " + e.getMessage());
            logger.debug(e);
            throw new PelvibexException(XMLACLManager.class, "XML_PARSEING","XMLACLManager.loadACL.toBeFilled0", e);
        }

    }
}
