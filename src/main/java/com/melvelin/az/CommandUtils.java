/*
 * Builds and parses the hex command strings exchanged with a device. Fixed commands are complete
 * constants. getTimeCmd and createReadStepCmd append a two-byte day count from daysFrom2000, plus
 * time or page bytes, to a shorter prefix constant. Replies are read by dropping a fixed-length
 * head with strResult and reading the rest as a hex number, a flag or UTF-8 text. The *_cb
 * constants are the shorter heads of reply commands.
 */
package com.melvelin.az;

import com.lz.common.tools.ConvertTool;
import com.lz.common.tools.DateTool;

import java.util.Date;

public class CommandUtils {


    /**
     * Most commands are complete twelve-hex-character strings. Constants of ten characters, such
     * as target_temp, time, data_sleep, storage and step_count, are prefixes that need payload
     * bytes appended.
     */
    public static final String bin_version = "434707010100";//命令

    public static final String real_temp = "434703010100";
    public static final String target_temp = "4347040101";//命令前缀
    public static final String get_target_temp = "434708010100";

    public static final String params_def = "434714010100";
    /**
     * Each close/open pair here and below differs only in its last byte, 00 for close and 01 for
     * open.
     */
    public static final String tuoyi_close = "434715010100";
    public static final String tuoyi_open = "434715010101";
    public static final String tuoyi_read = "434716010100";
    public static final String tangshang_close = "434717010100";
    public static final String tangshang_open = "434717010101";
    public static final String tangshang_read = "434718010100";
    public static final String huandang_close = "434719010100";
    public static final String huandang_open = "434719010101";
    public static final String huandang_read = "43471A010100";


    public final static String run = "434705010101";
    public final static String sleep = "434705010100";
    public final static String time = "43470a0105";
    public final static String run_status = "434709010100";

    public final static String dingshi_open = "43470b010501";
    public final static String dingshi_close = "43470b010500";
    public final static String dingshi_time_left = "43470c010100";

    public final static String black_open = "43470f010101";
    public final static String black_close = "43470f010100";

    public final static String deviceName = "434711010101";
    /**
     * The two device ID commands differ only in their last byte.
     */
    public final static String deviceID_h = "434712010101";
    public final static String deviceID_l = "434712010102";

    /**
     * 睡眠数据
     */
    public final static String data_sleep = "4347100103";
    public final static String tem_status = "434713010100";
    public final static String storage = "43470e0103";

    public final static String step_count = "4347580103";

    public final static String uuid_service = "226c0000-6476-4566-7562-66734470666d";
    public final static String uuid_notify = "226c00bb-6476-4566-7562-66734470666d";
    public final static String uuid_write = "226c00aa-6476-4566-7562-66734470666d";


    //CB为回调中的命令
    public static final String bin_version_cb = "43470702";
    public static final String real_temp_cb = "43470302";
    public static final String target_temp_cb = "43470402";
    public static final String get_target_temp_cb = "43470802";
    public static final String run_status_cb = "43470902";
    public static final String tuoyi_read_cb = "43471602";
    public static final String tangshang_read_cb = "43471802";
    public static final String huandang_read_cb = "43471A02";
    public static final String dingshi_time_left_cb = "43470C02";
    public static final String data_sleep_cb = "43471002";
    public static final String params_def_cb = "43471402";
    public static final String deviceID_cb = "43471202";
    public static final String deviceName_cb = "43471102";
    public static final String time_cb = "43470a02";

    public static final String dingshi_cb = "43470b02";
    /**
     * tuoyi_cb, tangshang_cb and huandang_cb keep one more byte than the other callback heads: ten
     * hex characters instead of eight.
     */
    public static final String tuoyi_cb = "4347150201";
    public static final String tangshang_cb = "4347170201";
    public static final String huandang_cb = "4347190201";
    public static final String black_open_close_cb = "43470f02";
    public static final String run_sleep_cb = "43470502";
    public static final String tem_status_cb = "43471302";
    public static final String storage_cb = "43470e02";
    public static final String step_count_cb = "43475802";


    /**
     * Drops the first ten hex characters (five bytes) and returns the rest. A string shorter than
     * ten characters throws StringIndexOutOfBoundsException.
     */
    public static String strResult(String hex) {
        return hex.substring(10);
    }
    /**
     * Reads the remainder as base 16, so a remainder of "01f4" gives 500. More than eight hex
     * digits, or a value above 7fffffff, throws NumberFormatException.
     */
    public static int intResult(String hex) {
        return Integer.parseInt(strResult(hex), 16);
    }
    /**
     * True for any remainder whose value is above zero, so "00" gives false and "01" gives true.
     */
    public static boolean boolResult(String hex) {
        return intResult(hex) > 0;
    }

    /**
     * 返回2000年1月1日至date的天数（含当天）
     */
    public static int daysFrom2000(Date date) {
        // Adds one to the distance that DateTool reports between date and 2000-01-01.
        return DateTool.disBetweenTwoDate(date, DateTool.dateFromYMdFormat("2000-01-01")) + 1;
    }


    /**
     * 解析设置状态，结果大于0为true
     */
    public static boolean status4SetWeekupOrWait(String hex) {
        // Follows the same rule as boolResult.
        int intValue = Integer.parseInt(strResult(hex), 16);
        return intValue > 0;
    }

    public static String getTimeCmd() {
        // One Date serves both the day count and the clock fields, so they describe the same
        // instant.
        Date now = new Date();

        // Formatting to HH:mm:ss and splitting on colons gives three numeric fields. HH is the
        // 24-hour clock, so hours range from 0 to 23.
        String[] arr = DateTool.date2Str(now, "HH:mm:ss").split(":");
        int hours = Integer.parseInt(arr[0]);
        int minutes = Integer.parseInt(arr[1]);
        int seconds = Integer.parseInt(arr[2]);


        String hourStr = ConvertTool.int2HexOf1Byte(hours);
        String minStr = ConvertTool.int2HexOf1Byte(minutes);
        String secondStr = ConvertTool.int2HexOf1Byte(seconds);

        //命令：43 47 0a 01 05 2个字节天数  hour min second，天数从2000年1月1日算起
        String ds = ConvertTool.int2HexOf2Byte(daysFrom2000(now));
        // The result is the ten-character time prefix, then two day bytes, then hour, minute and
        // second at one byte each. At 13:05:09 the last three bytes hold 13, 5 and 9.
        return time + ds + hourStr + minStr + secondStr;
    }

    public static String getDeviceName(String hex){
        // Skips the same ten characters as strResult and decodes the remaining hex bytes as UTF-8
        // text.
        String str=hex.substring(10);
        return ConvertTool.hexStr2UTF8(str);
    }

    public static String getDeviceIdHex(String hex){
        // Skips twelve hex characters, one byte more than strResult, and returns the ID bytes
        // still in hex.
        return hex.substring(12);
    }

    /**
     * 读取步数命令：step_count + 2个字节天数（date前5天） + 1个字节页码
     */
    public static String createReadStepCmd(Date date, int page) {
        // The day count is taken five days before date, as a two-byte value.
        String ds = ConvertTool.int2HexOf2Byte(daysFrom2000(date) - 5);
        String cmd = CommandUtils.step_count;
        cmd += ds;
        // Page n from 1 to 24 appends n minus 1 as two lowercase hex digits, so page 11 gives "0a"
        // and page 24 gives "17". Any other page appends nothing, and the command comes out one
        // byte short.
        if (page == 1) {
            cmd += "00";
        } else if (page == 2) {
            cmd += "01";
        } else if (page == 3) {
            cmd += "02";
        } else if (page == 4) {
            cmd += "03";
        } else if (page == 5) {
            cmd += "04";
        } else if (page == 6) {
            cmd += "05";
        } else if (page == 7) {
            cmd += "06";
        } else if (page == 8) {
            cmd += "07";
        } else if (page == 9) {
            cmd += "08";
        } else if (page == 10) {
            cmd += "09";
        } else if (page == 11) {
            cmd += "0a";
        } else if (page == 12) {
            cmd += "0b";
        } else if (page == 13) {
            cmd += "0c";
        } else if (page == 14) {
            cmd += "0d";
        } else if (page == 15) {
            cmd += "0e";
        } else if (page == 16) {
            cmd += "0f";
        } else if (page == 17) {
            cmd += "10";
        } else if (page == 18) {
            cmd += "11";
        } else if (page == 19) {
            cmd += "12";
        } else if (page == 20) {
            cmd += "13";
        } else if (page == 21) {
            cmd += "14";
        } else if (page == 22) {
            cmd += "15";
        } else if (page == 23) {
            cmd += "16";
        } else if (page == 24) {
            cmd += "17";
        }
        return cmd;
    }


}
