/*
 * Sends mails through Ant's EmailTask. The singleton builds, once, an Ant project holding a single
 * "email" target. Each sendEmail call creates a fresh task bound to that project and target, reads
 * the mail server settings from Configurations at that moment and executes the task. Because
 * sendEmail is synchronized, sends run one at a time over the shared project.
 */
package com.pelvibex.license.services;

import com.pelvibex.license.beans.Configurations;
import com.pelvibex.license.beans.SendEmail;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.email.EmailTask;

/**
 * Sends the licensing application's mails through the mail server of its
 * configuration (EMAIL_HOST, EMAIL_PORT, EMAIL_USER, EMAIL_PASSWORD, EMAIL_FROM).
 */
public class EmailService
{
    private static EmailService m_instance;

    private Configurations m_configurations = Configurations.getInstance();
    private Project m_project;
    private Target m_target;

    private EmailService()
    {
        m_project = new Project();
        // Initialising the project sets up its default definitions before any target or task is
        // bound to it.
        m_project.init();
        m_target = new Target();
        m_target.setName("email");
        m_target.setProject(m_project);
        m_project.addTarget(m_target);
    }

    public static synchronized EmailService getInstance()
    {
        if (m_instance == null)
            m_instance = new EmailService();
        return m_instance;
    }

    public synchronized void sendEmail(SendEmail sendEmail)
    {
        EmailTask emailTask = new EmailTask();
        emailTask.setOwningTarget(m_target);
        emailTask.setProject(m_project);
        emailTask.setMailhost(m_configurations.getProperty("EMAIL_HOST"));
        // The port is used only when configured; a value that is not a number makes
        // Integer.parseInt throw NumberFormatException.
        if (m_configurations.getProperty("EMAIL_PORT") != null)
            emailTask.setMailport(Integer.parseInt(m_configurations.getProperty("EMAIL_PORT")));
        if (m_configurations.getProperty("EMAIL_USER") != null)
        {
            emailTask.setUser(m_configurations.getProperty("EMAIL_USER"));
            // A password is set only together with a user name, so a password configured without a
            // user name has no effect.
            emailTask.setPassword(m_configurations.getProperty("EMAIL_PASSWORD"));
        }
        emailTask.setFrom(m_configurations.getProperty("EMAIL_FROM"));
        emailTask.setToList(sendEmail.getTo());
        // With failOnError set, a failed send is thrown to the caller as a BuildException instead
        // of only being logged by Ant.
        emailTask.setFailOnError(true);
        emailTask.setSubject(sendEmail.getSubject());
        emailTask.setMessage(sendEmail.getBody());
        emailTask.execute();
    }
}
