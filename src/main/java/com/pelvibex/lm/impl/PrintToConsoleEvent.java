package com.pelvibex.lm.impl;

import com.pelvibex.lm.api.Event;

/**
 * This class defines an event for printing messages to the console.
 */
class PrintToConsoleEvent implements Event {

  /**
   * Every instance reports this type; the no-argument constructor leaves message null.
   */
  private static final String TYPE = "PRINT_TO_CONSOLE";
  private String message;

  PrintToConsoleEvent() { }

  PrintToConsoleEvent( String message )
  {
    this.message = message;
  }

  public String getType()
  {
    return TYPE;
  }

  String getMessage()
  {
    return message;
  }

  void setMessage( String message )
  {
    this.message = message;
  }
}
