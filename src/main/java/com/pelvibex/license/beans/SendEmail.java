/*
 * One outgoing mail, built by EmailJdbcService and sent by EmailService. Its recipient string,
 * subject and body are set only in the constructor.
 */
package com.pelvibex.license.beans;

/**
 * A mail to send: recipients (comma separated), subject and body.
 */
public class SendEmail
{
    private String m_to;
    private String m_subject;
    private String m_body;

    public SendEmail(String to, String subject, String body)
    {
        m_to = to;
        m_subject = subject;
        m_body = body;
    }

    public String getTo()
    {
        return m_to;
    }

    public String getSubject()
    {
        return m_subject;
    }

    public String getBody()
    {
        return m_body;
    }
}
