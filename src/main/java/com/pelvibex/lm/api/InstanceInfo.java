/*
 * Defines the fixed instance-limit tiers a license can grant, each a small ID paired with a name
 * and a maximum count, where -1 means unlimited and 0 means not allowed. A static block builds the
 * shared list m_instanceInfoList once at class load, sorted by count, and getNoOfInstances(int)
 * maps an ID back to its count by scanning that list. The bit-width helpers work out how wide an
 * ID is and how many IDs fit in one int, and ComponentInfo uses the second value to size its
 * packing.
 */
package com.pelvibex.lm.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Description: The InstanceInfo class helps to get more details about the allowed number of component instances
 *
 */
public class InstanceInfo implements Comparable{
    /**
     * Width of each instance ID: 3 bits hold the values 0 to 7, enough for IDs 1 to 6.
     */
    public static final int MAX_NUMBER_OF_BITS=3;

    public static final int UNLIMITED_ID=1;
    public static final int NOT_ALLOWED_ID=2;
    public static final int LESS_THAN_OR_EQUAL_TO_FIVE_ID=3;
    public static final int LESS_THAN_OR_EQUAL_TO_TEN_ID=4;
    public static final int LESS_THAN_OR_EQUAL_TO_TWENTY_ID=5;
    public static final int LESS_THAN_OR_EQUAL_TO_FIFTY_ID=6;

    public static final String UNLIMITED_NAME="Unlimited";
    public static final String NOT_ALLOWED_NAME="Not allowed";
    public static final String LESS_THAN_OR_EQUAL_TO_FIVE_NAME="Less than or equal to 5";
    public static final String LESS_THAN_OR_EQUAL_TO_TEN_NAME="Less than or equal to 10";
    public static final String LESS_THAN_OR_EQUAL_TO_TWENTY_NAME="Less than or equal to 20";
    public static final String LESS_THAN_OR_EQUAL_TO_FIFTY_NAME="Less than or equal to 50";

    public static final int UNLIMITED=-1;
    public static final int NOT_ALLOWED=0;
    public static final int LESS_THAN_OR_EQUAL_TO_FIVE=5;
    public static final int LESS_THAN_OR_EQUAL_TO_TEN=10;
    public static final int LESS_THAN_OR_EQUAL_TO_TWENTY=20;
    public static final int LESS_THAN_OR_EQUAL_TO_FIFTY=50;

    /**
     * Computed at class load: bitMask(3) = 1 + 2 + 4 = 7, the largest 3-bit ID, and
     * instanceIdsPerInt(3) = 30 / 3 = 10 IDs per int.
     */
    public static int m_iMaxInstanceID=bitMask(MAX_NUMBER_OF_BITS);
    public static int m_iMaxNoOfInstanceIDsInOneInt = instanceIdsPerInt(MAX_NUMBER_OF_BITS);

    /**
     * Static initialisers run in text order, so this must stay declared above the static block
     * that adds to it.
     */
    public static ArrayList m_instanceInfoList = new ArrayList();

    private int instanceId;
    private String instanceName;
    private int noOfInstances;


    static {
        m_instanceInfoList.add(new InstanceInfo(UNLIMITED_ID,UNLIMITED_NAME,UNLIMITED));
        m_instanceInfoList.add(new InstanceInfo(NOT_ALLOWED_ID,NOT_ALLOWED_NAME,NOT_ALLOWED));
        m_instanceInfoList.add(new InstanceInfo(LESS_THAN_OR_EQUAL_TO_FIVE_ID,LESS_THAN_OR_EQUAL_TO_FIVE_NAME,LESS_THAN_OR_EQUAL_TO_FIVE));
        m_instanceInfoList.add(new InstanceInfo(LESS_THAN_OR_EQUAL_TO_TEN_ID,LESS_THAN_OR_EQUAL_TO_TEN_NAME,LESS_THAN_OR_EQUAL_TO_TEN));
        m_instanceInfoList.add(new InstanceInfo(LESS_THAN_OR_EQUAL_TO_TWENTY_ID,LESS_THAN_OR_EQUAL_TO_TWENTY_NAME,LESS_THAN_OR_EQUAL_TO_TWENTY));
        m_instanceInfoList.add(new InstanceInfo(LESS_THAN_OR_EQUAL_TO_FIFTY_ID,LESS_THAN_OR_EQUAL_TO_FIFTY_NAME,LESS_THAN_OR_EQUAL_TO_FIFTY));

        // Sorting by count gives the order -1, 0, 5, 10, 20, 50, that is Unlimited, Not allowed,
        // then the tiers ascending.
        Collections.sort(m_instanceInfoList, new InstanceInfoComparator());
    }

    public InstanceInfo(int instanceId, String instanceName, int noOfInstances)
    {
        this.instanceId=instanceId;
        this.instanceName=instanceName;
        this.noOfInstances=noOfInstances;
    }

    /**
     *
     * @param instanceID
     * @return No Of Instances of given InstanceID.
     * Returns -1 if specified instance does not exist.
     * Returns 'UNLIMITED' if instanceID is for unlimited instances.
     */
    public static int getNoOfInstances(int instanceID)
    {
        // Linear scan over the six entries; for example ID 4 finds the 10 tier and returns 10.
        // UNLIMITED is also -1, so an unknown ID and ID 1 return the same value.
        for(int i=0; i<m_instanceInfoList.size(); i++)
        {
            if(((InstanceInfo)m_instanceInfoList.get(i)).getInstanceID() == instanceID)
            {
               return ((InstanceInfo)m_instanceInfoList.get(i)).getNoOfInstances();
            }
        }
        return -1;
    }

    // largest value representable with the given number of bits
    private static int bitMask(int iNoOfBits)
    {
        int iMaxBMValue = 0;
        // Sets bits 0 through n-1; asking for 0 bits yields 0.
        for(int i=0;i<iNoOfBits; i++)
        {
            iMaxBMValue+=(1<<i);
        }
        return iMaxBMValue;
    }

    // number of instance IDs of the given bit width that fit into one int
    private static int instanceIdsPerInt(int iNoOfBits)
    {
        // Integer division happens before Math.round sees the value, so the result is the floor,
        // e.g. 30 / 3 = 10 and 30 / 4 = 7; iNoOfBits must be positive or this divides by zero.
        int iMaxNoOfInstanceIdsPerInt = Math.round(30/iNoOfBits);
        return iMaxNoOfInstanceIdsPerInt;
    }

    public int getNoOfInstances()
    {
        return noOfInstances;
    }

    public int getInstanceID()
    {
        return instanceId;
    }

    public void setNoOfInstances(int noOfInstances)
    {
        this.noOfInstances=noOfInstances;
    }

    public void setInstanceID(int instanceId)
    {
        this.instanceId=instanceId;
    }

    /**
     * Orders instance infos by their number of instances.
     */
    public int compareTo(Object object)
    {
        // Ordering uses the count only, not the ID or name, which is what puts Unlimited (-1)
        // first in the sorted list.
        InstanceInfo instanceInfo=(InstanceInfo)object;

        if(this.getNoOfInstances()<instanceInfo.getNoOfInstances())
        {
            return -1;
        }
        else if(this.getNoOfInstances()>instanceInfo.getNoOfInstances())
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Matches compareTo: two tiers with the same count are equal regardless of ID.
     */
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

        if(!(object instanceof InstanceInfo))
        {
            return false;
        }

        InstanceInfo instanceInfo=(InstanceInfo)object;

        if(this.getNoOfInstances()==instanceInfo.getNoOfInstances())
        {
            bEqual=true;
        }
        return bEqual;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append("{");
        buf.append("instance-id = "); buf.append(instanceId ); buf.append(" , ");
        buf.append("instance-name = "); buf.append(instanceName ); buf.append(" , ");
        buf.append("no. of instances = "); buf.append(noOfInstances );
        buf.append("}");

        return buf.toString();
    }

    /**
     * Adapts compareTo to the Comparator form that Collections.sort takes in the static block.
     */
    static class InstanceInfoComparator implements Comparator{
        public int compare(Object o1,  Object o2)
        {
            InstanceInfo i1 = (InstanceInfo)o1;
            InstanceInfo i2 = (InstanceInfo)o2;

            return i1.compareTo(i2);
        }
    }
}
