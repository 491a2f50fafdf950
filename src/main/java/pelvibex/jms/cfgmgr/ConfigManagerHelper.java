package pelvibex.jms.cfgmgr;

import com.pelvibex.tree.string.StringConvertor;
import com.pelvibex.xml.xsd.infoset.XSDSampleValueConvertor;

import java.util.Hashtable;

import org.apache.xerces.xs.XSModel;

public class ConfigManagerHelper {

    /**
     * These public static fields are shared process-wide. model and both maps start null, so
     * readers must handle null.
     */
    public static StringConvertor textConvertor = new XSDSampleValueConvertor(false);
    public static XSModel model = null;

    // Mapping between Configuration Fields and default values(one set read from 'defaultProfile')
    public static Hashtable defaultValueMap = null;
    
    //This will hold mapping between fully qualified DMI names and their default Values
    public static Hashtable defaultMBeanValueMap = null;

}
