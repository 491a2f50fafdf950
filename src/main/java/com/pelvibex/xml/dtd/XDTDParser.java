/*
 * Extends the wutka DTD parser so that external entities are read through a caller-supplied
 * DTDResolver. The two parse overloads store the resolver in a field before delegating to the base
 * parse. The expandEntity override replaces each expanded entity with a copy whose readers ask
 * that resolver for content by external id.
 */
package com.pelvibex.xml.dtd;

import com.wutka.dtd.DTD;
import com.wutka.dtd.DTDEntity;
import com.wutka.dtd.DTDParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;

/**@exclude
 *
 */
public class XDTDParser extends DTDParser{

    /**
     * Set only by the parse overloads; while it is null, expandEntity returns the base result
     * unchanged.
     */
    DTDResolver resolver;

    public XDTDParser(Reader reader) {
        super(reader);
    }

    public XDTDParser(Reader reader, boolean includeInputPosition) {
        super(reader, includeInputPosition);
    }

    public XDTDParser(File input) throws IOException {
        super(input);
    }

    public XDTDParser(File input, boolean includeInputPosition)
            throws IOException {
        super(input, includeInputPosition);
    }

    public XDTDParser(URL url) throws IOException {
        super(url);
    }

    public XDTDParser(URL url, boolean includeInputPosition) throws IOException {
        super(url, includeInputPosition);
    }

    public DTD parse(DTDResolver resolver) throws IOException{
        // Must be stored before super.parse runs, since entity expansion during parsing reads this
        // field; it stays set after parsing returns.
        this.resolver = resolver;
        return super.parse();

    }
    public DTD parse(DTDResolver resolver, boolean keepComments) throws IOException{
        this.resolver = resolver;
        return super.parse(keepComments);
    }

    public DTDEntity expandEntity(String entityName) {
        DTDEntity expanded = super.expandEntity(entityName);

        // A null expansion is passed through, and without a resolver the entity from the base
        // parser is returned as is.
        if(expanded == null || resolver == null)
            return expanded;
        else {
            // Both reader methods go to resolver.resolve with the external id, so the encoding
            // argument is ignored.
            DTDEntity entity = new DTDEntity() {
                public Reader getReader() {
                    return resolver.resolve(getExternalId());
                }
                public Reader getReader(String encoding) {
                    return getReader();
                }

            };
            // Copies every property set on the original so the wrapper differs only in how its
            // content is read.
            entity.setName(expanded.getName());
            entity.setNdata(expanded.getNdata());
            entity.setValue(expanded.getValue());
            entity.setExternalID(expanded.getExternalID());
            entity.setIsParsed(expanded.isParsed());
            return entity;
        }

    }
}
