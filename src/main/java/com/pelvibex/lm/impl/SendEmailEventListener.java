/*
 * Sends each SEND_EMAIL event as mail through Ant's EmailTask, configured from the EMAIL_* keys of
 * a Properties object. The constructor builds one Ant Project holding a target named email. Each
 * event then creates a fresh EmailTask attached to that target, fills it from the properties and
 * from the event's subject and message, and executes it.
 */
package com.pelvibex.lm.impl;

import com.pelvibex.lm.api.Event;
import com.pelvibex.lm.api.EventListener;
import com.pelvibex.util.I18NUtil;

import java.util.Properties;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.email.EmailTask;

/**
 * This class defines a listener for the handling 'send-e-mail' events triggered based on the restriction violations.
 */
class SendEmailEventListener implements EventListener {

  private Properties properties;
  private  Project project;
  private Target target;
  private EmailTask emailTask;

  SendEmailEventListener( Properties properties )
  {
    if(properties == null)
      throw new IllegalArgumentException(
        I18NUtil.getMessage( SendEmailEventListener.class,"error.license.propertiesNotSpecified" )
      );
    this.properties = properties;
    // The project is initialised once and reused for every mail this listener sends.
    project = new Project();
    project.init();
    target = new Target();
    target.setName( "email" );
    target.setProject( project );
    project.addTarget( target );
  }

  public void onEvent( Event event )
  {
    SendEmailEvent sendEmailEvent = (SendEmailEvent) event;
    send( sendEmailEvent.getSubject(), sendEmailEvent.getMessage() );
  }

  private void send( String subject, String message )
  {
    // Each send creates a new task and adds it to the shared target.
    emailTask = new EmailTask();
    emailTask.setOwningTarget( target );
    emailTask.setProject( project );
    target.addTask( emailTask );

    emailTask.setMailhost( properties.getProperty( "EMAIL_HOST" ) );

    // The port is set only when the key is present; a non-numeric value throws
    // NumberFormatException out of onEvent.
    if ( properties.getProperty( "EMAIL_PORT" ) != null )
      emailTask.setMailport( Integer.parseInt( properties.getProperty( "EMAIL_PORT" ) ) );

    emailTask.setUser( properties.getProperty( "EMAIL_USER" ) );

    emailTask.setPassword( properties.getProperty( "EMAIL_PASSWORD" ) );

    emailTask.setFrom( properties.getProperty( "EMAIL_FROM" ) );

    emailTask.setToList( properties.getProperty( "EMAIL_TO" ) );

    // An empty CC or BCC value is skipped just like a missing one.
    if ( properties.getProperty( "EMAIL_CC" ) != null && properties.getProperty( "EMAIL_CC" ).length() > 0 )
      emailTask.setCcList( properties.getProperty( "EMAIL_CC" ) );

    if ( properties.getProperty( "EMAIL_BCC" ) != null && properties.getProperty( "EMAIL_BCC" ).length() > 0 )
      emailTask.setBccList( properties.getProperty( "EMAIL_BCC" ) );

    // With failOnError set, a failed send comes out of execute as an exception instead of only
    // being logged.
    emailTask.setFailOnError( true );

    emailTask.setSubject( subject );

    emailTask.setMessage( message );

    emailTask.execute();
  }
}
