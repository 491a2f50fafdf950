/*
 * Exercises the e-mail action listeners and the licence factories against an in-memory database
 * built from the application's SQL script and a GreenMail SMTP server on a free local port. The
 * tests expect a listener to pick the template stored under its entity and status code, fill
 * %%FIRST_NAME and %%LAST_NAME from the record and mail the record's EMAIL address. They check one
 * mail per listener, no mail without template or address, one combined mail for a batch of
 * maintenance requests, the eval licence made for an order, and that both factories refuse to
 * produce licences.
 */
package com.pelvibex.license.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.pelvibex.license.LicenseException;
import com.pelvibex.license.beans.Customer;
import com.pelvibex.license.beans.Event;
import com.pelvibex.license.beans.Feedback;
import com.pelvibex.license.beans.License;
import com.pelvibex.license.beans.MaintenanceRequest;
import com.pelvibex.license.beans.Product;
import com.pelvibex.license.beans.ProductBundle;
import com.pelvibex.license.beans.PurchaseOrder;
import com.pelvibex.license.beans.Record;
import com.pelvibex.license.beans.Session;
import com.pelvibex.license.beans.Task;
import com.pelvibex.license.factory.LicenseFactory;
import com.pelvibex.license.factory.LicenseFactoryHome;
import com.pelvibex.license.factory.flicense.PelvibexLicenseFactoryImpl;
import com.pelvibex.license.factory.jlicense.JLicenseLicenseFactoryImpl;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The licensing application's listeners on an HSQLDB database and a test mail server.
 */
public class LicenseListenersTest
{
    private GreenMail m_greenMail;
    private Connection m_connection;
    /**
     * A fresh Session for each test instance, passed to every listener call.
     */
    private Session m_session = new Session();

    @Before
    public void setUp() throws Exception
    {
        // Port 0 with dynamicPort lets GreenMail choose a free port, which is read back for
        // EMAIL_PORT.
        m_greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort());
        m_greenMail.start();
        // Host and port are passed as system properties; tearDown removes them again.
        System.setProperty("EMAIL_HOST", "127.0.0.1");
        System.setProperty("EMAIL_PORT", Integer.toString(m_greenMail.getSmtp().getPort()));
        // An in-memory database of this name can outlive one test, so its schema is dropped before
        // the tables are rebuilt.
        m_connection = DriverManager.getConnection("jdbc:hsqldb:mem:liclisteners", "SA", "");
        Statement statement = m_connection.createStatement();
        statement.execute("drop schema public cascade");
        // The script is split on semicolons and only pieces containing create run, cut to start at
        // that word, e.g. a comment line followed by create table runs as just the create table; a
        // semicolon inside a definition would split it.
        for (String sql : new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/sql/license.sql")), StandardCharsets.UTF_8).split(";"))
            if (sql.contains("create"))
                statement.execute(sql.substring(sql.indexOf("create")));
        statement.close();
    }

    @After
    public void tearDown() throws Exception
    {
        m_connection.close();
        m_greenMail.stop();
        System.clearProperty("EMAIL_HOST");
        System.clearProperty("EMAIL_PORT");
    }

    @Test
    public void listenersSendTheMailOfTheStatus() throws Exception
    {
        // Each row holds a listener, its record, and the entity and status code its template is
        // stored under, which together also form the expected subject.
        Object[][] cases = {
            {new CustomerSendEmailActionListener(), record(new Customer()), "Customer", 21},
            {new CustomerFeedbackSendEmailActionListener(), record(new Feedback()), "Feedback", 22},
            {new LicenseSendEmailActionListener(), record(new License()), "License", 51},
            {new CustomerLicenseSendEmailActionListener(), record(new License()), "License", 0},
            {new POSendEmailActionListener(), record(new PurchaseOrder()), "PurchaseOrder", 0},
            {new PaymentSendEmailActionListener(), record(new PurchaseOrder()), "Payment", 0},
            {new EventSendEmailActionListener(), record(new Event()), "Event", 0},
            {new TaskSendEmailActionListener(), record(new Task()), "Task", 0},
            {new MaintenanceSendEmailActionListener(), record(new MaintenanceRequest()), "Maintenance", 0}};
        for (int i = 0; i < cases.length; i++)
        {
            // Templates accumulate over the loop; the two License rows differ only by status code.
            template((String) cases[i][2], ((Integer) cases[i][3]).intValue());
            ((ActionListener) cases[i][0]).performAction(m_session, m_connection, cases[i][1]);
        }
        // Waits up to 5000 ms for one mail per row before checking.
        assertTrue(m_greenMail.waitForIncomingEmail(5000, cases.length));
        MimeMessage[] messages = m_greenMail.getReceivedMessages();
        assertEquals(cases.length, messages.length);
        for (int i = 0; i < cases.length; i++)
        {
            // Messages are compared in send order; the subject is the template subject with the
            // first name filled in, e.g. Task and 0 give Task 0 followed by the first name.
            assertEquals(cases[i][2] + " " + cases[i][3] + " for Ann", messages[i].getSubject());
            assertEquals("ann@example.com", messages[i].getAllRecipients()[0].toString());
            // Shows that both placeholders were replaced; the body doubles as the assertion
            // message.
            assertTrue(String.valueOf(messages[i].getContent()), String.valueOf(messages[i].getContent()).contains("Dear Ann Lee,"));
        }
    }

    @Test
    public void noTemplateOrNoAddressSendsNoMail() throws Exception
    {
        // No template exists yet for this call.
        new TaskSendEmailActionListener().performAction(m_session, m_connection, record(new Task()));
        template("Task", 0);
        // A template exists now, but a bare Task has no name or address fields.
        new TaskSendEmailActionListener().performAction(m_session, m_connection, new Task());
        assertEquals(0, m_greenMail.getReceivedMessages().length);
    }

    @Test
    public void maintenanceRequestsInAStatusMakeOneMail() throws Exception
    {
        template("Maintenance", 9);
        ArrayList requests = new ArrayList();
        requests.add(record(new MaintenanceRequest()));
        Record other = record(new MaintenanceRequest());
        // A second recipient with another first name and address, sharing the last name.
        other.setField("FIRST_NAME", "Bob");
        other.setField("EMAIL", "bob@example.com");
        requests.add(other);
        // The batch overload takes the list of requests and the status code directly.
        new MaintenanceSendEmailActionListener().performAction(m_session, m_connection, requests, 9);
        // GreenMail keeps a copy per recipient, so one mail to both addresses shows up as two
        // messages with the same body holding both greetings.
        assertTrue(m_greenMail.waitForIncomingEmail(5000, 2));
        MimeMessage[] messages = m_greenMail.getReceivedMessages();
        assertEquals(2, messages.length);
        String body = String.valueOf(messages[0].getContent());
        assertTrue(body, body.contains("Dear Ann Lee,") && body.contains("Dear Bob Lee,"));
    }

    @Test
    public void maintenanceMailGoesToAnAddressEndingAnotherOne() throws Exception
    {
        template("Maintenance", 9);
        ArrayList requests = new ArrayList();
        Record first = record(new MaintenanceRequest());
        // This address ends with the other request's address text.
        first.setField("EMAIL", "joann@example.com");
        requests.add(first);
        requests.add(record(new MaintenanceRequest()));
        new MaintenanceSendEmailActionListener().performAction(m_session, m_connection, requests, 9);
        assertTrue(m_greenMail.waitForIncomingEmail(5000, 2));
        // Two messages show the two addresses are still treated as distinct.
        assertEquals(2, m_greenMail.getReceivedMessages().length);
    }

    @Test
    public void evalLicenseIsMadeForAnOrder() throws Exception
    {
        // Selects RecordingFactory, which keeps each field map instead of producing a file.
        System.setProperty("LICENSE_FACTORY", RecordingFactory.class.getName());
        try
        {
            PurchaseOrder order = new PurchaseOrder();
            order.setField("ORDER_ID", "42");
            order.setProduct(new Product("MQ", "8", "SCM,HA", 3));
            new POCreateEvalLicenseActionListener().performAction(m_session, m_connection, order);
            assertEquals(1, RecordingFactory.s_licenses.size());
            HashMap values = (HashMap) RecordingFactory.s_licenses.get(0);
            // The listener must fill Type, Products, Expiry days and Bind to: an eval licence for
            // 30 days, bound anywhere, with products in (name;version;features) form.
            assertEquals("Eval (MQ;8;SCM,HA) 30 anywhere", values.get("Type") + " " + values.get("Products") + " "
                + values.get("Expiry days") + " " + values.get("Bind to"));
            ResultSet resultSet = m_connection.createStatement().executeQuery("select ORDER_ID, LICENSE_FILE from LIC_LICENSE");
            assertTrue(resultSet.next());
            // The stored row links order 42 to a file name built from product and version.
            assertEquals("42 MQ_8.lic", resultSet.getString(1) + " " + resultSet.getString(2));
        }
        finally
        {
            // Cleared in finally so a failing assertion does not leave RecordingFactory selected
            // for other tests.
            System.clearProperty("LICENSE_FACTORY");
        }
    }

    @Test
    public void factoriesRefuseWithoutKey() throws Exception
    {
        try
        {
            // Without a key file the JLicense factory must fail while being created, with the
            // cause naming the missing file.
            LicenseFactoryHome.createLicenseFactory(JLicenseLicenseFactoryImpl.class.getName());
            fail("JLicense factory without a private key");
        }
        catch (LicenseException e)
        {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith("Can not load the dsa key file: dsakey.cfg"));
        }
        HashMap values = new HashMap();
        License license = new License();
        license.setProduct(new Product("MQ", "8", "SCM,HA", 3));
        license.setLicenseTypeName("Eval");
        license.setLicenseFieldValues(values);
        try
        {
            // This factory refuses to write a licence key; the check below confirms no file
            // appeared at the path.
            new PelvibexLicenseFactoryImpl().createLicense("target/never-written.key", values);
            fail("licence key made");
        }
        catch (UnsupportedOperationException e)
        {
            assertTrue(!new java.io.File("target/never-written.key").exists());
        }
    }

    private void template(String entity, int statusCode) throws Exception
    {
        Statement statement = m_connection.createStatement();
        // Values in order: entity, status code, subject template and body template, the last two
        // using the %%FIRST_NAME and %%LAST_NAME placeholders.
        statement.execute("insert into LIC_EMAIL_TEMPLATE values ('" + entity + "', " + statusCode + ", '" + entity + " "
            + statusCode + " for %%FIRST_NAME', 'Dear %%FIRST_NAME %%LAST_NAME,\nyour request is now in status " + statusCode + ".')");
        statement.close();
    }

    private static Record record(Record record)
    {
        // Sets the three fields the listeners read and returns the same record, so a constructor
        // call can be wrapped inline.
        record.setField("FIRST_NAME", "Ann");
        record.setField("LAST_NAME", "Lee");
        record.setField("EMAIL", "ann@example.com");
        return record;
    }

    /**
     * Public and static so it can be instantiated from the class name in the system property; it
     * records every field map it hands out.
     */
    public static class RecordingFactory implements LicenseFactory
    {
        /**
         * Static and never cleared, so the size check in evalLicenseIsMadeForAnOrder counts on
         * that test being the only one that adds to it.
         */
        static ArrayList s_licenses = new ArrayList();

        public void createLicense(License license, Product product)
        {
            license.setProduct(product);
            HashMap values = new HashMap();
            license.setLicenseFieldValues(values);
            // The map is stored by reference, so entries the caller sets on it afterwards show up
            // in s_licenses.
            s_licenses.add(values);
        }

        public void createLicense(License license, ProductBundle productBundle)
        {
            throw new UnsupportedOperationException();
        }

        public void createLicense(String absoluteLicensePath, HashMap licenseFieldValues)
        {
            throw new UnsupportedOperationException();
        }
    }
}
