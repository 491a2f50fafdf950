/*
 * Parses command-line options for an application launch and derives the profile, database,
 * configuration and certificate paths from them. Each result is published as a JVM system
 * property, the paths are checked for existence, and the process id is written into the profile
 * before a Server is booted. The static appName, defaultProfile and product fields are set by the
 * three-argument constructor and read by launch, so that constructor must run before launch. start
 * and main both delegate to launch, and boot runs only after the home directory check passes.
 */
package pelvibex.container;

import com.pelvibex.util.JavaUtil;
import com.pelvibex.util.lang.OS;
import com.pelvibex.xml.dom.DOMUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.w3c.dom.Document;

/**
 * The started class of the Pelvibex Container This class has a main function.
 * This function starts the Container. An app name, a default profile and a
 * product name can be passed to the container. The profile is resolved
 * relative to the profiles directory, and from it the database, configuration
 * and certificate paths used by the server are derived.
 */

public class Container implements ContainerConstants {
    /**
     * Option names on the command line. PROFILES_DIR, DB_PATH and CONFIG_PATH also label the path
     * checks at the end of launch.
     */
    public static final String PROFILES_DIR = "profilesDir";
    public static final String PROFILE = "profile";
    public static final String DB_PATH = "dbPath";
    public static final String CONFIG_PATH = "configPath";
    public static final String SERVER_MODE = "mode";

    /**
     * These fields are static, so every Container instance reads whatever the most recent
     * three-argument constructor call stored. The no-argument constructor leaves them unchanged.
     */
    private static String appName = null;
    private static String defaultProfile = null;
    private static String product = null;

    public Container(String appName, String profile, String product) {
        Container.appName = appName;
        Container.defaultProfile = profile;
        Container.product = product;
    }

    public Container() {

    }

    /**
     * @return a description of parameters for this application.
     */
    public String getUsage() {
        // Builds the usage line that HelpFormatter prints. For example, appName server on Windows
        // gives a line starting "server.bat [-profilesDir <dir>]".
        return appName + (OS.isWindows() ? ".bat" : ".sh") + " [-" + PROFILES_DIR
                + " <dir>]"
                + " [-" + PROFILE + " <path>]" + " [-" + DB_PATH + " <dir>]" + " [-" + CONFIG_PATH + " <dir>]"
                + " [-saveConfigs <boolean>]";
    }

    /**
     * Create a configured Container
     *
     * @param args list of arguments
     * @throws Exception
     */
    public void launch(String[] args) throws Exception {
        CommandLine cmd = null;

        /**
         * create the Options
         */
        Options options = new Options();
        // OptionBuilder keeps its settings in static state until create() builds the option and
        // resets them. Each withArgName/hasArg/withDescription/isRequired group must therefore end
        // in its own create call before the next group starts.
        OptionBuilder.withArgName("help");
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription("to print this help");
        OptionBuilder.isRequired(false);
        options.addOption(OptionBuilder.create("help"));
        OptionBuilder.withArgName("dir");
        OptionBuilder.hasArg();
        OptionBuilder
                .withDescription("directory where profiles will be present. defaults to \".." + File.separator + "profiles\"");
        OptionBuilder.isRequired(false);
        options.addOption(OptionBuilder.create(PROFILES_DIR));
        OptionBuilder.withArgName("path");
        OptionBuilder.hasArg();
        OptionBuilder
                .withDescription("'relative path from profiles directory/absolute path' to the profile to be deployed. defaults to " + defaultProfile);
        OptionBuilder.isRequired(false);
        options.addOption(OptionBuilder.create(PROFILE));
        OptionBuilder.withArgName("dir");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("database path for configured profile. defaults to \"<profileHome>" + File.separator + "run\"");
        OptionBuilder.isRequired(false);
        options.addOption(OptionBuilder.create(DB_PATH));
        OptionBuilder.withArgName("dir");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("conf directory path for configured profile. defaults to \"<profileHome>" + File.separator
                + "conf\"");
        OptionBuilder.isRequired(false);
        options.addOption(OptionBuilder.create(CONFIG_PATH));
        OptionBuilder.withArgName("boolean");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("persist server configurations on shutdown. defaults to false");
        OptionBuilder.isRequired(false);
        options.addOption(OptionBuilder.create(Container.SAVE_CONFIGS_ON_SHUTDOWN));
        OptionBuilder.withArgName("nobackground");
        OptionBuilder.hasArg(false);
        OptionBuilder.withDescription("to not start the server in back ground");
        OptionBuilder.isRequired(false);
        options.addOption(OptionBuilder.create("nobackground"));
        OptionBuilder.withArgName("mode");
        OptionBuilder.hasArg();
        OptionBuilder.withDescription("to run the ESB server as fes or fps");
        OptionBuilder.isRequired(false);
        options.addOption(OptionBuilder.create(SERVER_MODE));

        /**
         * parse the command line arguments
         */
        try {
            // BasicParser throws ParseException for an unknown option or a missing argument.
            // launch then prints help and returns without setting any property or booting.
            cmd = new BasicParser().parse(options, args);
        } catch (ParseException pe) { // oops, something went wrong
            final HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(getUsage(), options);

            return;
        }

        /**
         * Once we have the command line figure how to handle it.
         */
        // start of the app handling
        // check if a help is asked for?
        if (cmd.hasOption("help")) {
            final HelpFormatter formatter = new HelpFormatter();
            formatter.printHelp(getUsage(), options);

            return;
        }
        // This is resolved before anything else, so when neither FMQ_DIR nor PELVIBEX_HOME is
        // present, launch fails before any other property is set.
        String fmqDir = resolveFmqDir(System.getProperty("PELVIBEX_HOME"));
        String savString = cmd.getOptionValue("saveConfigs");
        if (savString != null)
            System.setProperty("saveConfigs", savString);

        String dbPath = cmd.getOptionValue("dbPath");
        String configPath = cmd.getOptionValue("configPath");
        String profile = cmd.getOptionValue("profile");
        String profilesDirValue = cmd.getOptionValue("profilesDir");
        // The raw value goes into PROFILES_HOME before it is made absolute. A relative value is
        // canonicalized against the working directory, and the plain absolute path is used if
        // canonicalization throws IOException.
        if (profilesDirValue != null) {
            System.setProperty("PROFILES_HOME", profilesDirValue);
            File pDir = new File(profilesDirValue);
            if (!pDir.isAbsolute()) {
                try {
                    profilesDirValue = pDir.getCanonicalPath();
                } catch (IOException ioe) {
                    profilesDirValue = pDir.getAbsolutePath();
                }
            }
        }

        /**
         * will read the mode of the ESB server (fps/fes)
         */
        String mode = cmd.getOptionValue("mode");
        /**
         * modify the product profile path appropriately
         */
        if (mode != null && profile == null) {
            // A mode appends its upper-cased name as a subdirectory. With mode fes and no profile
            // the result is defaultProfile/FES; with profile p it is p/FES.
            profile = defaultProfile + File.separator + mode.toUpperCase();
        } else if (mode != null && profile != null) {
            profile = profile + File.separator + mode.toUpperCase();
        }

        /**
         * If Server is starting up, peer name ,default mode fps
         */
        else if (mode == null && appName.equalsIgnoreCase("server")) {
            if (profile != null) {
                profile = profile + File.separator + "FPS";
            } else {
                profile = defaultProfile + File.separator + "FPS";
            }
        }

        // A missing or blank profile falls back to defaultProfile.
        if (profile == null || profile.trim().length() == 0) {
            profile = defaultProfile;
        }

        System.setProperty("PROFILE_PATH", profile);

        // An empty dbPath, or one that is literally two quote characters, counts as unset. The ESB
        // product without a mode, or mode fps, then gives ESB_USER_DIR/PeerServers/<profile>/run,
        // and mode fes gives ESB_USER_DIR/EnterpriseServers/<profile>/run. product is overwritten
        // with FPS or FES to match; for example mode fps and profile p/FPS give
        // ESB_USER_DIR/PeerServers/p/FPS/run.
        if ((dbPath == null) || dbPath.compareTo("") == 0 || dbPath.compareToIgnoreCase("\"\"") == 0) {
            if (((mode == null) && product.equalsIgnoreCase("ESB"))
                    || ((mode != null) && mode.equalsIgnoreCase("fps"))) {
                product = "FPS";
                dbPath = System.getProperty("ESB_USER_DIR") + File.separator + "PeerServers" + File.separator + profile
                        + File.separator + "run";
            } else if ((mode != null) && mode.equalsIgnoreCase("fes")) {
                product = "FES";
                dbPath = System.getProperty("ESB_USER_DIR") + File.separator + "EnterpriseServers" + File.separator + profile
                        + File.separator + "run";
            }
        }

        if (profilesDirValue == null)
            profilesDirValue = ".." + File.separator + "profiles";

        // This applies only when -profilesDir was absent, so PROFILES_HOME then holds the default
        // ../profiles. When the option is given, PROFILES_HOME keeps its raw, non-canonical value.
        if (System.getProperty("PROFILES_HOME") == null)
            System.setProperty("PROFILES_HOME", profilesDirValue);

        // end of the app handling

        System.setProperty("APP_NAME", appName);
        // set the new profile variables
        System.setProperty("PROFILE_RELATIVE_PATH", profile);
        // An absolute profile is used as is, and a relative one resolves under the profiles
        // directory. For example, profile p/FPS with no -profilesDir gives ../profiles/p/FPS.
        String profilePath = new File(profile).isAbsolute() ? profile : profilesDirValue + File.separator + profile;

        // In case dbPath is given, write it to the profile's dbPath.properties
        if (dbPath != null) {
            Properties dbProps = new Properties();
            dbProps.put("dbPath", dbPath);

            FileOutputStream fos = new FileOutputStream(profilePath + File.separator + "dbPath.properties");
            dbProps.store(fos, null);
            fos.close();
        }

        // Otherwise the database directory defaults to profilePath/run.
        if ((dbPath == null) || dbPath.compareTo("") == 0)
            dbPath = profilePath + File.separator + "run";

        System.setProperty("FMQ_DB_PATH", dbPath);

        if (configPath == null)
            configPath = profilePath + File.separator + "conf";

        System.setProperty("FMQ_CONFIG_PATH", configPath);
        System.setProperty(PELVIBEX_HOME, fmqDir);
        // Only the configuration directory must already exist. The database directory below is
        // created if it is missing, and the checkPathSetting calls then confirm every path.
        checkProfileDir(configPath);
        File dbHomePath = new File(System.getProperty("FMQ_DB_PATH"));
        if (!dbHomePath.exists())
            dbHomePath.mkdirs();

        // The name attribute of profile.xml takes precedence. If the file or the attribute cannot
        // be read, the profile string itself becomes the name.
        String profileName = readProfileName(profilePath);
        if (profileName == null)
            profileName = profile;
        System.setProperty("PROFILE_NAME", profileName);
        System.setProperty(PELVIBEX_PROFILE_HOME, profilePath);

        // A trust store already given as a JVM property is kept; otherwise the profile's
        // certs/jssecacerts file is used.
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", profilePath + File.separator + "certs" + File.separator
                    + "jssecacerts");
        }
        // Each check throws on the first path that does not exist, and the message names the label
        // passed in.
        checkPathSetting("FMQ_DIR", fmqDir);
        checkPathSetting(PROFILES_DIR, profilesDirValue);
        checkPathSetting(DB_PATH, dbPath);
        checkPathSetting(PELVIBEX_PROFILE_HOME, profilePath);
        checkPathSetting(CONFIG_PATH, configPath);

        // product may have been replaced by FPS or FES during the dbPath derivation.
        System.setProperty("Product", product);
        System.setProperty("ProductMajorVersion", "4");

        // This reads the PELVIBEX_HOME system property, not the pelvibex.home key held by the
        // PELVIBEX_HOME constant that was set above.
        File pelvibexHome = new File(System.getProperty("PELVIBEX_HOME"));

        if (pelvibexHome.exists()) {

            System.setProperty("PELVIBEX_HOME", pelvibexHome.getCanonicalPath());

            // Writing the PID file is best effort: any exception is swallowed so boot still runs.
            // A stale pid.txt is removed first, and the new file is deleted when the JVM exits
            // normally.
            try {
                // Write the PID Of the Server into file profile\\pid.txt
                File pid = new File(profilePath, "pid.txt");

                // Delete the file, if it exists already
                if (pid.exists())
                    pid.delete();

                // Get the PID of the Running Server Process
                String PID = JavaUtil.getPID();

                if (PID != null) {
                    System.out.println("Server's Process ID : " + PID);
                    FileWriter writer = null;
                    try {
                        // Write the PID into profile\\pid.txt
                        writer = new FileWriter(pid);
                        writer.write(PID);
                    } finally {
                        if (writer != null) {
                            writer.close();
                        }
                    }
                    // Delete this file on exit
                    pid.deleteOnExit();
                }
            } catch (Exception e) {
                // The exception is being caught so that the server does
                // not fail in an attempt to get the pid of the jvm.
            }
            // Booting happens only when the home directory exists; otherwise launch prints an
            // error and returns normally.
            boot(args);

        } else {
            System.err.println("Pelvibex Home Not found at " + pelvibexHome.getCanonicalPath());
        }
    }

    /**
     * Boots up the container
     *
     * @param args command line args
     * @throws Exception
     */
    protected void boot(String[] args) throws Exception {
        // Any boot failure is wrapped so the caller sees a single Unable to start Container
        // exception, with the original as its cause.
        try {
            Server container = new Server();
            container.boot();
        } catch (Exception e) {
            throw new Exception("Unable to start Container", e);
        }
    }

    /**
     * resolve the PelvibexMQ Home Directory
     */
    private static String resolveFmqDir(String homeDirFromSos) throws Exception {
        // FMQ_DIR takes precedence over the argument. For example, with no FMQ_DIR and a home of
        // /opt/x, the result is /opt/x/fmq; with neither value, an exception is thrown.
        String fmqDir = System.getProperty("FMQ_DIR");
        if (fmqDir != null) {
            return fmqDir;
        }
        if (homeDirFromSos != null) {
            return homeDirFromSos + File.separator + "fmq";
        }
        throw new Exception("JVM Argument FMQ_DIR <PelvibexMQ home directory> not supplied");
    }

    /**
     * Existence is checked on the absolute form, so a relative path resolves against the working
     * directory.
     */
    private static void checkPathSetting(String propertyName, String path) throws Exception {
        File f = new File(path);
        if (!f.getAbsoluteFile().exists()) {
            throw new Exception("JVM argument " + propertyName + " is invalid: the path [" + path
                    + "] contains invalid characters or does not exist");
        }
    }

    /**
     * Unlike checkPathSetting, this throws an unchecked IllegalArgumentException.
     */
    private static void checkProfileDir(String profilePath) {
        File f = new File(profilePath);
        if (!f.getAbsoluteFile().exists()) {
            throw new IllegalArgumentException("Profile is Invalid or corrupted:: the path [" + profilePath
                    + "] contains invalid characters or does not exist." + "Please mention a valid Profile name");
        }
    }

    private static String readProfileName(String profilePath) {
        String profileName = null;
        try {
            File profileXML = new File(profilePath + File.separator + "profile.xml");
            // A parse failure or a missing name attribute is caught by the empty catch below, so
            // the method returns null.
            Document profileDocument = DOMUtil.createDOMBuilder(false, null, null).parse(profileXML);
            profileName = profileDocument.getDocumentElement().getAttributeNode("name").getNodeValue();
        } catch (Exception e) {

        }
        return profileName;
    }

    /**
     * Launches the container without command line arguments
     */
    public void start() throws Exception {
        // Runs launch with no options, so every path comes from the defaults and from existing
        // system properties.
        launch(new String[]{});
    }

    public static void main(String[] args) throws Exception {
        // main uses the no-argument constructor, so appName, defaultProfile and product keep
        // whatever static values were set earlier in this JVM.
        Container container = new Container();
        container.launch(args);
    }
}
