/*
 * Parses one colon-separated dependency descriptor into a service type, a method name and two
 * flags, read in that order by a single constructor. Each field is set only when its token is
 * present, so shorter strings leave the later fields at their defaults (null, or false).
 */
package pelvibex.management.descriptor;

import java.io.Serializable;
import java.util.StringTokenizer;

public class Dependency implements Serializable {

    private String serviceType;
    private String methodName;
    private boolean isExclusive = false;
    private boolean isOptional = false;

    /**
     * Syntax: [serviceTypeDomainName]:[methodName]:(true | false):(true | false)
     */
    public Dependency(String s) {
        // StringTokenizer skips empty tokens, so "svc::true" yields the tokens "svc" and "true",
        // and "true" becomes the method name rather than the exclusive flag.
        StringTokenizer stk = new StringTokenizer(s, ":");

        if (stk.hasMoreTokens())
            this.serviceType = stk.nextToken().trim();

        if (stk.hasMoreTokens())
            this.methodName = stk.nextToken().trim();

        // Boolean.valueOf gives true only for "true" in any letter case; any other text, such as
        // "yes", gives false.
        if (stk.hasMoreTokens())
            this.isExclusive = Boolean.valueOf(stk.nextToken().trim()).booleanValue();
        if (stk.hasMoreTokens())
            this.isOptional = Boolean.valueOf(stk.nextToken().trim()).booleanValue();
    }

    public String getMethodName() {
        return methodName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public boolean getIsExclusive() {
        return this.isExclusive;
    }

    public boolean getIsOptional() {
        return this.isOptional;
    }
}
