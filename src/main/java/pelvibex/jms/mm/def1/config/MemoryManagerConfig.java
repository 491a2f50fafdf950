package pelvibex.jms.mm.def1.config;

import pelvibex.jms.config.Config;

//
// Configuration of the memory manager service.
//
public class MemoryManagerConfig extends Config {
}
