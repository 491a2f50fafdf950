package com.pelvibex.xml.dtd;

import java.io.Reader;

/**
 * Callers receive only a Reader and never see how the system id is located.
 */
public interface DTDResolver{
    
    /**
     * resolves the given system id and returns a reader from it
     * @param systemID the system id specifying the dtd location
     * @return Reader
     */
    Reader resolve(String systemID);
}
