package pelvibex.jms.realm.acl.xml;

import java.io.Serializable;

/**
 * Stores one principal's rights in an ACL as two int masks, one granting and one denying, each
 * starting at zero. AclImpl keys these by principal name and treats a zero mask as no entry of
 * that sign.
 */
public class AclEntrySet implements Serializable
    {
        private String principalName = null;
        private int positivePermissions = 0;
        private int negativePermissions = 0;

        AclEntrySet()
        {
        }

        public String getPrincipalName()
        {
            return principalName;
        }

        public int getNegativePermissions()
        {
            return negativePermissions;
        }

        public int getPositivePermissions()
        {
            return positivePermissions;
        }

        public void setPrincipalName(String name)
        {
            this.principalName = name;
        }

        public void setNegativePermissions(int p)
        {
            this.negativePermissions = p;
        }

        public void setPositivePermissions(int p)
        {
            this.positivePermissions = p;
        }

        /**
         * The principal name is left out of the text; only the two masks are printed, as decimal
         * numbers.
         */
        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            sb.append(" ACE-SET : ");
            sb.append("[ PositivePermission : ");
            sb.append(positivePermissions);
            sb.append("  NegativePermission : ");
            sb.append(negativePermissions);
            sb.append(" ]");
            return sb.toString();
        }

    }
