/*
 * Version strings for one side; VersionManager keeps a local and a remote instance, filled from
 * JSON.
 */
package moyu.update;

public class VersionInfo {
   final VersionManager owner;
   public VersionInfo(VersionManager owner){
        this.owner=owner;
    }
    public String resVersion;
    public String apkVersion;
    public String assetVersion;
    public String dllVersion;
    public String specialResVersion;
    public String resFileName;
    
}
