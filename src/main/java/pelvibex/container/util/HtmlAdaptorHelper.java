package pelvibex.container.util;

import com.sun.jdmk.comm.HtmlAdaptorServer;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * helps to instantiate html adaptor from the code boot
 */
public class HtmlAdaptorHelper {
    /**
     * One adaptor per class loader. Starting again replaces this reference.
     */
    private static HtmlAdaptorServer adaptor=null;
    public static void startHtmlAdaptor(MBeanServer mbs,int port)throws Exception {
        // Registration under the fixed name fails on a second start while the first adaptor is
        // still registered.
        adaptor=new HtmlAdaptorServer(port);
        //creation of the adaptor object name
        ObjectName adaptor_name=new ObjectName("HtmlAdaptor:name=" +
                "default");
        //registers the adaptor with the MBean server
        mbs.registerMBean(adaptor, adaptor_name);

        //Starting the html adaptor
        adaptor.setMBeanServer(mbs);
        adaptor.start();
    }

    /**
     * No-op if the adaptor was never started. Stopping does not unregister it from the MBean
     * server.
     */
    public static void stopHtmlAdaptor() {
        if(adaptor!=null)
            adaptor.stop();
    }

}
