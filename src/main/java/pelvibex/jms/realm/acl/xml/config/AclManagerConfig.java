/*
 * Plain settings bean with a path, a filename that defaults to "acl.xml", and a per-ACL entry
 * limit that defaults to 100.
 */
package pelvibex.jms.realm.acl.xml.config;

import pelvibex.jms.config.Config;

public class AclManagerConfig extends Config {

  /**
   * There is no default, so getPath returns null until setPath is called.
   */
  private String path;
  private String filename="acl.xml";
  private int maxAcePerAcl=100;

  public String getPath() {
    return path;
  }

  public String getFilename() {
    return filename;
  }

  public int getMaxAcePerAcl() {
    return maxAcePerAcl;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setFilename(String filename) {
    this.filename = filename;
  }

  public void setMaxAcePerAcl(int maxAcePerAcl) {
    this.maxAcePerAcl = maxAcePerAcl;
  }
}
