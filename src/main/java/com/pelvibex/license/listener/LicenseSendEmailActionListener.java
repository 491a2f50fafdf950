/*
 * Sends an e-mail about a license using the fixed code 51 rather than the license's status. The
 * single-object callback asks the e-mail data service for a message and sends it if one is
 * returned; every other callback throws UnsupportedOperationException.
 */
package com.pelvibex.license.listener;

import com.pelvibex.license.beans.License;
import com.pelvibex.license.beans.SendEmail;
import com.pelvibex.license.beans.Session;
import com.pelvibex.license.services.EmailJdbcService;
import com.pelvibex.license.services.EmailService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

public class LicenseSendEmailActionListener implements ActionListener {

    private EmailJdbcService emailJdbcService = null;
    private EmailService emailService = null;

    /**
     * Both service instances are taken once here; construction declares SQLException.
     */
    public LicenseSendEmailActionListener() throws SQLException {
        this.emailJdbcService = EmailJdbcService.getInstance();
        this.emailService = EmailService.getInstance();
    }

    public void performAction(Session session, Connection connection, Object dataObject) {

        try {
            License license = (License) dataObject;

            SendEmail sendEmail = this.emailJdbcService.getLicenseSendEmail(session, connection, 51, license);

            // No message means nothing is sent for this license.
            if (sendEmail == null) {
                return;
            }

            this.emailService.sendEmail(sendEmail);
        } catch (Exception e) {
            // Any error, including a non-License argument, is printed and swallowed so the caller
            // continues.
            e.printStackTrace();
        }
    }

    public void performAction(Session session, Connection connection, Object[] dataObjects, int status) {
        throw new UnsupportedOperationException();
    }

    public void performAction(Session session, Connection connection, ArrayList listDataObjects, int status) {
        throw new UnsupportedOperationException();
    }

    public void performAction(Session session, Connection connection, Object[] objects) {
        throw new UnsupportedOperationException();
    }
}
