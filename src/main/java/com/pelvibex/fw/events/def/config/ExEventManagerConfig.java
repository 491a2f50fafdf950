/*
 * Holds configuration for an event manager; every behaviour comes from the inherited Config class.
 */
package com.pelvibex.fw.events.def.config;

import pelvibex.jms.config.Config;

public class ExEventManagerConfig extends Config
{	
}
