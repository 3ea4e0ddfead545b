/*
 * Integer identifiers for the app's string resources, kept as fixed constants.
 */
package moyu.update;

public final class StringResIds
{
    public static final int WifiTip = 2131361814;
    public static final int app_name = 2131361806;
    public static final int config_file_no_exit = 2131361823;
    public static final int confirm = 2131361822;
    public static final int dllInfo_network = 2131361820;
    public static final int dll_update_tip = 2131361815;
    /**
     * UnzipThread looks up the same name, error_iodata, through getIdentifier instead of reading
     * this field.
     */
    public static final int error_iodata = 2131361821;
    public static final int error_network = 2131361816;
    public static final int kefu_qq_tip = 2131361805;
    public static final int soft_update_cancel = 2131361813;
    public static final int soft_update_info = 2131361809;
    public static final int soft_update_later = 2131361811;
    public static final int soft_update_no = 2131361807;
    public static final int soft_update_title = 2131361808;
    public static final int soft_update_updatebtn = 2131361810;
    public static final int soft_updating = 2131361812;
    public static final int specialInfo_network = 2131361819;
    public static final int versionInfo_network = 2131361818;
    public static final int version_network = 2131361817;
    public static final int yuanbao = 2131361824;
}
