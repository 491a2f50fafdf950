/*
 * Renders DTD objects as the text their own write method produces, and other objects through
 * toString, for use as a fallback label.
 */
package com.pelvibex.xml.dtd;

import com.pelvibex.tree.string.StringConvertor;
import com.wutka.dtd.DTDOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class WutkaStringConvertor implements StringConvertor{
    private final static WutkaStringConvertor SINGLETON = new WutkaStringConvertor();
    public static WutkaStringConvertor getInstance(){return SINGLETON;}

    public String toString(Object o){
        if(o instanceof DTDOutput){
            try{
                DTDOutput dtd=(DTDOutput)o;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                PrintWriter pw = new PrintWriter(baos);
                dtd.write(pw);
                // Closing flushes the writer; without it the buffer could still be empty when
                // read.
                pw.close();
                if(baos.toString().length() == 0){
                    return "blank string for:"+o.getClass();
                }
                else{
                    return baos.toString();
                }
            } catch(IOException ioe){
                // A write failure becomes its message as the label, and that message may itself be
                // null.
                return ioe.getMessage();
            }
        }
        else{
            return (o == null) ? "null":o.toString();
        }
    }
}
