/*
 * Holds three object-manager settings on top of Config, each with a plain getter and setter: a cap
 * on hashcode validation attempts, a flag for the hashcode reuse algorithm, and a maximum number
 * of object types.
 */
package com.pelvibex.fw.om.def.config;

import pelvibex.jms.config.Config;

public class ObjectManagerConfig extends Config
{
    /**
     * Starts at 10 unless the setter overrides it; the other two fields keep Java defaults of
     * false and 0.
     */
    private int maxHashcodeValidationAttempts=10;
    private boolean hashcodeReuseAlgoUsed;
    private int maxObjectTypes;

    public int getMaxHashcodeValidationAttempts()
    {
        return maxHashcodeValidationAttempts;
    }

    public boolean isHashcodeReuseAlgoUsed()
    {
        return hashcodeReuseAlgoUsed;
    }

    public void setMaxHashcodeValidationAttempts(int maxHashcodeValidationAttempts)
    {
        this.maxHashcodeValidationAttempts = maxHashcodeValidationAttempts;
    }

    public void setHashcodeReuseAlgoUsed(boolean hashcodeReuseAlgoUsed)
    {
        this.hashcodeReuseAlgoUsed = hashcodeReuseAlgoUsed;
    }

    public void setMaxObjectTypes(int maxObjectTypes)
    {
        this.maxObjectTypes = maxObjectTypes;
    }

    public int getMaxObjectTypes()
    {
        return maxObjectTypes;
    }
}
