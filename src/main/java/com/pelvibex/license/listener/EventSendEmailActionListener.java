/*
 * Sends an e-mail about an event. The single-object callback has the e-mail data service choose a
 * message by the event's status code and hands any message returned to the e-mail sender; the
 * other three callbacks are unsupported.
 */
package com.pelvibex.license.listener;

import com.pelvibex.license.beans.Event;
import com.pelvibex.license.beans.SendEmail;
import com.pelvibex.license.beans.Session;
import com.pelvibex.license.services.EmailJdbcService;
import com.pelvibex.license.services.EmailService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

public class EventSendEmailActionListener implements ActionListener {

    private EmailJdbcService emailJdbcService = null;
    private EmailService emailService = null;

    /**
     * Both services are obtained once; the constructor declares SQLException.
     */
    public EventSendEmailActionListener() throws SQLException {
        this.emailJdbcService = EmailJdbcService.getInstance();
        this.emailService = EmailService.getInstance();
    }

    public void performAction(Session session, Connection connection, Object dataObject) {

        try {
            Event event = (Event) dataObject;

            SendEmail sendEmail = this.emailJdbcService.getSendEmailByEventStatusCode(session, connection, event);

            // A null message means this event status has no e-mail.
            if (sendEmail == null) {
                return;
            }

            this.emailService.sendEmail(sendEmail);
        } catch (Exception e) {
            // Failures, including a data object that is not an Event, are printed and swallowed,
            // so the caller never sees them.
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
