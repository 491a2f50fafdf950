/*
 * Builds the four-entry component catalogue for one product, IDs 1 to 4 with their name constants,
 * registering each through the inherited addComponentInfo and sorting the list once after the last
 * add.
 */
package com.pelvibex.lm.api;

/**
 * Description: The PelvibexMQComponents class helps to get more details about PelvibexMQ Components
 *
 */
public class PelvibexMQComponents extends ProductComponents {
    public static final int HA_ID=1;
    public static final int BRIDGE_ID=2;
    public static final int REPEATER_ID=3;
    public static final int SCM_ID=4;

    public static final String HA_NAME="HA";
    public static final String BRIDGE_NAME="Bridge";
    public static final String REPEATER_NAME="Repeater";
    public static final String SCM_NAME="SCM";


    /**
     * Each entry's instance count starts at 0.
     */
    public PelvibexMQComponents(int productID)
    {
        super(productID);

        this.addComponentInfo(new ComponentInfo(HA_ID,HA_NAME));
        this.addComponentInfo(new ComponentInfo(BRIDGE_ID,BRIDGE_NAME));
        this.addComponentInfo(new ComponentInfo(REPEATER_ID,REPEATER_NAME));
        this.addComponentInfo(new ComponentInfo(SCM_ID,SCM_NAME));

        this.sortComponentInfoList();
    }
}
