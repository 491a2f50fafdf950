/*
 * Represents a named permission whose actions are held as a bit mask, one bit per action word, so
 * checking whether one permission covers another is a single mask comparison. Action strings are
 * parsed into the mask on construction, and getActions (which toString also uses) rebuilds them
 * from it. implies and equals both require the same name, and newPermissionCollection supplies
 * ResourcePermissionCollection to group instances.
 */
package com.pelvibex.license.security.auth;

import java.security.Permission;
import java.security.PermissionCollection;
import java.util.StringTokenizer;

public class ResourcePermission extends Permission {
    public static final String READ_ACTION = "read";
    public static final String WRITE_ACTION = "write";
    public static final String EXECUTE_ACTION = "execute";
    public static final String CREATE_ACTION = "create";
    public static final String DELETE_ACTION = "delete";

    /**
     * Each action is a distinct power of two, so flags combine with OR without overlap; for
     * example, read plus write gives 0x3.
     */
    private static int READ = 0x1;
    private static int WRITE = 0x2;
    private static int EXECUTE = 0x4;
    private static int CREATE = 0x8;
    private static int DELETE = 0x10;

    /**
     * The int constructor stores this unchecked, so bits outside the five known flags are kept but
     * never shown by getActions.
     */
    protected int mask;

    public ResourcePermission(String name, String actions) {
        super(name);
        parseActions(actions);
    }

    public ResourcePermission(String name, int mask) {
        super(name);
        this.mask = mask;
    }

    /**
     * Lists actions in read, write, execute, create, delete order whatever the input order was, so
     * mask 0x12 yields "write, delete" and mask 0 yields an empty string.
     */
    public String getActions() {
        StringBuffer str = new StringBuffer();
        if ((mask & READ) == READ)
            str.append(READ_ACTION);
        if ((mask & WRITE) == WRITE) {
            if (str.length() > 0)
                str.append(", ");
            str.append(WRITE_ACTION);
        }
        if ((mask & EXECUTE) == EXECUTE) {
            if (str.length() > 0)
                str.append(", ");
            str.append(EXECUTE_ACTION);
        }
        if ((mask & CREATE) == CREATE) {
            if (str.length() > 0)
                str.append(", ");
            str.append(CREATE_ACTION);
        }
        if ((mask & DELETE) == DELETE) {
            if (str.length() > 0)
                str.append(", ");
            str.append(DELETE_ACTION);
        }
        return str.toString();
    }

    public int hashCode() {
        return mask;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ResourcePermission))
            return false;
        ResourcePermission other = (ResourcePermission)obj;
        return other.getName().equals(this.getName()) &&
               other.mask == mask;
    }

    /**
     * Names must match exactly, and every bit of the other mask must also be set here; so "read,
     * write" implies "read" but not "read, delete".
     */
    public boolean implies(Permission perm) {
        if (!(perm instanceof ResourcePermission))
            return false;

        if (!perm.getName().equals(this.getName()))
            return false;

        ResourcePermission other = (ResourcePermission)perm;
        if ((mask & other.mask) != other.mask)
            return false;
        return true;
    }

    public PermissionCollection newPermissionCollection() {
        return new ResourcePermissionCollection();
    }

    public String toString() {
        return getName() + ":" + getActions();
    }

    /**
     * Tokens split on commas, tabs and spaces, so "read, write" and "read write" both give 0x3. A
     * null string grants nothing, and any other word, including a differently cased one, throws
     * IllegalArgumentException.
     */
    private void parseActions(String a) {
        mask = 0;
        if (a != null) {
            StringTokenizer st = new StringTokenizer(a, ",\t ");
            while (st.hasMoreTokens()) {
                String action = st.nextToken();
                if (action.equals(READ_ACTION))
                    mask |= READ;
                else if (action.equals(WRITE_ACTION))
                    mask |= WRITE;
                else if (action.equals(EXECUTE_ACTION))
                    mask |= EXECUTE;
                else if (action.equals(CREATE_ACTION))
                    mask |= CREATE;
                else if (action.equals(DELETE_ACTION))
                    mask |= DELETE;
                else
                    throw new IllegalArgumentException("Unknown action: " + action);
            }
        }
    }
}
