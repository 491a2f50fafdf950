package com.pelvibex.lm.impl;

import com.pelvibex.lm.api.Event;
import com.pelvibex.lm.api.EventListener;

/**
 * This class defines a listener for the handling 'print-to-console' events triggered based on the restriction violations.
 */
class PrintToConsoleEventListener implements EventListener {
  public void onEvent( Event event )
  {
    // The cast is unconditional, so only PrintToConsoleEvent instances may be delivered here.
    PrintToConsoleEvent printToConsoleEvent = (PrintToConsoleEvent)event;
    System.out.println( printToConsoleEvent.getMessage() );
  }
}
