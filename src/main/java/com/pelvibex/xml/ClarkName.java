package com.pelvibex.xml;

/**
 * Helper for names in Clark notation: <code>{namespace}localName</code>.
 * A name without namespace is just its local name.
 */
public final class ClarkName {
    /**
     * No instances; only static helpers.
     */
    private ClarkName() {
    }

    /**
     * @param ns    namespace uri; <code>null</code> and "" mean no namespace
     * @param local local name
     * @return the name in clark notation
     */
    public static String toClarkName(String ns, String local) {
        // Null and empty namespaces both give the bare local name, for which getNamespace returns
        // "".
        if(ns == null || ns.length() == 0)
            return local;
        return '{' + ns + '}' + local;
    }

    /**
     * @param clarkName name in clark notation
     * @return <code>{namespace, localName}</code>; namespace is "" when there is none
     */
    public static String[] getParts(String clarkName) {
        // Only a leading brace starts a namespace. "{a}b" gives a and b, while "{ab" without a
        // closing brace is all local name.
        int index = clarkName.startsWith("{") ? clarkName.indexOf('}') : -1;
        if(index < 0)
            return new String[]{"", clarkName};
        return new String[]{clarkName.substring(1, index), clarkName.substring(index + 1)};
    }

    public static String getNamespace(String clarkName) {
        return getParts(clarkName)[0];
    }

    public static String getLocalName(String clarkName) {
        return getParts(clarkName)[1];
    }
}
