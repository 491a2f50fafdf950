package pelvibex.jms.realm.principal.xml;

import com.pelvibex.xml.dom.DOMUtil;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.config.IConfig;
import pelvibex.jms.log.IPelvibexLogger;
import pelvibex.jms.log.IPelvibexLoggerFactory;
import pelvibex.jms.realm.RealmErrorCodes;
import pelvibex.jms.realm.principal.xml.config.PrincipalManagerConfig;
import pelvibex.jms.realm.principal.xml.group.config.IGroupManager;
import pelvibex.jms.realm.principal.xml.user.config.IUserManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.StringReader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Realm manager that keeps users and groups in XML files.
 * The XML file(s) name can be specified by the configuration.
 */
class XMLRealmManager implements RealmErrorCodes {
    public static final String FMQ_DB_PATH="FMQ_DB_PATH";
    private static final String EBCDIC_ENCODING = "037";
    private static final String DEFAULT_USER_FILENAME = "user.xml";
    private static final String DEFAULT_GROUP_FILENAME = "group.xml";
    private String userEncoding = null;
    private String userFilePath;
    private String groupFilePath;
    private Hashtable passwords;
    private Hashtable groupMembers;
    private IGroupManager groupManager = null;
    private IUserManager userManager = null;
    private PrincipalManagerImpl principalManager;
    private static boolean encodingSupported = true;
    private IPelvibexLogger log;
    PrincipalManagerConfig m_config;
    protected IPelvibexLoggerFactory logger;
    /**
     * Get a enumeration of all user names in the Realm
     *
     * @return an enumeration of the all principal names
     */
    public Enumeration getUserNames() throws
            PelvibexException {
        // Keys are the upper-cased names; null is returned only before create.
        if (passwords != null)
            return passwords.keys();
        return null;
    }

    /**
     * Get a enumeration of all group names in the Realm
     *
     * @return an enumeration of the all principal names
     */
    public Enumeration getGroupNames() throws
            PelvibexException {
        if (groupMembers != null)
            return groupMembers.keys();
        return null;
    }

    /**
     * Get a list of the groups that a principal belongs to.
     *
     * @param user The user to search for
     * @return List of the groups to which the user belongs
     */
    public Vector getGroupsForUser(String user) throws
            PelvibexException {
        // Returns null when there are no groups or user is null; otherwise a Vector, empty if the
        // user is in no group. Matching is case-insensitive.
        if (groupMembers.isEmpty() || user == null)
            return null;
        boolean flag = false;
        Vector groups = new Vector();
        Enumeration e = groupMembers.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            String value[] = (String[]) groupMembers.get(key);
            if (value != null) {
                for (int i = 0; i < value.length; i++) {
                    if (user.equalsIgnoreCase(value[i])) {
                        groups.addElement(key);
                        flag = true;
                    }
                }
            }
        }
        return groups;
    }


    /**
     * Returns all the users who are members of particular group
     *
     * @param group The name of the group who members has to be fetched
     * @throws pelvibex.jms.common.PelvibexException
     *          in case there is no such group
     */
    public Enumeration getMembersForGroup(String group)
            throws PelvibexException {
        // Returns null when the realm has no groups at all, before the existence check, so an
        // unknown group throws only if some group exists.
        if (groupMembers.isEmpty() || group == null)
            return null;
        if (!groupMembers.containsKey(group.toUpperCase()))
            throw
                    new PelvibexException(XMLRealmManager.class, "GROUP_NOT_EXISTS");
        String groupMembersList[] = (String[]) groupMembers.get(group.toUpperCase());
        if (groupMembersList == null)
            return null;
        // Members are copied into a new Vector, so callers cannot change the stored array through
        // the result.
        Vector grpMemList = new Vector();
        for (int i = 0; i < groupMembersList.length; i++) {
            grpMemList.addElement(groupMembersList[i]);
        }
        return grpMemList.elements();
    }

    /**
     * Check whether the user is the member of particular group
     *
     * @param grpName  The name of the group in which membership is checked
     * @param MembName The name of the memeber whose be membership is checked
     * @return true or false depending upon the membership of the user in
     *         particular group
     * @throws pelvibex.jms.common.PelvibexException
     *          in case there is no such group
     */
    public boolean getUserInGrp(String grpName, String MembName)
            throws PelvibexException {
        // The group name is matched case-insensitively; an unknown group throws rather than
        // returning false.
        if (!groupMembers.containsKey(grpName.toUpperCase()))
            throw
                    new PelvibexException(XMLRealmManager.class, "GROUP_NOT_EXISTS");
        String groupMembersList[] = (String[]) groupMembers.get(grpName.toUpperCase());
        if (groupMembersList != null) {
            for (int i = 0; i < groupMembersList.length; i++) {
                if (MembName.equalsIgnoreCase(groupMembersList[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setLogger(IPelvibexLoggerFactory logger) throws PelvibexException {
        this.logger=logger;
        // log must be set before create, since loading failures are logged through it.
        log = this.logger.getLogger("Pelvibex.FMQ.Services.Realm");
    }

    /**
     * Sets the manager to which this realm is configured
     *
     * @param pm The principal manager which is configured to this realm
     */
    public void setPrincipalManager(PrincipalManagerImpl pm) {
        this.principalManager = pm;
    }

    public void setConfig(PrincipalManagerConfig config){
        this.m_config=config;
    }
    
    /**
     * Initialize the XMLRealmManager
     */
    public void create()
            throws PelvibexException {
        // setConfig must have run before create, and setLogger too, since the loaders log through
        // log when parsing fails.
        String path = m_config.getPath();
        String userFileName = m_config.getUserFilename();
        String groupFileName = m_config.getGroupFilename();
        if (userFileName == null) {
            userFileName = DEFAULT_USER_FILENAME;
        }
        if (groupFileName == null) {
            groupFileName = DEFAULT_GROUP_FILENAME;
        }
        // An absolute path is used as is; a relative one is resolved under the directory held in
        // the FMQ_DB_PATH system property.
        if (new java.io.File(path).isAbsolute()) {
            userFilePath = path + File.separator + userFileName;
            groupFilePath = path + File.separator + groupFileName;
        } else {
            userFilePath = System.getProperty(FMQ_DB_PATH) + File.separator + path + File.separator + userFileName;
            groupFilePath = System.getProperty(FMQ_DB_PATH) + File.separator + path + File.separator + groupFileName;
        }
        // Both files share one directory, so creating the parent of the user file covers the group
        // file as well.
        File baseDir = new File(userFilePath).getParentFile();
        if (!baseDir.exists() && !baseDir.mkdirs()) {
            throw
                    new PelvibexException(XMLRealmManager.class, "Unable_to_create_directory");
        }
        // The maps are replaced, so calling create again reloads everything from disk and drops
        // the previous contents.
        this.passwords = new Hashtable();
        this.groupMembers = new Hashtable();
        // The probe runs on each create, but encodingSupported is static, so one failure switches
        // every instance of this class to encrypt64 for the rest of the run. A password stored
        // under one scheme does not match input encoded under the other.
        if (encodingSupported) {
            // The charset name is "Cp" followed by EBCDIC_ENCODING.
            userEncoding = "Cp" + EBCDIC_ENCODING;
            try {
                String test = new String("pelvibex".getBytes(), userEncoding);
            } catch (Exception ex) {
                encodingSupported = false;
            }
        }
        // Users load before groups; group members are not checked against the loaded users.
        loadUsers();
        loadGroups();
    }

    /**
     * Closedown the XMLRealmManager
     */
    public void destroy() {
    }

    /**
     * Checks the given credentials against the Realm. The user name
     * search is case insensitive.
     *
     * @param name  name of the principal
     * @param passwd credential info ot authenticate the user
     * @return true if a principal with name equal to <code>name</code>
     *         and passwd equal to <code>passwd</code>exists in this Realm
     */
    public boolean authenticate(String name, String passwd)
            throws PelvibexException {
        boolean status = false;
        // Lookup is by upper-cased name; an unknown name gives false rather than an exception.
        if (passwords.containsKey(name.toUpperCase())) {
            // A null password matches only a user stored with the empty marker.
            if (passwd == null) {
                if (((String) passwords.get(name.toUpperCase())) == "")
                    status = true;
                return status;
            }
            // The input goes through encodeString and must equal the stored string exactly, so the
            // stored value has to come from the same scheme.
            if (encodeString(passwd).equals((String) passwords.get(name.toUpperCase())))
                status = true;
        }
        return status;
    }

    /**
     * Add a user to a Group
     *
     * @param grpName name of the group to which new user should be added
     * @param userName name of the user/group to be added as a member in the group
     * @return true if user+group is successfully added to the group
     *         false if either name is null
     */
    public boolean addUserToGroup(String grpName, String userName) throws PelvibexException {
        if (grpName == null || userName == null)
            return false;
        // An unknown group is only logged; the code goes on and creates it with this single
        // member.
        if (!groupMembers.containsKey(grpName.toUpperCase()))
            log.error(
                    XMLRealmManager.class, "error.XMLRealmManager.addUserToGroup.toBeFilled0", grpName);
        String[] grps = (String[]) groupMembers.get(grpName.toUpperCase());
        String[] groups = null;
        if (grps != null) {
            groups = new String[grps.length + 1];
            for (int i = 0; i < grps.length; i++)
                groups[i] = grps[i].toUpperCase();
        } else
            groups = new String[1];
        // There is no duplicate check, so adding an existing member appends a second copy.
        // Existing members are upper-cased again on the way.
        groups[groups.length - 1] = userName.toUpperCase();
        groupMembers.put(grpName.toUpperCase(), groups);
        updateGroupXML();
        return true;
    }

    /**
     * Remove a user from a Group
     *
     * @param grpName name of the group to remove from
     * @param name name of the user/group to be removed
     * @return true if user/group to be removed successfully
     *         false if either name is null
     */
    public boolean removeUserFromGroup(String grpName, String name) throws PelvibexException {
        if (grpName == null || name == null)
            return false;
        if (!groupMembers.containsKey(grpName.toUpperCase()))
            log.error(
                    XMLRealmManager.class, "error.XMLRealmManager.removeUserFromGroup.toBeFilled1", grpName);
        String[] grps = (String[]) groupMembers.get(grpName.toUpperCase());
        if (grps != null) {
            boolean found = false;
            int count = 0;
            for (int i = 0; i < grps.length; i++) {
                // Every case-insensitive match is counted, so all duplicate copies are removed at
                // once.
                if (name.equalsIgnoreCase(grps[i])) {
                    found = true;
                    count++;
                }
            }
            if (found) {
                String[] groups = new String[grps.length - count];
                int itr = 0;
                for (int i = 0; i < grps.length; i++) {
                    if (name.equalsIgnoreCase(grps[i]))
                        continue;
                    groups[itr++] = grps[i].toUpperCase();
                }
                groupMembers.put(grpName.toUpperCase(), groups);
            } else
                groupMembers.put(grpName.toUpperCase(), grps);
        } else
            log.error(
                    XMLRealmManager.class, "error.XMLRealmManager.removeUserFromGroup.toBeFilled2", name, grpName);
        // The file is rewritten and true returned even when the group or the member was not found.
        updateGroupXML();
        return true;
    }

    /**
     * Create a new user
     *
     * @param name name of the user to add
     * @return true if user created successfully
     *         false if user is not added to Realm
     * @throws pelvibex.jms.common.PelvibexException
     *          if user already exists
     */
    public boolean createUser(String name, String passwd)
            throws PelvibexException {
        boolean status = false;
        if (name != null) {
            // Users and groups share one namespace: a name taken by either is refused for both.
            if (passwords.containsKey(name.toUpperCase()) || groupMembers.containsKey(name.toUpperCase())) {
                throw
                        new PelvibexException(XMLRealmManager.class, "PRINCIPAL_ALREADY_EXISTS");
            }
            String pass = null;
            // A null password is stored as the empty marker, which authenticate accepts only with
            // a null password.
            if (passwd != null)
                pass = encodeString(passwd);
            else
                pass = "";
            passwords.put(name.toUpperCase(), pass);
            updateUserXML();
            status = true;
        }
        return status;
    }

    /**
     * Remove a user
     *
     * @param name name of the user to remove
     * @return true if user removed successfully
     *         false if no such user exists
     */
    public boolean removeUser(String name)
            throws PelvibexException {
        boolean status = false;
        String tmp = null;
        if (name != null) {
            // Group memberships naming this user are left in place.
            tmp = (String) passwords.remove(name.toUpperCase());
            if (tmp == null)
                return false;
            updateUserXML();
            status = true;
        }
        return status;
    }

    /**
     * Create a new group
     *
     * @param name name of the group to add
     * @return true if group created successfully
     *         false if group creation fails
     * @throws pelvibex.jms.common.PelvibexException
     *          if group already exists
     */
    public boolean createGroup(String name)
            throws PelvibexException {
        boolean status = false;
        if (name != null) {
            if (groupMembers.containsKey(name.toUpperCase()) || passwords.containsKey(name.toUpperCase())) {
                throw
                        new PelvibexException(XMLRealmManager.class, "PRINCIPAL_ALREADY_EXISTS");
            }
            // A new group starts with an empty array, never null.
            String[] grps = new String[0];
            groupMembers.put(name.toUpperCase(), grps);
            updateGroupXML();
            status = true;
        }
        return status;
    }

    /**
     * Remove a group
     *
     * @param name name of the group to delete
     * @return true if group removed successfully
     *         false if no such group exists
     */
    public boolean removeGroup(String name)
            throws PelvibexException {
        boolean status = false;
        Object tmp = null;
        if (name != null) {
            // The group is dropped, but its name stays wherever it is listed as a member of other
            // groups.
            tmp = groupMembers.remove(name.toUpperCase());
            if (tmp == null)
                return false;
            updateGroupXML();
            status = true;
        }
        return status;
    }

    /**
     * Change password
     *
     * @param name name of the user to change password
     * @param passwd new password
     * @return true if password changed successfully
     *         false if password change fails
     * @throws pelvibex.jms.common.PelvibexException
     *          if no such user exists
     */
    public boolean changePassword(String name, String passwd)
            throws PelvibexException {
        boolean status = false;
        if (name != null) {
            if (!(passwords.containsKey(name.toUpperCase())))
                throw
                        new PelvibexException(XMLRealmManager.class, "USER_NOT_EXISTS");
            String pass = null;
            if (passwd != null)
                pass = encodeString(passwd);
            else
                pass = "";
            passwords.put(name.toUpperCase(), pass);
            updateUserXML();
            status = true;
        }
        return status;
    }

    /**
     * Base64-style encoding of the given password
     *
     * @param str - the password to be encrypted
     * @return String
     */
    public String encrypt64(String str) {
        if (str == null)
            return null;
        int[] bytes = new int[4];
        StringBuffer encodedStr = new StringBuffer();
        while (str.length() > 0) {
            char ch1, ch2, ch3;
            ch1 = str.charAt(0);
            // Worked example: "Man" gives "TWFu". 'M' (77) >> 2 is 19, giving 'T'; (77 << 4) &
            // 0x3f is 16, plus 'a' (97) >> 4 = 6 makes 22, giving 'W'; (97 << 2) & 0x3f is 4, plus
            // 'n' (110) >> 6 = 1 makes 5, giving 'F'; 110 & 0x3f is 46, giving 'u'. A lone "M"
            // gives "TQ==". Only the low 8 bits of each char are used.
            bytes[0] = (ch1 >> 2) & 0x3f;
            bytes[1] = (ch1 << 4) & 0x3f;
            // One char left: the last two output positions become padding.
            if (str.length() == 1) {
                bytes[2] = bytes[3] = -2;
                str = "";
            } else {
                ch2 = str.charAt(1);
                bytes[1] += (ch2 >> 4) & 0x0f;
                bytes[2] = (ch2 << 2) & 0x3f;
                // Two chars left: only the last position becomes padding.
                if (str.length() == 2) {
                    bytes[3] = -2;
                    str = "";
                } else {
                    ch3 = str.charAt(2);
                    bytes[2] += (ch3 >> 6) & 0x03;
                    bytes[3] = ch3 & 0x3f;
                    str = str.substring(3);
                }
            }
            // Each 6-bit value maps to the Base64 alphabet; the -2 padding marker falls through to
            // '='.
            for (int n = 0; n < 4; n++) {
                if (bytes[n] >= 0 && bytes[n] <= 25) {
                    encodedStr.append((char) ('A' + bytes[n]));
                } else if (bytes[n] >= 26 && bytes[n] <= 51) {
                    encodedStr.append((char) ('a' + bytes[n] - 26));
                } else if (bytes[n] >= 52 && bytes[n] <= 61) {
                    encodedStr.append((char) ('0' + bytes[n] - 52));
                } else if (bytes[n] == 62) {
                    encodedStr.append('+');
                } else if (bytes[n] == 63) {
                    encodedStr.append('/');
                } else {
                    encodedStr.append('=');
                }
            }
        }
        return encodedStr.toString();
    }

    /**
     * Loads users and their stored passwords from the user file,
     * falling back to the ".old" backup if the file is missing.
     */
    private void loadUsers()
            throws PelvibexException {
        FileInputStream is = null;
        try {
            File f = new File(userFilePath);
            // Falls back to ".old" because a save interrupted between its two renames leaves only
            // that file. With neither file present the realm starts with no users.
            if (!f.exists())
                f = new File(userFilePath + ".old");
            if (!f.exists())
                return;
            is = new FileInputStream(f);
        } catch (Exception ex) {
            throw
                    new PelvibexException(XMLRealmManager.class, "XML_PARSEING", "XMLRealmManager.loadUser.toBeFilled0", ex);
        }
        try {
            int len = is.available();
            byte[] bytes = new byte[len];
            int offset = 0;
            while (offset < len)
                offset += is.read(bytes, offset, bytes.length - offset);
            // Bytes are decoded with the platform default charset and handed to the parser as
            // characters, so the encoding named in the XML header does not decide the decoding.
            StringReader in = new StringReader(new String(bytes));
            InputSource source = new InputSource(in);
            Document doc = DOMUtil.createDOMBuilder(false, null, null).parse(source);
            userManager = pelvibex.jms.realm.principal.xml.user.config.Factory.newUserManager();
            ((IConfig) userManager).fromXML(doc.getDocumentElement());
            in.close();
            is.close();
            pelvibex.jms.realm.principal.xml.user.config.IUser[] userList = userManager.getUsers();
            if (userList != null) {
                for (int i = 0; i < userList.length; i++) {
                    String pass = userList[i].getPassword();
                    if (pass == null)
                        pass = "";
                    // Names are upper-cased on load and every lookup upper-cases too, which makes
                    // names case-insensitive. Passwords are kept exactly as stored, already
                    // encoded, because authenticate compares them against encodeString output.
                    passwords.put(userList[i].getName().toUpperCase(), pass);
                }
            }
        } catch (Exception ex) {
            log.error("Exception Occured!! Message is --> " + ex.getMessage());
            log.debug(ex);
            throw
                    new PelvibexException(XMLRealmManager.class, "XML_PARSEING", "XMLRealmManager.loadUser.toBeFilled0", ex);
        }
    }

    /**
     * Loads groups and their members from the group file,
     * falling back to the ".old" backup if the file is missing.
     */
    private void loadGroups()
            throws PelvibexException {
        FileInputStream is = null;
        try {
            File f = new File(groupFilePath);
            if (!f.exists())
                f = new File(groupFilePath + ".old");
            if (!f.exists())
                return;
            is = new FileInputStream(f);
        } catch (Exception ex) {
            throw
                    new PelvibexException(XMLRealmManager.class, "XML_PARSEING", "XMLRealmManager.loadGroup.toBeFilled1", ex);
        }
        try {
            int len = is.available();
            byte[] bytes = new byte[len];
            int offset = 0;
            while (offset < len)
                offset += is.read(bytes, offset, bytes.length - offset);
            StringReader in = new StringReader(new String(bytes));
            InputSource source = new InputSource(in);
            Document doc = DOMUtil.createDOMBuilder(false, null, null).parse(source);
            groupManager = pelvibex.jms.realm.principal.xml.group.config.Factory.newGroupManager();
            ((IConfig) groupManager).fromXML(doc.getDocumentElement());
            in.close();
            is.close();
            pelvibex.jms.realm.principal.xml.group.config.IGroup[] list = groupManager.getGroups();
            Object[] users = null;
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    users = list[i].getMembers();
                    String[] mems = new String[0];
                    if (users != null) {
                        mems = new String[users.length];
                        for (int j = 0; j < users.length; j++)
                            mems[j] = ((String) users[j]).toUpperCase();
                    }
                    groupMembers.put(list[i].getName().toUpperCase(), mems);
                }
            }
        } catch (Exception ex) {
            log.error("Exception Occured!! Message is --> " + ex.getMessage());
            log.debug(ex);
            throw
                    new PelvibexException(XMLRealmManager.class, "XML_PARSEING", "XMLRealmManager.loadGroup.toBeFilled1", ex);
        }
    }

    /**
     * Encodes a password for storage: letters are kept, other bytes are
     * replaced by a space-wrapped letter, and the result is re-decoded with
     * the EBCDIC charset and quoted. Falls back to encrypt64 when that
     * charset is unavailable.
     */
    private String encodeString(String str) throws PelvibexException {
        String encodedStr = null;
        if (encodingSupported && str != null) {
            byte[] b1 = str.getBytes();
            Vector vec = new Vector(b1.length);
            for (int i = 0; i < b1.length; i++) {
                // A literal space is refused because spaces are the wrappers added around
                // substituted bytes, and allowing one would make the encoded form ambiguous.
                if (b1[i] == ' ') {
                    throw
                            new PelvibexException(XMLRealmManager.class, "XML_INVALID_PASSWORD", "XMLRealmManager.encodeString.toBeFilled2");
                } else if (b1[i] >= 65 && ((b1[i] <= 90) || (b1[i] >= 97)) && b1[i] <= 122) {
                    vec.addElement(new Byte(b1[i]));
                } else {
                    int x = 32;
                    Byte bx = new Byte((byte) x);
                    Byte by = new Byte((byte) ('A' + (b1[i]) % 25));
                    vec.addElement(bx);
                    vec.addElement(by);
                    vec.addElement(bx);
                }
            }
            b1 = new byte[vec.size()];
            for (int i = 0; i < b1.length; i++)
                b1[i] = ((Byte) vec.elementAt(i)).byteValue();
            str = new String(b1);
            try {
                // The substituted bytes, taken in the platform charset, are decoded with the
                // charset probed in create and then wrapped in double quotes, so passwords stored
                // through this path start and end with a quote.
                encodedStr = new String(str.getBytes(), userEncoding);
                encodedStr = "\"" + encodedStr + "\"";
            } catch (java.io.UnsupportedEncodingException e) {
            }
        } else {
            // Used when the probe in create failed or str is null; a null str gives null.
            encodedStr = encrypt64(str);
        }
        return encodedStr;
    }

    /**
     * Writes all users to a ".new" file and swaps it in place of the user
     * file, keeping the previous file as ".old" during the swap.
     */
    private synchronized void updateUserXML()
            throws PelvibexException {
        if (passwords == null)
            return;
        IUserManager userManager = pelvibex.jms.realm.principal.xml.user.config.Factory.newUserManager();
        Enumeration enumeration = passwords.keys();
        if (enumeration == null)
            return;
        while (enumeration.hasMoreElements()) {
            String name = (String) enumeration.nextElement();
            pelvibex.jms.realm.principal.xml.user.config.IUser u = pelvibex.jms.realm.principal.xml.user.config.Factory.newUser();
            u.setName(name);
            String pass = null;
            try {
                pass = (String) passwords.get(name.toUpperCase());
                // Users holding the empty marker get no password set; loadUsers reads a missing
                // password back as "".
                if (pass != "")
                    u.setPassword(pass);
            } catch (Exception ex) {
                throw new RuntimeException("Exception occured while adding member to the group", ex);
            }
            userManager.addUser(u);
        }
        try {
            // The new content is written in full to ".new" before the live file is touched, so a
            // failed write leaves the current file intact.
            File newFile = new File(userFilePath + ".new");
            FileWriter writer = new FileWriter(newFile);
            writeXml(userManager, writer);
            writer.close();
            File oldFile = new File(userFilePath + ".old");
            try {
                if (oldFile.exists())
                    oldFile.delete();
            } catch (Exception ex) {
            }
            File toFile = new File(userFilePath);
            if (toFile.exists()) {
                // The live file is moved aside to ".old" before ".new" takes its name. If the
                // process stops between the two renames, only ".old" exists, which is why
                // loadUsers falls back to it.
                if (!toFile.renameTo(oldFile))
                    throw
                            new PelvibexException(XMLRealmManager.class, "XML_FILE_NOT_SAVED", "XMLRealmManager.updateUserXML.toBeFilled3");
            }
            if (!newFile.renameTo(toFile))
                throw
                        new PelvibexException(XMLRealmManager.class, "XML_FILE_NOT_SAVED", "XMLRealmManager.updateUserXML.toBeFilled4");
            // After a successful swap ".old" is removed, so finding it on disk means the last save
            // did not finish.
            oldFile = new File(userFilePath + ".old");
            try {
                if (oldFile.exists())
                    oldFile.delete();
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
            // Any failure here is rethrown, but the caller's change to the map has already been
            // made and stays in effect.
            throw
                    new PelvibexException(XMLRealmManager.class, "XML_FILE_NOT_SAVED", "XMLRealmManager.updateUserXML.toBeFilled5", ex);
        }
    }

    /**
     * Writes all groups to a ".new" file and swaps it in place of the group
     * file, keeping the previous file as ".old" during the swap.
     */
    private synchronized void updateGroupXML()
            throws PelvibexException {
        if (groupMembers == null)
            return;
        IGroupManager groupManager = pelvibex.jms.realm.principal.xml.group.config.Factory.newGroupManager();
        Enumeration enumeration = groupMembers.keys();
        if (enumeration == null)
            return;
        while (enumeration.hasMoreElements()) {
            String name = (String) enumeration.nextElement();
            pelvibex.jms.realm.principal.xml.group.config.IGroup g = pelvibex.jms.realm.principal.xml.group.config.Factory.newGroup();
            g.setName(name);
            String[] users = (String[]) groupMembers.get(name);
            if (users != null) {
                for (int i = 0; i < users.length; i++)
                    g.addMember(users[i]);
            }
            groupManager.addGroup(g);
        }
        try {
            // Same ".new"/".old" swap as updateUserXML; loadGroups relies on the ".old" fallback
            // the same way.
            File newFile = new File(groupFilePath + ".new");
            FileWriter writer = new FileWriter(newFile);
            writeXml(groupManager, writer);
            writer.close();
            File oldFile = new File(groupFilePath + ".old");
            try {
                if (oldFile.exists())
                    oldFile.delete();
            } catch (Exception ex) {
            }
            File toFile = new File(groupFilePath);
            if (toFile.exists()) {
                if (!toFile.renameTo(oldFile))
                    throw
                            new PelvibexException(XMLRealmManager.class, "XML_FILE_NOT_SAVED", "XMLRealmManager.updateGroupXML.toBeFilled6");
            }
            if (!newFile.renameTo(toFile))
                throw
                        new PelvibexException(XMLRealmManager.class, "XML_FILE_NOT_SAVED", "XMLRealmManager.updateGroupXML.toBeFilled7");
            oldFile = new File(groupFilePath + ".old");
            try {
                if (oldFile.exists())
                    oldFile.delete();
            } catch (Exception ex) {
            }
        } catch (Exception ex) {
            throw
                    new PelvibexException(XMLRealmManager.class, "XML_FILE_NOT_SAVED", "XMLRealmManager.updateGroupXML.toBeFilled8", ex);
        }
    }

    private void writeXml(Object obj, Writer writer)
            throws Exception {
        Document document = DOMUtil.createDOMBuilder(false, null, null).newDocument();
        // obj must implement IConfig.
        DOMUtil.serialize(((IConfig) obj).toXML(document), writer, false, false);
    }
}
