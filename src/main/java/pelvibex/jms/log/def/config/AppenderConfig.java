/*
 * Holds the settings of one log appender (name, type, pattern, file, rolling, console and filter
 * values) as plain fields that callers fill through setters. It can write itself out as an XML
 * element or as a readable text dump. It builds on Config: the constructor fixes the root element
 * name to "Appender", and toXML hands the new element to the inherited getAttrs to fill. A
 * Log4JConfig reads one of these per child element and stores it under its appender name.
 */
package pelvibex.jms.log.def.config;

import pelvibex.jms.common.PelvibexException;
import pelvibex.jms.config.Config;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AppenderConfig extends Config {
    //Appender specific attribute
    private String appenderName;

    //general log attributes
    private String logPattern;
    /**
     * The only field with a preset value: unless setAppenderType is called, getAppenderType and
     * toString report "file". Every other field starts at Java's default of null, false or 0.
     */
    private String appenderType = "file";

    //File Console attributes
    private String fileName;
    private boolean isAppend;

    //Rolling File attributes
    private String maxFileSize;
    private int maxBackupIndex;

    //Console appender attributes
    private String printTarget;
    /**
     * Stored as a plain int with no range check, unlike the logger level in Log4JConfig, which
     * setLogLevel clamps.
     */
    private int thresholdLevel;

    //Filter attributes
    private int minFilterLevel;
    private int maxFilterLevel;
    private String filterPattern;

    public AppenderConfig() {
        // Sets the inherited m_rootElemName at construction, so it is already in place before
        // toXML or the inherited fromXML runs on this object.
        m_rootElemName = "Appender";
    }

    public String getFilterPattern() {
        return filterPattern;
    }

    public int getMaxFilterLevel() {
        return maxFilterLevel;
    }

    public int getMinFilterLevel() {
        return minFilterLevel;
    }

    public int getThresholdLevel() {
        return thresholdLevel;
    }

    public String getAppenderName() {
        return appenderName;
    }

    public String getLogPattern() {
        return logPattern;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean getIsAppend() {
        return isAppend;
    }

    public String getMaxFileSize() {
        return maxFileSize;
    }

    public int getMaxBackupIndex() {
        return maxBackupIndex;
    }

    public String getPrintTarget() {
        return printTarget;
    }

    public String getAppenderType() {
        return appenderType;
    }

    public void setFilterPattern(String filterPattern) {
        this.filterPattern = filterPattern;
    }

    public void setMaxFilterLevel(int maxFilterLevel) {
        this.maxFilterLevel = maxFilterLevel;
    }

    public void setMinFilterLevel(int minFilterLevel) {
        this.minFilterLevel = minFilterLevel;
    }

    public void setThresholdLevel(int thresholdLevel) {
        this.thresholdLevel = thresholdLevel;
    }

    public void setAppenderName(String appenderName) {
        this.appenderName = appenderName;
    }

    public void setLogPattern(String logPattern) {
        this.logPattern = logPattern;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setIsAppend(boolean isAppend) {
        this.isAppend = isAppend;
    }

    public void setMaxFileSize(String maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void setMaxBackupIndex(int maxBackupIndex) {
        this.maxBackupIndex = maxBackupIndex;
    }

    public void setPrintTarget(String printTarget) {
        this.printTarget = printTarget;
    }

    public void setAppenderType(String appenderType) {
        this.appenderType = appenderType;
    }


    public Element toXML(Document doc) throws PelvibexException {
        // The element name comes from the inherited getElemName, and this method appends no child
        // elements itself, only what getAttrs adds to the element.
        Element elem = doc.createElement(getElemName());

        getAttrs(elem);

        return elem;
    }

    public String toString() {
        // Builds twelve "Name - value" lines in a fixed order that differs from the field order. A
        // field never set prints through string concatenation, so an unset fileName gives the line
        // "FileName - null" and an unset maxBackupIndex gives "MaxBackupIndex - 0".
        StringBuffer buffer = new StringBuffer();

        buffer.append("AppenderName" + " - " + getAppenderName() + "\n");
        buffer.append("AppenderType" + " - " + getAppenderType() + "\n");
        buffer.append("LogPattern" + " - " + getLogPattern() + "\n");
        buffer.append("ThresholdLevel" + " - " + getThresholdLevel() + "\n");
        buffer.append("MaxFilterLevel" + " - " + getMaxFilterLevel() + "\n");
        buffer.append("MinFilterLevel" + " - " + getMinFilterLevel() + "\n");
        buffer.append("FilterPattern" + " - " + getFilterPattern() + "\n");
        buffer.append("PrintTarget" + " - " + getPrintTarget() + "\n");
        buffer.append("FileName" + " - " + getFileName() + "\n");
        buffer.append("IsAppend" + " - " + getIsAppend() + "\n");
        buffer.append("MaxBackupIndex" + " - " + getMaxBackupIndex() + "\n");
        buffer.append("MaxFileSize" + " - " + getMaxFileSize() + "\n");
        return buffer.toString();
    }
}
