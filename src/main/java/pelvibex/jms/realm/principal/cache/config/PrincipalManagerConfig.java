/*
 * Holds two principal-manager settings on top of Config: a refresh interval in milliseconds,
 * defaulting to 10 × 60 × 1000 = 600000, and a boolean flag that is false by default.
 */
package pelvibex.jms.realm.principal.cache.config;

import pelvibex.jms.config.Config;

public class PrincipalManagerConfig extends Config {

    public long m_lRefreshTime = 10 * 60 * 1000;// 10 minutes.

    public boolean m_bEveryTimeAuthenticate = false;

    public long getRefreshTime() {
        return m_lRefreshTime;
    }

    public boolean getEveryTimeAuthenticate() {
        return m_bEveryTimeAuthenticate;
    }

    public void setRefreshTime(long lRefreshTime) {
        m_lRefreshTime = lRefreshTime;
    }


    public void setEveryTimeAuthenticate(boolean bAuthenticate) {
        m_bEveryTimeAuthenticate = bAuthenticate;
    }

}
