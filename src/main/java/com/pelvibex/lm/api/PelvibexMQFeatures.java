/*
 * Names the optional features of one product as single-bit masks and reads or sets them on the
 * inherited feature mask m_lProductFeatureMask. The constructor also fills the inherited
 * m_productFeatureMaskMap from each feature name string to its mask, so a feature can be looked up
 * by name. Each is...Supported method ANDs the mask with one bit and tests for a nonzero result,
 * and each set...Supported method adds that bit's value to the mask.
 */
package com.pelvibex.lm.api;

/**
 * Description: The PelvibexMQFeatures class helps to get more details about PelvibexMQ Features
 *
 */
public class PelvibexMQFeatures extends ProductFeatures{
    //product feature bit masks
    public static final int IBM_MQ_BRIDGE = 0x1;
    /**
     * Each constant is a distinct power of two covering bits 0 to 10, with FIORANOMQ_6_X at bit 19
     * (0x80000); bits 11 to 18 are not assigned here, and a new feature needs an unused bit.
     */
    public static final int MSMQ_BRIDGE = 0x2;
    public static final int REPEATER_OR_NEIGHBORING = 0x4;
    public static final int CLUSTERING = 0x8;
    public static final int TIBRV_BRIDGE = 0x10;

    public static final int SSL_PHAOS_128_BIT_ENCRYPTION = 0x20;
    public static final int CLIENT_FAILOVER = 0x40;
    public static final int HA = 0x80;
    public static final int XA_TRANSACTIONS = 0x100;
    public static final int SCALABLE_CONNECTION_MANAGER = 0x200;
    public static final int FAST_CONTENT_BASED_ROUTING = 0x400;
    public static final int FIORANOMQ_6_X = 0x80000;

    //product feature names
    public static final String IBM_MQ_BRIDGE_NAME="IBM_MQ_BRIDGE";
    /**
     * The name strings equal the constant identifiers and serve as the keys of
     * m_productFeatureMaskMap.
     */
    public static final String MSMQ_BRIDGE_NAME="MSMQ_BRIDGE";
    public static final String REPEATER_OR_NEIGHBORING_NAME="REPEATER_OR_NEIGHBORING";
    public static final String CLUSTERING_NAME="CLUSTERING";
    public static final String TIBRV_BRIDGE_NAME="TIBRV_BRIDGE";

    public static final String SSL_PHAOS_128_BIT_ENCRYPTION_NAME="SSL_PHAOS_128_BIT_ENCRYPTION";
    public static final String CLIENT_FAILOVER_NAME="CLIENT_FAILOVER";
    public static final String HA_NAME="HA";
    public static final String XA_TRANSACTIONS_NAME="XA_TRANSACTIONS";
    public static final String SCALABLE_CONNECTION_MANAGER_NAME="SCALABLE_CONNECTION_MANAGER";
    public static final String FAST_CONTENT_BASED_ROUTING_NAME="FAST_CONTENT_BASED_ROUTING";
    public static final String FIORANOMQ_6_X_NAME = "FIORANOMQ_6_X";

    public PelvibexMQFeatures(int productId)
    {
        super(productId);

        // Wrapped in Integer because the map holds objects; each name maps to exactly one bit.
        m_productFeatureMaskMap.put(IBM_MQ_BRIDGE_NAME, new Integer(IBM_MQ_BRIDGE));
        m_productFeatureMaskMap.put(MSMQ_BRIDGE_NAME, new Integer(MSMQ_BRIDGE));
        m_productFeatureMaskMap.put(REPEATER_OR_NEIGHBORING_NAME, new Integer(REPEATER_OR_NEIGHBORING));
        m_productFeatureMaskMap.put(CLUSTERING_NAME, new Integer(CLUSTERING));
        m_productFeatureMaskMap.put(TIBRV_BRIDGE_NAME, new Integer(TIBRV_BRIDGE));
        m_productFeatureMaskMap.put(SSL_PHAOS_128_BIT_ENCRYPTION_NAME, new Integer(SSL_PHAOS_128_BIT_ENCRYPTION));
        m_productFeatureMaskMap.put(CLIENT_FAILOVER_NAME, new Integer(CLIENT_FAILOVER));
        m_productFeatureMaskMap.put(HA_NAME, new Integer(HA));
        m_productFeatureMaskMap.put(XA_TRANSACTIONS_NAME, new Integer(XA_TRANSACTIONS));
        m_productFeatureMaskMap.put(SCALABLE_CONNECTION_MANAGER_NAME, new Integer(SCALABLE_CONNECTION_MANAGER));
        m_productFeatureMaskMap.put(FAST_CONTENT_BASED_ROUTING_NAME, new Integer(FAST_CONTENT_BASED_ROUTING));
        m_productFeatureMaskMap.put(FIORANOMQ_6_X_NAME,new Integer(FIORANOMQ_6_X));

    }

    public boolean isIBMMQBridgeSupported()
    {
        // For example, a mask of 0x85 has bits 0x1, 0x4 and 0x80 set, so this method,
        // isRepeaterNeighboringSupported and isHASupported return true and the rest return false.
        return ((this.m_lProductFeatureMask & IBM_MQ_BRIDGE) > 0);
    }

    public boolean isMSMQBridgeSupported()
    {
        return ((this.m_lProductFeatureMask & MSMQ_BRIDGE) > 0);
    }

    public boolean isRepeaterNeighboringSupported()
    {
        return ((this.m_lProductFeatureMask & REPEATER_OR_NEIGHBORING) > 0);
    }

    public boolean isClusteringSupported()
    {
        return ((this.m_lProductFeatureMask & CLUSTERING) > 0);
    }

    public boolean isTibrvBridgeSupported()
    {
        return ((this.m_lProductFeatureMask & TIBRV_BRIDGE) > 0);
    }

    public boolean is128BitEncryptionSupported()
    {
        return ((this.m_lProductFeatureMask & SSL_PHAOS_128_BIT_ENCRYPTION) > 0);
    }

    public boolean isClientFailoverSupported()
    {
        return ((this.m_lProductFeatureMask & CLIENT_FAILOVER) > 0);
    }

    public boolean isHASupported()
    {
        return ((this.m_lProductFeatureMask & HA) > 0);
    }

    public boolean isXATransactionsSupported()
    {
        return ((this.m_lProductFeatureMask & XA_TRANSACTIONS) > 0);
    }

    public boolean isScalableConnectionManagerSupported()
    {
        return ((this.m_lProductFeatureMask & SCALABLE_CONNECTION_MANAGER) > 0);
    }

    public boolean isFastContentBasedRoutingSupported()
    {
        return ((this.m_lProductFeatureMask & FAST_CONTENT_BASED_ROUTING) > 0);
    }

    public boolean isPelvibexMQ6Supported()
    {
        // 0x80000 sits below the sign bit, so the AND yields either 0 or 0x80000 and > 0 tests
        // just that bit.
        return ((this.m_lProductFeatureMask & FIORANOMQ_6_X)>0);
    }

    public void setIBMMQBridgeSupported()
    {
        // Adding has the same effect as OR-ing only while the bit is still clear: starting from 0,
        // one call gives 0x1, but a second call gives 0x2, which reads as MSMQ_BRIDGE with
        // IBM_MQ_BRIDGE cleared.
        m_lProductFeatureMask += IBM_MQ_BRIDGE;
    }

    public void setMSMQBridgeSupported()
    {
        m_lProductFeatureMask += MSMQ_BRIDGE;
    }

    public void setRepeaterNeighboringSupported()
    {
        m_lProductFeatureMask += REPEATER_OR_NEIGHBORING;
    }

    public void setClusteringSupported()
    {
        m_lProductFeatureMask += CLUSTERING;
    }

    public void setTibrvBridgeSupported()
    {
        m_lProductFeatureMask += TIBRV_BRIDGE;
    }

    public void set128BitEncryptionSupported()
    {
        m_lProductFeatureMask += SSL_PHAOS_128_BIT_ENCRYPTION;
    }

    public void setClientFailoverSupported()
    {
        m_lProductFeatureMask += CLIENT_FAILOVER;
    }

    public void setHASupported()
    {
        // The same carry rule applies: 0x80 + 0x80 = 0x100, the XA_TRANSACTIONS bit, so this
        // changes the mask by exactly the HA bit only while HA is not yet set.
        m_lProductFeatureMask += HA;
    }

    public void setXATransactionsSupported()
    {
        m_lProductFeatureMask += XA_TRANSACTIONS;
    }

    public void setScalableConnectionManagerSupported()
    {
        m_lProductFeatureMask += SCALABLE_CONNECTION_MANAGER;
    }

    public void setFastContentBasedRoutingSupported()
    {
        m_lProductFeatureMask += FAST_CONTENT_BASED_ROUTING;
    }

    public void setPelvibexMQ6Supported()
    {
        // Sets the bit tested by isPelvibexMQ6Supported; this class has no method that clears a
        // feature bit.
        m_lProductFeatureMask += FIORANOMQ_6_X;
    }

}
