/*
 * Produces sample text for generated XML: attributes get a value, strings pass through, PCDATA
 * becomes the literal pcdata, and other objects give null. Whether an attribute gets a value at
 * all is decided by RandomUtil.randomBoolean on fillAttributes; if not, the result is an empty
 * string.
 */
package com.pelvibex.xml.dtd.infoset;

import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.util.RandomUtil;
import com.wutka.dtd.DTDAttribute;
import com.wutka.dtd.DTDDecl;
import com.wutka.dtd.DTDPCData;

import java.util.StringTokenizer;

public class DTDSampleValueConvertor implements StringConvertor {
    private Boolean fillAttributes;

    public DTDSampleValueConvertor(Boolean fillAttributes) {
        this.fillAttributes = fillAttributes;
    }

    public String toString(DTDAttribute attr) {
        if(!RandomUtil.randomBoolean(fillAttributes))
            return "";

        // The default text is split on bars and spaces and index minus one tokens are skipped, so
        // index 0 or 1 both give the first token; for "a|b|c", index 2 skips "a" and returns "b".
        if(attr.getDecl().equals(DTDDecl.VALUE)) {
            StringTokenizer tokenizer = new StringTokenizer(attr.getDefaultValue(), "| ");
            int index =  RandomUtil.random(0,tokenizer.countTokens());
            for(int i =1;i<index;i++)
                tokenizer.nextToken();
            return tokenizer.nextToken();
        }
        else if(attr.getDefaultValue()!=null)
            return attr.getDefaultValue();
        else
            return attr.getName();
    }

    public String toString(Object obj) {
        if (obj instanceof DTDAttribute) {
            return toString((DTDAttribute)obj);
        } else if(obj instanceof String){
            return (String)obj;
        } else if(obj instanceof DTDPCData)
            return "pcdata";
        return null;
    }
}
