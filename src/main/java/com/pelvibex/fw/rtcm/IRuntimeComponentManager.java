/*
 * Contract for registering and unregistering a resource under a JMX ObjectName.
 */
package com.pelvibex.fw.rtcm;

import javax.management.ObjectName;

public interface IRuntimeComponentManager
{

    public void addComponent(ObjectName objectName,Object resource);

    public void removeComponent(ObjectName objectName);
}
