/*
 * Holds one payment request read from a JSON string. parse reads every field with optString, so a
 * missing key becomes an empty string and a number such as 6 becomes "6". If the text is not valid
 * JSON, the exception is printed and an object whose fields are all null is returned, so callers
 * get no exception.
 */
package moyu.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PayInfo {
    public String price;
    public String productId;
    public String productName;
    public String productDesc;
    public String roleId;
    public String serverId;
    public String serverName;
    public String roleName;
    public String roleLevel;
    public String extension;
    public String vip;

    public static PayInfo parse(String str) {
        PayInfo info = new PayInfo();
        try {
            // Invalid text throws here, before any field is assigned, which is why every field
            // stays null in that case.
            JSONObject json = new JSONObject(str);
            info.price = json.optString("price");
            info.productId = json.optString("productId");
            info.productName = json.optString("productName");
            info.productDesc = json.optString("productDesc");
            info.roleId = json.optString("roleId");
            info.serverId = json.optString("serverId");
            info.serverName = json.optString("serverName");
            info.roleName = json.optString("roleName");
            info.roleLevel = json.optString("roleLevel");
            info.extension = json.optString("extension");
            info.vip = json.optString("vip");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }
}
