/*
 * Carries an e-mail subject and body under the type SEND_EMAIL. The no-argument constructor leaves
 * both null until the setters run, and SendEmailEventListener reads them when it handles the
 * event.
 */
package com.pelvibex.lm.impl;

import com.pelvibex.lm.api.Event;

/**
 * This class defines an event for sending e-mails.
 */
class SendEmailEvent implements Event {

  private static final String TYPE = "SEND_EMAIL";
  private String subject, message;

  SendEmailEvent() { }

  SendEmailEvent( String subject, String message )
  {
    this.subject = subject;
    this.message = message;
  }

  public String getType()
  {
    return TYPE;
  }

  String getSubject()
  {
    return subject;
  }

  String getMessage()
  {
    return message;
  }

  void setSubject( String subject )
  {
    this.subject = subject;
  }

  void setMessage( String message )
  {
    this.message = message;
  }
}
