/*
 * Loads build and version metadata once from the classpath resource
 * pelvibex/jms/common/version.properties into one shared Properties object, then exposes it as
 * strings, ints and public static fields. The first static initializer that calls getProperty
 * triggers loadProperties, and every later call reuses the same data. Loading rewrites the major
 * version as the build number divided by 1000 and may replace PRODUCT_NAME, so every value
 * captured here reflects the rewritten data.
 */
package pelvibex.jms.common;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;

/**
 * @exclude-doc
 */
public final class IPelvibexBuildConstants {

    public static final String FMQ_VERSION_MAJOR = "Implementation-Version";
    public static final String FMQ_VERSION_MINOR = "Implementation-Build";
    public static final String BUILD_DATE_CONST = "Build-Date";
    public static final String FMQ_XCR_VERSION_MINOR ="fmq.xcr.version.minor";
    public static final String FMQ_XCR_VERSION_MAJOR ="fmq.xcr.version.major";

    /**
     * This must stay above the next initializer, which triggers loading and may overwrite this
     * default with Implementation-Title; if this assignment ran later, it would undo that
     * override.
     */
    public static String PRODUCT_NAME = "PelvibexMQ";
    /**
     * Class initializers run in source order, so this call performs the load before the static
     * block below runs; that block then returns early.
     */
    public static int MQ_MINOR_VERSION_AS_INT = getFmqMinor();
    public static String MQ_MAJOR_VERSION = getProperty(FMQ_VERSION_MAJOR);
    public static String XCR_MAJOR_VERSION = getProperty(FMQ_XCR_VERSION_MAJOR);
    public static String MQ_MINOR_VERSION=getProperty(FMQ_VERSION_MINOR);
    public static String BUILD_DATE = getProperty(BUILD_DATE_CONST);
    public static String XCR_MINOR_VERSION = getProperty(FMQ_XCR_VERSION_MINOR);

    private final String versionString = "1.0";
    private final String buildString = "2217";

    /**
     * This has no initializer, so the Properties loaded while MQ_MINOR_VERSION_AS_INT was
     * initialized are not reset to null when initialization reaches this declaration.
     */
    private static Properties buildProperties;
    static {
        loadProperties();
    }

    public static int getBuildNo() {
        return getFmqMinor();
    }

    public static String getProperty(String key){
        if (buildProperties == null) {
            loadProperties();
        }
        return buildProperties.getProperty(key);
    }

    public static int getFmqMajor(){
        return getIntProperty(FMQ_VERSION_MAJOR);
    }

    public static int getFmqMinor(){
        return getIntProperty(FMQ_VERSION_MINOR);
    }

    public static int getFmqXcrMajor(){
        return getIntProperty(FMQ_XCR_VERSION_MAJOR);
    }

    public static int getFmqXcrMinor(){
        return getIntProperty(FMQ_XCR_VERSION_MINOR);
    }

    private static int getIntProperty(String key){
        try{
            // Any failure, including a missing key (Integer.valueOf(null) throws), yields -1; for
            // example, a non-numeric Build-Date gives -1.
            return Integer.valueOf(getProperty(key));
        }catch(Exception ex){
            return -1;
        }
    }

    private synchronized static void loadProperties(){
        int i_build=0;
        // Only the first call loads, and the method is synchronized, so concurrent first callers
        // share a single load.
        if (buildProperties != null) {
            return;
        }
        buildProperties = new Properties();
        try {
            InputStream in = IPelvibexBuildConstants.class.getResourceAsStream("/" +"pelvibex/jms/common/version.properties");
            buildProperties.load(in);
            in.close();
            String imb=buildProperties.getProperty(FMQ_VERSION_MINOR);
            i_build = Integer.parseInt(imb);
            // The derived major is the integer build divided by 1000, so build 2217 gives major 2,
            // which replaces the file's own Implementation-Version.
            String bld=i_build/1000+"";
            String impTitle=buildProperties.getProperty("Implementation-Title");
            if(impTitle!=null)
                PRODUCT_NAME=impTitle;
            buildProperties.setProperty(FMQ_VERSION_MAJOR,bld);
            buildProperties.setProperty(FMQ_VERSION_MINOR,imb);
        }catch (IOException e) {
            // Only an IOException becomes an Error; other exceptions, such as a non-numeric build
            // value, propagate to the caller.
            throw new Error("Missing version information");
        }
    }

    public Map getProperties() {
        // Returns a read-only view over the shared static Properties.
        return Collections.unmodifiableMap(buildProperties);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Each value is -1 when its property is missing or non-numeric.
        sb.append("FmqMajor :: " + getFmqMajor()).append("\n");
        sb.append("FmqMinor :: " + getFmqMinor()).append("\n");
        sb.append("FmqXcrMajor :: " + getFmqXcrMajor()).append("\n");
        sb.append("FmqXcrMinor :: " + getFmqXcrMinor()).append("\n");
        return sb.toString();
    }
}
