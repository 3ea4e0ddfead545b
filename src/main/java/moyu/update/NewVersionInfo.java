/*
 * Remote new version, resource URL and APK URL, filled by VersionManager.requestVersionConfig.
 */
package moyu.update;

public class NewVersionInfo {
    final VersionManager owner;
    public NewVersionInfo(VersionManager owner){
        this.owner=owner;
    }
    public String newVersion;
    public String resUrl;
    public String newApkUrl;
}
