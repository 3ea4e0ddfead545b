/*
 * Holds one role's data read from a JSON string. Numeric keys go into int and long fields and the
 * rest into strings. parse does not fail on bad input: an invalid JSON text is printed and returns
 * an object with zero numbers and null strings.
 */
package moyu.data;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleData {
    public int dataType;
    public int serverId;
    public String serverName;
    public String roleId;
    public String roleName;
    public String roleLevel;
    public int moneyNum;
    public long roleCreateTime;
    public int professionId;
    public String profession;
    public String gender;
    public String professionRoleName;
    public String vip;
    public String guildId;
    public String guildName;
    public String guildLevel;
    public String guildLeader;
    public long power;

    public static RoleData parse(String str) {
        RoleData data = new RoleData();
        try {
            JSONObject json = new JSONObject(str);
            // optInt and optLong give 0 for a missing or non-numeric key, while a numeric string
            // is still converted, so "serverId":"5" and "serverId":5 both give 5. For example,
            // {"dataType":3,"serverId":5} leaves serverName as "" and moneyNum as 0.
            data.dataType = json.optInt("dataType");
            data.serverId = json.optInt("serverId");
            data.serverName = json.optString("serverName");
            data.roleId = json.optString("roleId");
            data.roleName = json.optString("roleName");
            data.roleLevel = json.optString("roleLevel");
            data.moneyNum = json.optInt("moneyNum");
            // Read as a long because creation times and power can exceed the int range that optInt
            // would keep.
            data.roleCreateTime = json.optLong("roleCreateTime");
            data.professionId = json.optInt("professionId");
            data.profession = json.optString("profession");
            data.gender = json.optString("gender");
            data.professionRoleName = json.optString("professionRoleName");
            data.vip = json.optString("vip");
            data.guildId = json.optString("guildId");
            data.guildName = json.optString("guildName");
            data.guildLevel = json.optString("guildLevel");
            data.guildLeader = json.optString("guildLeader");
            data.power = json.optLong("power");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}
