/*
 * Basic named principal carrying a name, an int ID and a type byte, USER (0) or GROUP (1). Names
 * are upper-cased and trimmed when set, and equals ignores case against any PrincipalImpl.
 * hashCode uses the stored upper-case name, so equal instances hash alike when their names were
 * set through the constructor or setName.
 */
package pelvibex.jms.realm.principal.def;

import java.io.Serializable;
import java.security.Principal;

public class PrincipalImpl implements Principal, Serializable {

    static final byte USER = 0;
    static final byte GROUP = 1;

    protected String sName;
    protected byte principalType;
    protected int iID;

    /**
     * The name stays null, so hashCode throws NullPointerException until setName is called.
     */
    public PrincipalImpl() {
        sName = null;
        principalType = USER;
    }

    /**
     * principalType is not set here and keeps its default of 0, which is USER.
     */
    public PrincipalImpl(String strName, int id) {
        sName = strName.toUpperCase().trim();
        iID = id;
    }

    public String getName() {
        return sName;
    }

    public byte getType() {
        return principalType;
    }

    public int getID() {
        return iID;
    }


    public void setName(String strName) {
        sName = strName.toUpperCase().trim();
    }


    public void setType(byte t) {
        principalType = t;
    }

    public void setID(int id) {
        iID = id;
    }


    public boolean equals(Object object) {
        if (object instanceof PrincipalImpl) {
            Principal g = (Principal) object;
            return (sName.equalsIgnoreCase(g.getName()));
        }

        return false;
    }


    public String toString() {
        return sName;
    }

    public int hashCode() {
        return sName.hashCode();
    }


}
