package pelvibex.jms.rdbms;

public class ISQLQueries
{

    //query constants
    public static final int CREATE_QUEUE = 1;
    public static final int PUSH = 2;
    public static final int POP = 3;
    public static final int CHECK_QUEUE_EXISTENCE = 4 ;
    public static final int GET_UNDELIVERED_MESSAGE_COUNT = 5;
    public static final int GET_UNDELETED_MESSAGE_COUNT = 6;
    public static final int GET_NDI = 7;
    public static final int GET_MAX_QUEUE_ID = 8;
    public static final int GET_ALL_QUEUES = 9;
    public static final int GET_LAST_PUSH_MESSAGE_ID = 10;
    public static final int GET_NDI_ON_STARTUP = 11;
    public static final int GET_LPI_ON_STARTUP = 12;
    public static final int GET_TEMPORARY_QUEUE = 13;
    public static final int POP_QUEUE_MESSAGE_FOR_ID = 73;
    public static final int MARK_REDELIVERED = 14;
    public static final int UPDATE_MESSAGE_STATUS = 15;
    public static final int ROLLBACK_MESSAGE = 16;
    public static final int ROLLBACK_MESSAGES = 17;
    public static final int DELETE_QUEUE = 18;
    public static final int DELETE_MESSAGE = 19 ;
    public static final int DELETE_MESSAGES = 20;
    public static final int DELETE_TEMPORARY_QUEUES = 21;
    public static final int DELETE_TEMPORARY_QUEUE_MESSAGES = 22;
    public static final int PURGE_ALL_MESSAGES = 23;
    public static final int NEW_TRANSACTION  = 24;
    public static final int UPDATE_TRANSACTION  = 25;
    public static final int UPDATE_TRX_READONLY_ATTRIBUTE = 26;
    public static final int FETCH_INDOUBT_TRX = 27;
    public static final int COMMIT_TRANSACTION_PUSH = 28;
    public static final int DELETE_UNCOMMITTED = 29;
    public static final int DELETE_DELIVERED = 30;
    public static final int DELETE_TRANSACTION = 31;
    public static final int GET_ID_ON_ROLLBACK_OR_COMMIT = 32;
    public static final int ROLLBACK_TRANSACTION_POP = 33;
    public static final int LOAD_TRANSACTIONS = 34;
    public static final int DELETE_TRANSACTIONS = 35;
    public static final int UNDO_PUSH_TRANSACTION = 36;
    public static final int GET_QUEUES_WITH_MESSAGES = 37;
    public static final int GET_COUNT_MESSAGES = 38;

    public static final int CHECK_TOPIC_EXISTENCE = 39;
    public static final int CREATE_TOPIC = 40;
    public static final int CHECK_DSUBS_FOR_TOPIC = 41;
    public static final int GET_DSUB_INFOS_FOR_TOPIC = 42;
    public static final int CREATE_SUBSCRIBER = 43;
    public static final int STORE_MESSAGE = 44;
    public static final int READ_MESSAGE = 45;
    public static final int GET_FIRST_UNDELETED_MESSAGE_ID = 46;
    public static final int DELETE_MESSAGES_UPTO = 47;
    public static final int GET_LPI_FOR_TOPIC = 48;
    public static final int REMOVE_SUBSCRIBER = 49;
    public static final int UPDATE_LDI_FOR_SUBSCRIBER = 50;
    public static final int GET_ALL_TOPICS = 51;
    public static final int GET_MAX_TOPIC_ID = 52;
    public static final int GET_MAX_DSUB_ID_FOR_TOPIC = 53;
    public static final int DELETE_MESSAGES_FOR_TOPIC = 54;
    public static final int DELETE_DSUBS_FOR_TOPIC = 55;
    public static final int DELETE_TOPIC = 56;
    public static final int GET_ALL_DSUBS = 57;
    public static final int GET_TOPIC_NAME_FOR_ID = 58 ;
    public static final int GET_UNDELETED_MESSAGES_FOR_TOPIC = 59;
    public static final int GET_MAX_PURGE_ID_FOR_TOPIC = 60;
    public static final int READ_TOPIC_MESSAGE_FOR_ID = 72;

    public static final int COMMIT_TRANSACTION_PUBLISH = 61;
    public static final int UPDATE_DSUBINFO_ON_COMMIT = 62 ;
    public static final int GET_TOPIC_WITH_MESSAGES = 63;
    public static final int GET_DSUBINFO_ON_COMMIT = 64;
    public static final int GET_DSUBINFO_ON_TRANSACTION_COMMIT = 65;
    public static final int GET_DSUBINFO_ON_TRANSACTION_ROLLBACK = 66;
    public static final int UPDATE_DSUBINFO_ON_ROLLBACK = 67;
    public static final int UPDATE_DSUBINFO_ON_LOAD = 68;
    public static final int UPDATE_DSUBINFO_ON_TRX_COMMIT = 69 ;
    public static final int GET_DSUBINFO_OF_TRANSACTION = 70;
    public static final int ASSOCIATE_MSG_WITH_TRX = 71;

    // array of queries, indexed by query constant - 1
    public static final String[] m_queries={
              //query to create a queue
              "insert into LU_QUEUES values (?, ?, ?)",

              //query to add msg to the queue
              "insert into LU_QMESSAGES values (?,?,?,'U',?,?)",

              //query to Pop a message to the queue
              "select message_id, message, status from LU_QMESSAGES where queue_Id = ? and message_id >= ? and priority = ? and  (status = 'U' or status = 'R') and TrxId = 0 order by message_id asc",

              //to check existence of queue
              "select queue_id from LU_QUEUES where queueName = ?",

              //to get the  undelivered message Count
              "select count(message_id) from LU_QMESSAGES where queue_id = ?  and (status = 'U' or status = 'R') and TrxId = 0",

              //to get undeleted messages count
              "select count(message_id) from LU_QMESSAGES where queue_id = ?",

              //to get ndi for param
              "select message_id from LU_QMESSAGES where queue_Id = ? and message_id > ? and  priority = ? and (status = 'U' or status = 'R') and TrxId = 0 order by message_id asc",

              //to get max queue id
              "select max(queue_id) from LU_QUEUES",

              //to get all queues
              "select queue_id, queueName from LU_QUEUES where queue_id >= ?",

              //to get last push message id for queue
              "select max(message_id) from LU_QMESSAGES where queue_id=?",

              //to get ndi for startup
              "select message_id from LU_QMESSAGES where queue_Id = ?  and priority = ? and (status = 'U' or status = 'R') and TrxId = 0 order by  message_id asc",

              //to get lpi for startup
              "select max(message_id) from LU_QMESSAGES where queue_Id = ?  and priority = ?",

              //to get temporary Queues
              "select queue_id from LU_QUEUES where isTemporary = 'T'",

              //to mark the delivered messages of a queue for redelivery
              "update LU_QMESSAGES set Status='R' where queue_Id = ? and status = 'D' and TrxId = 0",

              //to mark a message as delivered within a transaction
              "update LU_QMESSAGES set Status='D', trxId = ? where Message_ID=? and queue_Id = ?",

              //to Roll the Message Back
              "update LU_QMESSAGES set Status='R' where queue_Id = ? and  Message_ID=?",

              //to Roll Messages Back
              "update LU_QMESSAGES set Status='R' where queue_Id = ? and  (Message_ID >= ? and Message_id <= ?)",

              //to delete the queue
              "delete from LU_QUEUES where queue_id=?",

              //to delete a message from the queue
              "delete from LU_QMESSAGES where queue_Id = ? and message_id = ?",

              //query to delete messages upto
              "delete from LU_QMESSAGES where queue_Id = ? and (message_id >= ? and message_id <= ?)",

              //to delete the temporary queues
              "delete from LU_QUEUES where isTemporary = 'T'",

              //to delete temporary queue messages
              "delete from LU_QMESSAGES where queue_id = ?",

              //to delete the queue messages
              "delete from LU_QMESSAGES where queue_id = ?",

              //Transaction related queries
              "insert into LU_TRANSACTIONS values (?,?,?,?)",
              "update LU_TRANSACTIONS set Status=? where TrxID =?",
              "update LU_TRANSACTIONS set readOnly = ? where trxId = ?",

              //to fetch In doubts transactions
              "select TrxId, PelvibexXID from LU_TRANSACTIONS where TrxId > ? and (status = 5 or status = 7) order by TrxId",

              //to push messages after Commit
              "update LU_QMESSAGES set trxId = 0 where trxId = ? and status = 'U'",

              //to delete the undelivered messages for the transaction
              "delete from LU_QMESSAGES where trxId = ? and status = 'U'",

              //to delete the delivered messages for the transaction
              "delete from LU_QMESSAGES where trxId = ? and status = 'D'",

              //to delete the transaction entry
              "delete from LU_TRANSACTIONS where trxId = ?",

              //to get the id to rollback pop for after the transaction rollsback
              "select min(message_id), queue_id, priority  from lu_qmessages where  trxId=? and status=? group by queue_id, priority",

              //to rollback pop after transaction rollback
              "update LU_QMESSAGES set trxId = 0, status = 'R' where trxId = ? and status = 'D'",

              //to load all the transactions for recovery
              "select TrxId, PelvibexXid, Status, ReadOnly from LU_TRANSACTIONS order by TrxId desc",

              //to delete the transactions with status 2 or 6
              "delete from LU_TRANSACTIONS where status=2 or status = 6",

              //to undo the messages pushed in a transaction
              "delete from LU_QMESSAGES where trxId=? and status = 'U'",

              //to get all the queues with committed active(U/R) messages
              "select distinct queuename from lu_queues a, lu_qmessages b where  a.queue_id=b.queue_id and trxid=0 and (status='U' or status='R')",

              //to get number of messages by current tx
              "select count(message_id) from lu_qmessages where  trxId=? ",

              //to check existence of topic
              "select TOPIC_ID from LU_TOPICS where TOPIC_NAME_TXT=?",

              //To create the topic with desired id
              "insert into LU_TOPICS values (?,?)" ,

              //to check existence of durable subscribers for a topic
              "select DSUB_ID from LU_DSUB_INFO where TOPIC_ID=?",

              //queries to get the infos of the durable subscribers
              "select * from LU_DSUB_INFO where TOPIC_ID=?",

              //To store info about the durable subscribers for a topic
              "insert into LU_DSUB_INFO values (?,?,?,?,?,?,?,?,?,?)",

              //To store topic messages
              "insert into LU_TOPIC_MESSAGES values (?,?,'U',?)",

              //To read the topic message for an id
              "select MESSAGE_BODY from LU_TOPIC_MESSAGES where TOPIC_ID=? and MESSAGE_ID=? and (STATUS_TXT='U' or STATUS_TXT='R')",

              //To get first undeleted message
              "select min(MESSAGE_ID) from LU_TOPIC_MESSAGES where TOPIC_ID=?",

              //To perform partial message delete
              "delete from LU_TOPIC_MESSAGES where TOPIC_ID=? and MESSAGE_ID >= ? and MESSAGE_ID <= ?",

              //query to get last pushed id for a topic
              "select max(MESSAGE_ID) from LU_TOPIC_MESSAGES where TOPIC_ID=?",

              //To remove a subscriber
              "delete from LU_DSUB_INFO where TOPIC_ID=? and DSUB_ID=?",

              //To update the LDI for a subscriber
              "update LU_DSUB_INFO set PURGE_ID=?,LAST_DELIVERED_ID=?,LAST_DELIVERED_ID_TRX=? where TOPIC_ID=? and DSUB_ID=?",

              //#queries to load the topic structure and NDI along with startup
              //to get all topics from table
              "select TOPIC_ID,TOPIC_NAME_TXT from LU_TOPICS",

              //to get max topic is from table
              "select max(TOPIC_ID) from LU_TOPICS",

              //to get max dsubid for topic form table
              "select max(DSUB_ID) from LU_DSUB_INFO where TOPIC_ID=?",

              //to delete the messages for a topic
              "delete from LU_TOPIC_MESSAGES where TOPIC_ID=?",

              //to remove all the dsubs of the topic
              "delete from LU_DSUB_INFO where TOPIC_ID=?",

              //to remove all the topic information from the table
              "delete from LU_TOPICS where TOPIC_ID=?",


              //To get all the durable subs from the table
              "select TOPIC_ID,CLIENT_SUBSCRIBER_ID_TXT,MESSAGE_SELECTOR_TXT from LU_DSUB_INFO",

              //To get the topic name for an ID
              "select TOPIC_NAME_TXT from LU_TOPICS where TOPIC_ID=?",

              //query to get the count of undeleted messages for a topic
              "select count(MESSAGE_ID) from LU_TOPIC_MESSAGES where TOPIC_ID=?",

              //query to get max purge id for a topic
              "select max(PURGE_ID) from LU_DSUB_INFO where TOPIC_ID=?",

              //To commit the messages that a transaction has published
              "update LU_TOPIC_MESSAGES set TRXID=0 where TRXID=?",

              //To set the trxid of all dsubs to 0 so that the same subscribers can be used again
              "update LU_DSUB_INFO set PURGE_ID=?, TRXID=0 where TRXID=? and DSUB_ID = ?",

              //to get the distinct topics which have messages
              "select distinct TOPIC_NAME_TXT from LU_TOPICS a, LU_TOPIC_MESSAGES b where  a.TOPIC_ID=b.TOPIC_ID",

              //to get the last delivered ids on the subscribers which are part of a transaction
              "select LAST_DELIVERED_ID,DSUB_ID, TOPIC_NAME_TXT from LU_TOPICS a, LU_DSUB_INFO b  where a.TOPIC_ID=b.TOPIC_ID and b.TRXID=?",

              //#commit
              "select TOPIC_NAME_TXT, CLIENT_SUBSCRIBER_ID_TXT, LAST_DELIVERED_ID from LU_TOPICS a,  LU_DSUB_INFO b where a.TOPIC_ID=b.TOPIC_ID and b.TRXID=? ",

              //#rollback
              "select TOPIC_NAME_TXT, CLIENT_SUBSCRIBER_ID_TXT, PURGE_ID from LU_TOPICS a, LU_DSUB_INFO b  where a.TOPIC_ID=b.TOPIC_ID and b.TRXID=?",

              //query to set the trx id to zero for all dsub who are part of this transaction
              "update LU_DSUB_INFO set TRXID=0 where TRXID=?",

              //it is used for updating the trx id while transaction registers

              "update LU_DSUB_INFO set TRXID=? where DSUB_ID = ? and TOPIC_ID = ? " ,

              //to set the trx id to zero for all dsubs of the transaction and the purge id to the transaction's last delivered id
              "update LU_DSUB_INFO set TRXID=0, PURGE_ID = LAST_DELIVERED_ID_TRX where TRXID=? ",

              //get ldi nd pds for loading in doubts and pending transactions
              "select LAST_DELIVERED_ID,PURGE_ID from LU_DSUB_INFO where TRXID=? ",

              //to associate a queue message with a transaction
              "update LU_QMESSAGES set trxId=? where queue_Id = ? and Message_ID=?",

              //to read and lock a topic message for an id
              "select MESSAGE_BODY from LU_TOPIC_MESSAGES where TOPIC_ID=? and MESSAGE_ID=? for update",

              //to read and lock a queue message for an id
              "select Message from LU_QMESSAGES where queue_Id = ? and Message_Id = ? for update",
   };
}
