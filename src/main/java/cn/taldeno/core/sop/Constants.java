/*
 * Holds the WeChat app id as one mutable static field shared by every caller. setWEIXIN_APP_ID
 * maps a known app key to its id, and setWEIXIN_APP_ID_Direct stores any given value as it is.
 */
package cn.taldeno.core.sop;

public class Constants {

	public static String WEIXIN_APP_ID = "YOUR_DEFAULT_WEIXIN_APP_ID";

    /**
     * Selects the WeChat app id for the given app key.
     * @param app
     */
    public static void setWEIXIN_APP_ID(String app) {
        if ("taofang".equals(app)) {
            WEIXIN_APP_ID = "YOUR_TAOFANG_WEIXIN_APP_ID";
        }else if ("njbbs".equals(app)) {
            WEIXIN_APP_ID = "YOUR_NJBBS_WEIXIN_APP_ID";
        }else if ("whbbs".equals(app)) {
            WEIXIN_APP_ID = "YOUR_WHBBS_WEIXIN_APP_ID";
        }else if ("fgj".equals(app)) {
            WEIXIN_APP_ID = "YOUR_FGJ_WEIXIN_APP_ID";
        }else if ("zsb".equals(app)) {
            WEIXIN_APP_ID = "YOUR_ZSB_WEIXIN_APP_ID";
        }else if ("xqb".equals(app)) {
            WEIXIN_APP_ID = "YOUR_XQB_WEIXIN_APP_ID";
        }else {
            WEIXIN_APP_ID = "YOUR_DEFAULT_WEIXIN_APP_ID";
        }
    }

    public static void setWEIXIN_APP_ID_Direct(String appId) {
        WEIXIN_APP_ID = appId;
    }

}
