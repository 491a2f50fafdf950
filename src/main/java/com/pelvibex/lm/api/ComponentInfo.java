/*
 * Describes one licensable component of a product by numeric ID, display name and allowed instance
 * count. Identity is the ID alone: compareTo orders by it and equals matches on it, so two infos
 * with the same ID but different names or counts are equal and sort together.
 */
package com.pelvibex.lm.api;

/**
 * Description: The ComponentInfo class helps to get more details about ComponentInfo
 *
 */
public class ComponentInfo implements Comparable{
    /**
     * Upper bound on component IDs per product. InstanceInfo packs 10 three-bit instance IDs into
     * one int, so the field below works out to 40 / 10 = 4 ints to hold the instance code of every
     * component.
     */
    public static final int MAX_NUMBER_OF_COMPONENTS=40;

    //It gives the max number of combined component presense identifiers that can go into a single integer
    public static int m_iMaxNoOfCombinedComponentInstancesInts = Math.round(MAX_NUMBER_OF_COMPONENTS/InstanceInfo.m_iMaxNoOfInstanceIDsInOneInt);

    private int componentId;
    private String componentName;
    private int noOfInstances;

    /**
     * The instance count is not set here and stays 0 until setNoOfInstances is called.
     */
    public ComponentInfo(int componentId, String componentName)
    {
        this.componentId=componentId;
        this.componentName=componentName;
    }

    /**
     *
     * @return component ID
     */
    public int getComponentID()
    {
        return componentId;
    }

    /**
     *
     * @return component Name
     */
    public String getComponentName()
    {
        return componentName;
    }

    /**
     *
     * @return number of instances
     */
    public int getNoOfInstances()
    {
        return noOfInstances;
    }

    public void setComponentID(int componentId)
    {
        this.componentId=componentId;
    }

    public void setComponentName(String componentName)
    {
        this.componentName=componentName;
    }

    public void setNoOfInstances(int noOfInstances)
    {
        this.noOfInstances=noOfInstances;
    }

    /**
     * Orders components by their component ID.
     */
    public int compareTo(Object object)
    {
        // Throws ClassCastException if given anything other than a ComponentInfo.
        ComponentInfo componentInfo=(ComponentInfo)object;

        if(this.getComponentID()<componentInfo.getComponentID())
        {
            return -1;
        }
        else if(this.getComponentID()>componentInfo.getComponentID())
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    public boolean equals(Object object)
    {
        boolean bEqual=false;

        if(object == null)
        {
            return false;
        }

        if(object == this)
        {
            return true;
        }

        if(!(object instanceof ComponentInfo))
        {
            return false;
        }

        ComponentInfo componentInfo=(ComponentInfo)object;

        if(this.getComponentID()==componentInfo.getComponentID())
        {
            bEqual=true;
        }
        return bEqual;
    }

    /**
     * Produces, for example, {component-id = 1 , component-name = HA , no. of instances = 0}.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append("{");
        buf.append("component-id = "); buf.append(componentId ); buf.append(" , ");
        buf.append("component-name = "); buf.append(componentName ); buf.append(" , ");
        buf.append("no. of instances = "); buf.append(noOfInstances );
        buf.append("}");

        return buf.toString();
    }
}
