/*
 * Collects the server base address and the relative endpoint paths as string constants, grouped
 * for sign-in, versions, user info, devices, sleep logs, feedback, device config, music and motion
 * logs.
 */
package com.melvelin.az;

public class AppUrlStr {

    /**
     * Read once at class load from the app.server system property, falling back to the given
     * default, so changing the property later does not change this value.
     */
    public static final String server = System.getProperty("app.server", "https://server.example");


    /**
     * Each path starts with a slash and holds no host, so it only forms a full address together
     * with server.
     */
    public static final String wx_login = "/auth/appAuthLogin";
    public static final String login = "/auth/verificationCodeLogin";
    public static final String logout = "/auth/logOut";

    public static final String code_login = "/auth/verificationCode";
    public static final String code_register = "/auth/registerVerificationCode";
    public static final String register = "/auth/checkVerificationCode";
    public static final String app_version = "/appconfig/getNewVersion";

    public static final String userinfo_get = "/userInfo/selectOne";
    public static final String userinfo_change = "/userInfo/saveOrUpdate";
    public static final String userinfo_upload = "/userInfo/upload";

    public static final String device_change = "/deviceManage/saveOrUpdate";
    public static final String device_list = "/deviceManage/getList";
    public static final String device_one = "/deviceManage/selectOne";
    public static final String device_unbind = "/deviceManage/delByIdRtnList";
    public static final String del_all = "/deviceManage/delByIdArrRtnList";

    public static final String device_bin_version = "/deviceManage/queryNewVersion";

    public static final String sleep_saveOrUpdate = "/sleepLog/saveOrUpdate";
    public static final String sleep_countDay = "/sleepLog/countDay";
    public static final String sleep_countDays = "/sleepLog/countDays";

    public static final String sleep_countHours = "/sleepLog/countHours";
    public static final String sleep_day3 = "/sleepLog/getHavingHoursThreeDays";

    public static final String feedback = "/feedBack/saveOrUpdate";

    public static final String device_config = "/deviceConfig/getDeviceConfig";
    public static final String device_config_save = "/deviceConfig/saveDeviceConfig";

    public static final String musics = "/musicConfig/getByType";

    public static final String motion_report = "/motionLog/savaMotionData";
    public static final String motion_lost = "/motionLog/getMotionLogs";
    public static final String motion_days = "/motionLog/countDays";
    public static final String motion_cur_day = "/motionLog/getCurrentDay";


}
