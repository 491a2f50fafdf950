package com.pelvibex.lm.impl;

import com.pelvibex.lm.api.Event;

/**
 * This class defines an event for exiting the server's JVM process.
 */
class SystemExitEvent implements Event {

  private static final String TYPE = "SYSTEM_EXIT";
  /**
   * Delay in milliseconds before exiting, passed to Thread.sleep; 0 with the no-argument
   * constructor.
   */
  private long timeout;

  SystemExitEvent() { }

  SystemExitEvent( long timeout )
  {
    this.timeout = timeout;
  }

  public String getType()
  {
    return TYPE;
  }

  long getTimeout()
  {
    return timeout;
  }

  void setTimeout( long timeout )
  {
    this.timeout = timeout;
  }
}
