/*
 * Shared settings for the update flow, kept as static fields that start as empty strings, false or
 * zero. Any class may read or overwrite them, and they last only as long as the process, so a
 * restart returns them to these starting values.
 */
package moyu.update;

public class AppConfig {
    public static String packageName = "";
    /** 已安装应用的版本号 */
    public static String appVersionName = "";
    public static String shortAppVersion = "";
    /** 版本配置地址 */
    public static String startPath = "";
    /** 本地版本文件 */
    public static String configFilePath = "";
    public static String assetVersion = "";
    public static String dllVersion = "";
    public static String cdnVersion = "";
    public static boolean directDownDll = false;
    public static String remoteVersionJson = "";
    public static boolean offline = false;
    /** 应用内打包的资源包, 按顺序解压 */
    public static String[] resourceNames = new String[] { "/assets/Res1.zip" };
    public static boolean skipUnzip = false;
    /** 已解压的资源包数量 */
    public static int unzipIndex = 0;
    public static String errorText = "";
}
