package com.pelvibex.swing;

/**
 * Helpers for the JIDE components.
 */
public class SwingUtil4 {

    /**
     * Passes the JIDE licence configured in the system properties <code>jide.license.company</code>,
     * <code>jide.license.project</code> and <code>jide.license.key</code> to <code>com.jidesoft.utils.Lm</code>.
     * Does nothing when that class is absent or no licence is configured.
     */
    public static void installJIDELicense() {
        String company = System.getProperty("jide.license.company");
        String project = System.getProperty("jide.license.project");
        String key = System.getProperty("jide.license.key");
        // All three properties are required; if any is missing, nothing happens.
        if (company == null || project == null || key == null)
            return;
        try {
            // Loaded by name so this class compiles and runs without the JIDE library on the
            // classpath.
            Class lm = Class.forName("com.jidesoft.utils.Lm");
            // A null target because verifyLicense is invoked as a static method.
            lm.getMethod("verifyLicense", new Class[]{String.class, String.class, String.class})
                    .invoke(null, new Object[]{company, project, key});
        } catch (ClassNotFoundException e) {
            // no commercial JIDE components: nothing to license
        } catch (Exception e) {
            // Any other failure, such as a missing method or an exception from the call, is
            // printed and startup goes on.
            e.printStackTrace();
        }
    }
}
