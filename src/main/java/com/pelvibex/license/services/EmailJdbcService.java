/*
 * Turns a record and a status into one ready mail, or null. Each public method only chooses the
 * entity key and the status code (passed in, or read from the record's status or payment status)
 * and hands them to getSendEmail. getSendEmail returns early when the record has no EMAIL field,
 * looks up one template row and runs both subject and body through fill. The caller owns the
 * Connection: statements are closed here, the connection is not. The list overload of
 * getSendEmailByMaintenanceStatusCode combines the mails of several requests into one.
 */
package com.pelvibex.license.services;

import com.pelvibex.license.beans.Customer;
import com.pelvibex.license.beans.Event;
import com.pelvibex.license.beans.Feedback;
import com.pelvibex.license.beans.License;
import com.pelvibex.license.beans.MaintenanceRequest;
import com.pelvibex.license.beans.PurchaseOrder;
import com.pelvibex.license.beans.Record;
import com.pelvibex.license.beans.SendEmail;
import com.pelvibex.license.beans.Session;
import com.pelvibex.license.beans.Task;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Builds the mail for a record in a status from the template of the table
 * LIC_EMAIL_TEMPLATE (ENTITY, STATUS_CODE, SUBJECT, BODY): each tag
 * <code>%%NAME</code> is replaced by the record's field NAME; the mail goes to
 * its field EMAIL. No template or no address: no mail (null).
 */
public class EmailJdbcService
{
    /**
     * The query has no ordering, so if several rows match an entity and status, only the first row
     * the database returns is used.
     */
    private static final String SELECT_TEMPLATE = "select SUBJECT, BODY from LIC_EMAIL_TEMPLATE where ENTITY = ? and STATUS_CODE = ?";

    private static EmailJdbcService m_instance;

    public static synchronized EmailJdbcService getInstance() throws SQLException
    {
        if (m_instance == null)
            m_instance = new EmailJdbcService();
        return m_instance;
    }

    public SendEmail getCustomerFeedbackSendEmail(Session session, Connection connection, int statusCode, Feedback feedback) throws SQLException
    {
        return getSendEmail(connection, "Feedback", statusCode, feedback);
    }

    public SendEmail getCustomerSendEmail(Session session, Connection connection, int statusCode, Customer customer) throws SQLException
    {
        return getSendEmail(connection, "Customer", statusCode, customer);
    }

    public SendEmail getLicenseSendEmail(Session session, Connection connection, int statusCode, License license) throws SQLException
    {
        return getSendEmail(connection, "License", statusCode, license);
    }

    /**
     * Uses the same "License" templates as getLicenseSendEmail, but takes the status from the
     * licence itself instead of from a parameter.
     */
    public SendEmail getSendEmailByLicenseStatusCode(Session session, Connection connection, License license) throws SQLException
    {
        return getSendEmail(connection, "License", license.getStatusCode(), license);
    }

    public SendEmail getSendEmailByOrderStatusCode(Session session, Connection connection, PurchaseOrder order) throws SQLException
    {
        return getSendEmail(connection, "PurchaseOrder", order.getStatusCode(), order);
    }

    /**
     * Payment mails have their own entity key and use the payment status rather than the order
     * status, so one order can match both an order template and a payment template.
     */
    public SendEmail getSendEmailByOrderPaymentStatusCode(Session session, Connection connection, PurchaseOrder order) throws SQLException
    {
        return getSendEmail(connection, "Payment", order.getPaymentStatusCode(), order);
    }

    public SendEmail getSendEmailByEventStatusCode(Session session, Connection connection, Event event) throws SQLException
    {
        return getSendEmail(connection, "Event", event.getStatusCode(), event);
    }

    public SendEmail getSendEmailByTaskStatusCode(Session session, Connection connection, Task task) throws SQLException
    {
        return getSendEmail(connection, "Task", task.getStatusCode(), task);
    }

    public SendEmail getSendEmailByMaintenanceStatusCode(Session session, Connection connection, MaintenanceRequest request) throws SQLException
    {
        return getSendEmail(connection, "Maintenance", request.getStatusCode(), request);
    }

    /**
     * @return one mail for the requests now in the status: to all their
     * addresses, the filled template of each in the body
     */
    public SendEmail getSendEmailByMaintenanceStatusCode(Session session, Connection connection, ArrayList requests, int status) throws SQLException
    {
        // Example: requests for a@x, b@x and a@x give recipients "a@x,b@x", a body of the three
        // filled templates separated by blank lines, and the subject of the last request that
        // produced a mail.
        StringBuffer to = new StringBuffer();
        StringBuffer body = new StringBuffer();
        String subject = null;
        for (int i = 0; i < requests.size(); i++)
        {
            SendEmail sendEmail = getSendEmail(connection, "Maintenance", status, (Record) requests.get(i));
            if (sendEmail == null)
                continue;
            // Wrapping both sides in commas matches whole addresses only. For example, "b@x" is
            // found in ",a@x,b@x," and skipped, but "ab@x" would not match ",b@x,".
            if (("," + to + ",").indexOf("," + sendEmail.getTo() + ",") < 0)
                to.append(to.length() > 0 ? "," : "").append(sendEmail.getTo());
            body.append(body.length() > 0 ? "\n\n" : "").append(sendEmail.getBody());
            subject = sendEmail.getSubject();
        }
        // The subject stays null only when no request produced a mail, including when the list is
        // empty, and then no combined mail is made.
        return subject == null ? null : new SendEmail(to.toString(), subject, body.toString());
    }

    private SendEmail getSendEmail(Connection connection, String entity, int statusCode, Record record) throws SQLException
    {
        // Without an address there is no mail, so the database is not queried at all.
        if (record.getField("EMAIL") == null)
            return null;
        // The statement is closed in the finally block on every path, including the early null
        // return and any SQLException, and closing it also closes its ResultSet.
        PreparedStatement statement = connection.prepareStatement(SELECT_TEMPLATE);
        try
        {
            statement.setString(1, entity);
            statement.setInt(2, statusCode);
            ResultSet resultSet = statement.executeQuery();
            if (!resultSet.next())
                return null;
            // Columns 1 and 2 follow the SELECT order, subject then body. Both must be non-null
            // because fill calls replace on them.
            return new SendEmail(record.getField("EMAIL"), fill(resultSet.getString(1), record), fill(resultSet.getString(2), record));
        }
        finally
        {
            statement.close();
        }
    }

    /**
     * Example: with fields NAME="Ann" and NAME2="Bob", the template "%%NAME2 and %%NAME" becomes
     * "Bob and %%NAME" and then "Bob and Ann". Replacing NAME first would have produced "Ann2 and
     * Ann".
     */
    private static String fill(String template, Record record)
    {
        ArrayList names = new ArrayList(record.getFields().keySet());
        // longest first, so that %%NAME does not replace the start of %%NAME2
        Collections.sort(names, new Comparator()
        {
            public int compare(Object name1, Object name2)
            {
                // Sorts by descending length. Two different names of equal length cannot be
                // prefixes of each other, so their relative order does not matter.
                return ((String) name2).length() - ((String) name1).length();
            }
        });
        for (int i = 0; i < names.size(); i++)
            template = template.replace("%%" + names.get(i), String.valueOf(record.getField((String) names.get(i))));
        return template;
    }
}
