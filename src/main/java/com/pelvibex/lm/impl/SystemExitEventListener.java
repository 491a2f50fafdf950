package com.pelvibex.lm.impl;

import com.pelvibex.lm.api.Event;
import com.pelvibex.lm.api.EventListener;

/**
 * This class defines a listener for the handling 'system-exit' events triggered based on the restriction violations.
 */
class SystemExitEventListener implements EventListener {
  public void onEvent( Event event )
  {
    long timeout = ((SystemExitEvent)event).getTimeout();
    // An interrupt only cuts the wait short; the process still exits with status -1.
    try
    {
      Thread.sleep( timeout );
    }
    catch ( InterruptedException e )
    {
    }
    System.exit( -1 );
  }
}
