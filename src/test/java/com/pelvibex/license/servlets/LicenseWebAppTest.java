/*
 * Starts the licensing web application once in an embedded Tomcat, backed by an in-memory HSQLDB
 * database, then drives its servlets over HTTP. The test and the container's data source open that
 * database by the same URL. Class setup builds the schema from the application's SQL script, seeds
 * two users, creates a minimal document base with the folders the upload and download servlets
 * use, and binds the data source before starting the server. Each test sends requests through post
 * or upload and checks status codes, redirect targets, bodies and files written under the document
 * base. All tests share the server and the document base, so a file left by one test is visible to
 * the others.
 */
package com.pelvibex.license.servlets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.ContextResource;
import org.apache.tomcat.util.scan.StandardJarScanner;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The licensing web application (src/main/webapp) in an embedded Tomcat with
 * an HSQLDB data source.
 */
public class LicenseWebAppTest
{
    @ClassRule
    public static TemporaryFolder s_folder = new TemporaryFolder();

    private static Tomcat s_tomcat;
    private static Connection s_connection;
    private static File s_docBase;
    private static String s_url;

    @BeforeClass
    public static void startTomcat() throws Exception
    {
        // Same URL as the data source declared below, so the tables created here are the ones the
        // servlets query; the connection stays open until stopTomcat.
        s_connection = DriverManager.getConnection("jdbc:hsqldb:mem:licweb", "SA", "");
        Statement statement = s_connection.createStatement();
        // Splits the script on semicolons and runs each piece that contains lower-case "create",
        // starting at that word so text before it is skipped; pieces without it, or with only
        // upper-case CREATE, are not run.
        for (String sql : new String(Files.readAllBytes(Paths.get("src/main/webapp/WEB-INF/sql/license.sql")), StandardCharsets.UTF_8).split(";"))
            if (sql.contains("create"))
                statement.execute(sql.substring(sql.indexOf("create")));
        // The export test expects these two users' first names and e-mails back in this order.
        statement.execute("insert into LIC_USER values (1, 'Ann', 'Lee', 'ann@example.com', 'Acme')");
        statement.execute("insert into LIC_USER values (2, 'Bob', 'Ray', 'bob@example.com', 'Zeta')");
        statement.close();

        // Only web.xml is copied into the document base; invoice_images and attachments are the
        // folders the upload and download tests write and read.
        s_docBase = s_folder.newFolder("licensing");
        new File(s_docBase, "WEB-INF").mkdir();
        Files.copy(Paths.get("src/main/webapp/WEB-INF/web.xml"), new File(s_docBase, "WEB-INF/web.xml").toPath());
        new File(s_docBase, "invoice_images").mkdir();
        new File(s_docBase, "attachments").mkdir();

        s_tomcat = new Tomcat();
        s_tomcat.setBaseDir(s_folder.newFolder("tomcat").getPath());
        // Port 0 lets the system pick a free port; the bound port is read back after start.
        s_tomcat.setPort(0);
        s_tomcat.getConnector().setProperty("address", "127.0.0.1");
        // Tomcat adds none of its own default servlets, so the context runs only what the copied
        // web.xml declares.
        s_tomcat.setAddDefaultWebXmlToWebapp(false);
        // Naming must be on for the jdbc/LicenseDB resource to be reachable through JNDI.
        s_tomcat.enableNaming();
        Context context = s_tomcat.addWebapp("/licensing", s_docBase.getPath());
        ((StandardJarScanner) context.getJarScanner()).setScanClassPath(false);
        // Declares jdbc/LicenseDB as an HSQLDB data source made by HSQLDB's own factory, pointing
        // at the same in-memory database and user as s_connection.
        ContextResource resource = new ContextResource();
        resource.setName("jdbc/LicenseDB");
        resource.setType("org.hsqldb.jdbc.JDBCDataSource");
        resource.setProperty("factory", "org.hsqldb.jdbc.JDBCDataSourceFactory");
        resource.setProperty("database", "jdbc:hsqldb:mem:licweb");
        resource.setProperty("user", "SA");
        resource.setProperty("password", "");
        context.getNamingResources().addResource(resource);
        s_tomcat.start();
        // Base URL with the port actually bound; each request path is appended to it.
        s_url = "http://127.0.0.1:" + s_tomcat.getConnector().getLocalPort() + "/licensing/";
    }

    @AfterClass
    public static void stopTomcat() throws Exception
    {
        s_tomcat.stop();
        s_tomcat.destroy();
        s_connection.close();
    }

    @Test
    public void exportReturnsChosenColumnsAsCsv() throws Exception
    {
        // Repeated columList parameters choose the exported columns, and the header keeps their
        // order.
        HttpURLConnection http = post("DownloadExport/users.csv", "application/x-www-form-urlencoded",
            "columList=FIRST_NAME&columList=EMAIL".getBytes());
        assertEquals(200, http.getResponseCode());
        // The header line ends with CRLF and data rows with LF; values are quoted and header names
        // are not.
        assertEquals("FIRST_NAME,EMAIL\r\n\"Ann\",\"ann@example.com\"\n\"Bob\",\"bob@example.com\"\n", read(http));
    }

    @Test
    public void uploadSavesFileAndRedirects() throws Exception
    {
        // After the file name, the arguments are name/value pairs sent as form fields ahead of the
        // file part.
        HttpURLConnection http = upload("orders.txt", "pageurl", "createInvoice", "orderid", "42");
        assertEquals(302, http.getResponseCode());
        // The expected Location names localhost:8080, not the port this server is bound to, and
        // passes the file name as ifn.
        assertEquals("http://localhost:8080/licensing/create.jsp?pageurl=createInvoice&ifn=orders.txt&orderid=42",
            http.getHeaderField("Location"));
        // The part's content, always "order list", is saved under invoice_images by its file name
        // when pageurl is createInvoice.
        assertEquals("order list", new String(Files.readAllBytes(new File(s_docBase, "invoice_images/orders.txt").toPath())));

        // With pageurl createAttach the same servlet stores into attachments and redirects to
        // updateNote.jsp with the name as title.
        http = upload("note.txt", "pageurl", "createAttach", "entity", "Customer", "entityid", "7");
        assertEquals(302, http.getResponseCode());
        assertEquals("http://localhost:8080/licensing/updateNote.jsp?pageurl=createAttach&title=note.txt&entityid=7&entity=Customer",
            http.getHeaderField("Location"));
        assertTrue(new File(s_docBase, "attachments/note.txt").isFile());
        // The file went only to attachments.
        assertTrue(!new File(s_docBase, "invoice_images/note.txt").exists());
    }

    @Test
    public void downloadReturnsSavedFile() throws Exception
    {
        Files.write(new File(s_docBase, "invoice_images/invoice.pdf").toPath(), "%PDF-1.4 invoice".getBytes());
        // ifn names the file to read from invoice_images.
        HttpURLConnection http = post("DownloadFile/invoice.pdf", "application/x-www-form-urlencoded", "ifn=invoice.pdf".getBytes());
        assertEquals(200, http.getResponseCode());
        assertEquals("%PDF-1.4 invoice", read(http));
    }

    @Test
    public void downloadOfAMissingFileIsAnError() throws Exception
    {
        // A file absent from invoice_images gives status 500; the second request shows an existing
        // file is still served afterwards.
        HttpURLConnection http = post("DownloadFile/missing.pdf", "application/x-www-form-urlencoded", "ifn=missing.pdf".getBytes());
        assertEquals(500, http.getResponseCode());
        Files.write(new File(s_docBase, "invoice_images/receipt.pdf").toPath(), "%PDF-1.4 receipt".getBytes());
        http = post("DownloadFile/receipt.pdf", "application/x-www-form-urlencoded", "ifn=receipt.pdf".getBytes());
        assertEquals(200, http.getResponseCode());
        assertEquals("%PDF-1.4 receipt", read(http));
    }

    /**
     * Builds a multipart/form-data body by hand: each name/value pair becomes a form field,
     * followed by one text/plain part named file. The parameters must come in pairs; an odd count
     * throws ArrayIndexOutOfBoundsException.
     */
    private static HttpURLConnection upload(String fileName, String... parameters) throws Exception
    {
        // The boundary must not occur inside any part, and the closing delimiter adds a trailing
        // --.
        String boundary = "----licensing";
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < parameters.length; i += 2)
            body.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + parameters[i] + "\"\r\n\r\n"
                + parameters[i + 1] + "\r\n");
        body.append("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
            + "\"\r\nContent-Type: text/plain\r\n\r\norder list\r\n--" + boundary + "--\r\n");
        return post("UploadNewList", "multipart/form-data; boundary=" + boundary, body.toString().getBytes());
    }

    /**
     * Writes the whole body and returns without reading the response; the caller's getResponseCode
     * or read completes the exchange.
     */
    private static HttpURLConnection post(String path, String contentType, byte[] body) throws Exception
    {
        HttpURLConnection http = (HttpURLConnection) new URL(s_url + path).openConnection();
        // Redirects are not followed, so tests see the 302 and its Location header.
        http.setInstanceFollowRedirects(false);
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        http.setRequestProperty("Content-Type", contentType);
        OutputStream out = http.getOutputStream();
        out.write(body);
        out.close();
        return http;
    }

    /**
     * Reads the whole body as UTF-8. HttpURLConnection.getInputStream throws for status 400 and
     * above, so call this only after a success code.
     */
    private static String read(HttpURLConnection http) throws Exception
    {
        InputStream in = http.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        in.close();
        return bytes.toString("UTF-8");
    }
}
