/*
 * Builds the component catalogue for one product. The constructor registers seventeen
 * ComponentInfo entries, IDs 1 to 17, each paired with its name constant, through the inherited
 * addComponentInfo, then sorts the list once. The product ID is passed to ProductComponents
 * untouched, and the catalogue built here is the same whatever ID is given.
 */
package com.pelvibex.lm.api;

/**
 * Description: The PelvibexESBComponents class helps to get more details about PelvibexESBComponents Components
 *
 */
public class PelvibexESBComponents extends ProductComponents {
    /**
     * IDs run contiguously from 1 and stay within ComponentInfo.MAX_NUMBER_OF_COMPONENTS (40); a
     * new component needs the next free ID, a name constant and an addComponentInfo call in the
     * constructor.
     */
    public static final int DB_ID=1;
    public static final int FILE_READER_ID=2;
    public static final int FILE_WRITER_ID=3;
    public static final int FTP_GET_ID=4;
    public static final int FTP_PUT_ID=5;
    public static final int SMTP_BRIDE_ID=6;
    public static final int POP3_BRIDE_ID=7;
    public static final int EDI_TO_XML_ID=8;
    public static final int XML_TO_EDI_ID=9;
    public static final int JMS_IN_ID=10;
    public static final int JMS_OUT_ID=11;
    public static final int MQSERIES_IN_ID=12;
    public static final int MQSERIES_OUT_ID=13;
    public static final int MSMQ_SENDER_ID=14;
    public static final int MSMQ_RECEIVER_ID=15;
    public static final int WS_STUB_ID=16;
    public static final int WEB_SERVICE_CONSUMER_ID=17;

    /**
     * These strings are the display names stored in each ComponentInfo, used exactly as written;
     * the only link between a name and its ID is the pairing in the constructor.
     */
    public static final String DB_NAME="DBAdapter";
    public static final String FILE_READER_NAME="FileReader";
    public static final String FILE_WRITER_NAME="FileWriter";
    public static final String FTP_GET_NAME="FTPGet";
    public static final String FTP_PUT_NAME="FTPPut";
    public static final String SMTP_BRIDE_NAME="SMTPBrige";
    public static final String POP3_BRIDE_NAME="POP3Bridge";
    public static final String EDI_TO_XML_NAME="EDI2XML";
    public static final String XML_TO_EDI_NAME="XML2EDI";
    public static final String JMS_IN_NAME="JMSInAdapter";
    public static final String JMS_OUT_NAME="JMSOutAdapter";
    public static final String MQSERIES_IN_NAME="MQSeriesIn";
    public static final String MQSERIES_OUT_NAME="MQSeriesOut";
    public static final String MSMQ_SENDER_NAME="MSMQSender";
    public static final String MSMQ_RECEIVER_NAME="MSMQReceiver";
    public static final String WS_STUB_NAME="WsStub";
    public static final String WEB_SERVICE_CONSUMER_NAME="WebServiceConsumer";

    public PelvibexESBComponents(int productID)
    {
        super(productID);

        // Each entry starts with an instance count of 0, since ComponentInfo's two-argument
        // constructor does not set one.
        this.addComponentInfo(new ComponentInfo(DB_ID,DB_NAME));
        this.addComponentInfo(new ComponentInfo(FILE_READER_ID,FILE_READER_NAME));
        this.addComponentInfo(new ComponentInfo(FILE_WRITER_ID,FILE_WRITER_NAME));
        this.addComponentInfo(new ComponentInfo(FTP_GET_ID,FTP_GET_NAME));
        this.addComponentInfo(new ComponentInfo(FTP_PUT_ID,FTP_PUT_NAME));
        this.addComponentInfo(new ComponentInfo(SMTP_BRIDE_ID,SMTP_BRIDE_NAME));
        this.addComponentInfo(new ComponentInfo(POP3_BRIDE_ID,POP3_BRIDE_NAME));
        this.addComponentInfo(new ComponentInfo(EDI_TO_XML_ID,EDI_TO_XML_NAME));
        this.addComponentInfo(new ComponentInfo(XML_TO_EDI_ID,XML_TO_EDI_NAME));
        this.addComponentInfo(new ComponentInfo(JMS_IN_ID,JMS_IN_NAME));
        this.addComponentInfo(new ComponentInfo(JMS_OUT_ID,JMS_OUT_NAME));
        this.addComponentInfo(new ComponentInfo(MQSERIES_IN_ID,MQSERIES_IN_NAME));
        this.addComponentInfo(new ComponentInfo(MQSERIES_OUT_ID,MQSERIES_OUT_NAME));
        this.addComponentInfo(new ComponentInfo(MSMQ_SENDER_ID,MSMQ_SENDER_NAME));
        this.addComponentInfo(new ComponentInfo(MSMQ_RECEIVER_ID,MSMQ_RECEIVER_NAME));
        this.addComponentInfo(new ComponentInfo(WS_STUB_ID,WS_STUB_NAME));
        this.addComponentInfo(new ComponentInfo(WEB_SERVICE_CONSUMER_ID,WEB_SERVICE_CONSUMER_NAME));

        // Runs after the last add, so the sort sees all seventeen entries.
        this.sortComponentInfoList();
    }
}
