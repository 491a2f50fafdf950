package com.pelvibex.xml;

import org.xml.sax.helpers.NamespaceSupport;

/**
 * NamespaceSupport that makes up prefixes for namespaces and converts
 * between qualified names and names in clark notation.
 */
public class XNamespaceSupport extends NamespaceSupport implements Namespaces {
    /**
     * Binds a made-up prefix to the given uri in the current context.
     *
     * @param uri namespace uri
     * @return the prefix bound
     */
    public String declarePrefix(String uri) {
        String prefix = suggestPrefix(uri);
        // A well-known uri gets xsd, xsi or xsl unless that prefix is already bound. Otherwise the
        // first unbound of ns0, ns1 and so on is used.
        for (int i = 0; prefix == null || getURI(prefix) != null; ++i)
            prefix = "ns" + i;
        declarePrefix(prefix, uri);
        return prefix;
    }

    private String suggestPrefix(String uri) {
        if(XSD_URI.equals(uri))
            return "xsd";
        if(XSI_URI.equals(uri))
            return "xsi";
        if(XSL_URI.equals(uri))
            return "xsl";
        return null;
    }

    /**
     * @param uri namespace uri
     * @return the prefix in scope for uri, "" for the default namespace, <code>null</code> if none
     */
    public String findPrefix(String uri) {
        if(uri == null)
            uri = "";
        // getURI("") is null when no default namespace is declared.
        String defaultURI = getURI("");
        // An empty uri means no namespace, which has an unprefixed form only while no default
        // namespace is in scope.
        if(uri.equals(defaultURI) || (uri.length() == 0 && defaultURI == null))
            return "";
        String prefix = getPrefix(uri);
        // getPrefix never gives the default prefix. Its answer is used only if that prefix is
        // still bound to uri in the current context.
        return prefix != null && uri.equals(getURI(prefix)) ? prefix : null;
    }

    /**
     * @return qualified name of the given name; a prefix is declared if none is in scope
     */
    public String getQName(String uri, String local) {
        String prefix = findPrefix(uri);
        if(prefix == null) {
            if(uri == null || uri.length() == 0) {
                // Binds "" to "" in the current context, which undeclares the default namespace so
                // no-namespace names can stay unprefixed.
                declarePrefix("", "");
                prefix = "";
            } else
                prefix = declarePrefix(uri);
        }
        // Prefix xsd with local element gives xsd:element; an empty prefix gives just element.
        return prefix.length() == 0 ? local : prefix + ':' + local;
    }

    public String getQName(String clarkName) {
        String[] parts = ClarkName.getParts(clarkName);
        return getQName(parts[0], parts[1]);
    }

    /**
     * @param qName qualified name whose prefix is in scope
     * @return the name in clark notation
     */
    public String getClarkName(String qName) {
        // Without a colon, index is -1, so the whole qName is the local name and the default
        // namespace applies.
        int index = qName.indexOf(':');
        String prefix = index < 0 ? "" : qName.substring(0, index);
        // A prefix with no binding gives a null uri, so the result is just the local name.
        return ClarkName.toClarkName(getURI(prefix), qName.substring(index + 1));
    }
}
