/*
 * Holds app-wide static constants and small lookups. These cover a storage folder path and file
 * name, four-character name codes, integer type codes, a temperature-to-value table, font helpers
 * and a mapping from weather text to an icon. Everything is static, so callers use it without an
 * instance.
 */
package com.melvelin.az;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.TextView;

public class AppConst {
    /**
     * Computed once when the class loads, from the external storage root plus a fixed folder
     * ending in a slash, so appending a file name such as bin_name yields a full path.
     */
    public static final String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gwz/";


    public static final String bin_name = "new_ota.bin";


    public static final String unit_temperature = "℃";

    public static final String name_yrf_sino = "SINO";

    public static final String name_yrf = "CYRF";
    public static final String name_znz = "CZNZ";

    public static final String name_bx12 = "A2A3";
    public static final String name_bx6 = "A2A2";

    public static final String name_jk11 = "A2A0";
    public static final String name_jk5 = "A2A1";
    public static final String name_jks5 = "YJKS";

    public static final String name_nzk = "A0B2";

    public static final int type_yrf = 1;
    public static final int type_znz = 2;
    public static final int type_drt = 4;

    public static final int type_bx6 = 6;
    public static final int type_bx12 = 12;

    public static final int type_jk11 = 11;
    public static final int type_jk5 = 5;

    public static final int type_nzk = 7;

    public static final int type_sm = 13;
    public static final int type_sd = 14;

    // 按当前气温返回对应的支持温度值
    public static int getSupportTempByWeather(int temp) {
        // Bands are checked from warmest down and the first match wins. 25 or more gives 0, 21 to
        // 24 gives 37, 15 to 20 gives 41 and 10 to 14 gives 47. 6 to 9 gives 51, and 5 or below
        // gives 57 because the fifth test is strictly greater than 5.
        int supportTemp = 0;
        if (temp >= 25) {
            supportTemp = 0;
        } else if (temp >= 21) {
            supportTemp = 37;
        } else if (temp >= 15) {
            supportTemp = 41;
        } else if (temp >= 10) {
            supportTemp = 47;
        } else if (temp > 5) {
            supportTemp = 51;
        } else {
            supportTemp = 57;
        }
        return supportTemp;
    }

    //选中TextBolder
    public static void setSelectedTypeface(TextView tv, Context appContext) {
        // Each of these helpers loads a new Typeface from its asset on every call rather than
        // reusing one.
        Typeface fontFace = Typeface.createFromAsset(appContext.getAssets(),
                "fonts/sc-bolder.ttf");
        tv.setTypeface(fontFace);
    }


    //一般用normal
    public static void setNormalTypeface(TextView tv, Context appContext) {
        Typeface fontFace = Typeface.createFromAsset(appContext.getAssets(),
                "fonts/sc.ttf");
        tv.setTypeface(fontFace);
    }


    public static void setSpecialTypeface(TextView tv, Context appContext) {
        Typeface fontFace = Typeface.createFromAsset(appContext.getAssets(),
                "fonts/spec.ttf");
        tv.setTypeface(fontFace);
    }


    public static int getImgResource(String wea) {
        // Null or empty text falls back to the same icon as the unmatched case.
        if (TextUtils.isEmpty(wea)) {
            return R.drawable.tq_qing;
        } else {

            // Order matters because each check uses contains. So 雨夹雪 maps to tq_yujiaxue rather
            // than tq_xue or tq_yu, 雷阵雨 maps to tq_lei, and 阵雨 maps to tq_zhenyu rather than
            // tq_yu.
            if (wea.contains("雨夹雪")) {
                return R.drawable.tq_yujiaxue;
            } else if (wea.contains("沙尘")) {
                return R.drawable.tq_shachen;
            } else if (wea.contains("雷")) {
                return R.drawable.tq_lei;
            } else if (wea.contains("阵雨")) {
                return R.drawable.tq_zhenyu;
            } else if (wea.contains("雾")) {
                return R.drawable.tq_wu;
            } else if (wea.contains("雪")) {
                return R.drawable.tq_xue;
            } else if (wea.contains("雨")) {
                return R.drawable.tq_yu;
            } else if (wea.contains("阴")) {
                return R.drawable.tq_yin;
            } else if (wea.contains("多云")) {
                return R.drawable.tq_yun;
            } else {
                return R.drawable.tq_qing;
            }
        }
    }
}
