/*
 * Shows the signed-in user's profile (avatar, nickname, gender, region, birthday) and lets each
 * item be edited. Gender, region and birthday edits take a JSON copy of the cached user, replace
 * one field, post it to /userInfo/saveOrUpdate, and on code 100 put the server's user in the cache
 * and redraw with displayUserInfo. A new avatar comes from the camera or the album, goes through a
 * crop step, and is then uploaded as multipart. Region options are parsed from address.json on a
 * background thread started in onCreate, and the region picker stays closed until a handler
 * message sets hasLoadAddress. Nickname edits happen in ChangeNickActivity, and coming back with
 * RESULT_OK reloads the user from the server.
 */
package com.melvelin.az.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lz.common.listener.SingleClickListener;
import com.lz.common.tools.ClickTool;
import com.lz.common.tools.DateTool;
import com.lz.common.tools.DeviceTool;
import com.lz.common.tools.FileTool;
import com.lz.common.tools.OkHttpTool;
import com.lz.common.tools.PermissionTool;
import com.lz.common.tools.ViewTool;
import com.lz.common.views.SelectImageView;
import com.lz.common.views.SelectSexView;
import com.melvelin.az.LzApplication;
import com.melvelin.az.PageActivity;
import com.melvelin.az.R;
import com.melvelin.az.model.CityAddress;
import com.melvelin.az.model.CommonResponse;
import com.melvelin.az.model.User;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GwzUserActivity extends PageActivity {

    private LinearLayout llNick;
    private LinearLayout llSex;
    ImageView imgHead;
    private TextView tvNick;
    private TextView tvBirth;
    private TextView tvAddress;
    private TextView tvSex;
    private LinearLayout llBirthday;
    private LinearLayout llAddress;
    /**
     * 请求代号 相机权限
     */
    private static final int code_permission_camera = 101;
    /**
     * 请求代号 相册
     */
    private static final int code_album = 102;
    /**
     * 请求代号 拍照
     */
    private static final int code_capture = 103;
    /**
     * 请求代号 裁剪
     */
    private static final int code_cut = 104;
    /**
     * 请求代号 相机权限设置页
     */
    private static final int code_setting_camera = 201;

    /**
     * Created on the first avatar tap and reused after that, so the choice listener is attached
     * once.
     */
    private SelectImageView selectImageView;
    private SelectSexView selectSexView;
    /**
     * URI of the image being processed. It is the camera output file or the album pick, and the
     * capture and crop results in onActivityResult read it, so it must be set before those results
     * arrive.
     */
    private Uri uriTemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Address parsing starts at once so the data is usually ready before the user taps the
        // region row.
        new CityThread().start();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] mPermissionList = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
            // Permission answers arrive in onRequestPermissionsResult, not onActivityResult, so
            // reusing 100 here does not collide with the nickname request code.
            requestPermissions(mPermissionList, 100);
        }
    }

    @Override
    public void findSubviews() {
        showNav(R.drawable.gwz_arrow_left_white, "返回", "个人中心",
                null, 0);
        llNick = findSub(R.id.ll_nick);
        llSex = findSub(R.id.ll_sex);
        llAddress = findSub(R.id.ll_address);
        llBirthday = findSub(R.id.ll_birthday);
        tvBirth = findSub(R.id.tv_birthday);
        tvAddress = findSub(R.id.tv_address);
        tvSex = findSub(R.id.tv_sex);
        tvNick = findSub(R.id.tv_nick);
        imgHead = findSub(R.id.img_user_head);

        Glide.with(this).load(getCurUser().getAvatarUrl())
                .apply(RequestOptions.circleCropTransform()
                        .placeholder(R.drawable.gwz_logo_login)).into(imgHead);


        SingleClickListener singleClickListener = new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showAddressPicker();
            }
        };

        llAddress.setOnClickListener(singleClickListener);

        llSex.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                changeSex();
            }
        });

        llNick.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                changeNick();
            }
        });
        imgHead.setClickable(true);
        imgHead.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                changeHeadImage();
            }

        });

        llBirthday.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                showTimePicker();
            }
        });

        // Fills every label from the cached user. Later edits call the same method again after the
        // cache is replaced.
        displayUserInfo();
    }

    /**
     * Reloads the current user by id from /userInfo/selectOne. It does nothing if no user is
     * cached, and it shows a loading view that the callback hides.
     */
    void getInfo() {
        final User user = getCurUser();
        if (user == null) {
            return;
        }
        showLoading("正在读取...");
        JSONObject req = new JSONObject();
        req.put("id", user.getId());
        OkHttpTool.jsonGet(req, "/userInfo/selectOne", this, new OkHttpTool.Callback() {
            @Override
            public void onResult(String httpUrl, String result, OkHttpTool.ResultType type, String ext) {
                // The HTTP callback is moved onto the UI thread because it touches views and the
                // loading indicator.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (type == OkHttpTool.ResultType.success) {
                            final CommonResponse<User> commonResponse = JSONObject.parseObject(result,
                                    new TypeReference<CommonResponse<User>>() {
                                    });
                            // Only a response code of 100 counts as success; any other code shows
                            // the server's message as a toast.
                            if (commonResponse.getCode().intValue() == 100) {
                                final User serverUser = commonResponse.getData();
                                // The cached user's sign is copied onto the server's copy before
                                // that copy replaces the cache, so the value survives the swap.
                                serverUser.setSign(user.getSign());
                                LzApplication.getInstance().setCurUser(serverUser);
                                displayUserInfo();
                            } else {
                                ViewTool.toast(activity, commonResponse.getMsg());
                            }
                        } else {
                            // On a request failure, the raw result string is shown as the toast
                            // text.
                            ViewTool.toast(activity, result);
                        }
                    }
                });

            }
        });
    }

    /**
     * Draws the cached user into the views and returns early if there is none. The avatar uses a
     * circular crop with the logo as placeholder.
     */
    private void displayUserInfo() {
        final User user = getCurUser();
        if (user == null) {
            return;
        }
        Glide.with(GwzUserActivity.this).load(user.getAvatarUrl())
                .placeholder(R.drawable.gwz_logo_login)
                .apply(RequestOptions.circleCropTransform()).into(imgHead);
        tvNick.setText(getCurUser().getNickName());
        // Gender "1" shows 男 and "2" shows 女. Null or any other value leaves the prompt 请选择.
        String sex = "请选择";
        if ("1".equals(user.getGender())) {
            sex = "男";
        } else if ("2".equals(user.getGender())) {
            sex = "女";
        }
        tvSex.setText(sex);

        // The non-null parts are joined with no separator, so province P, city C and county D show
        // as "PCD". If all three are null the builder stays empty and the prompt 请选择 is shown.
        StringBuilder sb = new StringBuilder();
        if (user.getProvince() != null) {
            sb.append(user.getProvince());
        }
        if (user.getCity() != null) {
            sb.append(user.getCity());
        }
        if (user.getCounty() != null) {
            sb.append(user.getCounty());
        }
        String addr = "请选择";
        if (!TextUtils.isEmpty(sb.toString())) {
            addr = sb.toString();
        }
        tvAddress.setText(addr);
        // A null birth leaves the label's existing text unchanged.
        if (user.getBirth() != null) {
            tvBirth.setText(user.getBirth());
        }
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_gwz_user;
    }

    @Override
    public void clickOnNavLeft() {
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the return from ChangeNickActivity. A successful edit there triggers
        // a fresh server read.
        if (requestCode == 100 && Activity.RESULT_OK == resultCode) {
            getInfo();
        } else if (requestCode == code_album && resultCode == Activity.RESULT_OK) {
            //打开系统相册后要执行的逻辑(一般都是裁剪图片)
            if (data != null) {
                //如果用户选择了图片, 可以通过data获得,如果没有选择, 则data为null
                Uri uri = data.getData();
                if (uri != null) {
                    Log.d("dev", "开始裁剪");
                    // Storing the picked URI lets the null check in the crop branch pass when the
                    // crop result comes back.
                    uriTemp = uri;
                    DeviceTool.cutHeadImage(uri, this, code_cut);
                }
            }

        } else if (requestCode == code_capture && resultCode == Activity.RESULT_OK) {
            //打开相机后要执行的逻辑(一般都是裁剪图片)
            if (uriTemp != null) {
                // The camera wrote to the URI that handleSelectImage stored in uriTemp. That same
                // URI is handed to the crop step.
                DeviceTool.cutHeadImage(uriTemp, this, code_cut);
            }

        } else if (requestCode == code_cut && resultCode == Activity.RESULT_OK) {
            // uriTemp only gates this branch. The cropped image is read from the fixed path
            // LzApplication.path_image_head, not from the returned intent.
            if (uriTemp != null) {
                //裁剪后的图片路径
                Uri uri = Uri.parse("file:///" + LzApplication.path_image_head);
                uploadHeadImage(uri);
            }
        }
    }


    /**
     * Checks camera permission on API 23 and above. On the first request it records the attempt
     * and asks. Later, it asks again only while the system would still show a rationale; otherwise
     * it opens the app's settings page. The choice popup is then shown in every case.
     */
    void changeHeadImage() {
        //判断权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检查是否有该项权限，即用户是否同意授权，同意返回PackageManager.PACKAGE_GRANTED
            int check = checkSelfPermission(Manifest.permission.CAMERA);
            if (check != PackageManager.PERMISSION_GRANTED) {
                if (PermissionTool.isFirstRequest(Manifest.permission.CAMERA)) {
                    //记录已经申请过
                    PermissionTool.didRequest(Manifest.permission.CAMERA);
                    requestPermissions(PermissionTool.need_camera, code_permission_camera);
                } else {
                    //不是第一次了，且当时用户拒绝授权
                    //是否需要显示理由，用户勾选不再提醒是false 用户只是禁止则返回true
                    boolean showRelRequest = shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                    Log.d("GDMap", showRelRequest ? "禁止" : "禁止后不再弹出");
                    if (showRelRequest) {
                        //请求该权限
                        requestPermissions(PermissionTool.need_camera, code_permission_camera);
                    } else {//跳转到系统设置权限页面
                        Log.d("GDMap", "跳转到设置");
                        PermissionTool.openSetting(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, code_setting_camera, this);
                    }

                }
            }
        }
        if (selectImageView == null) {
            selectImageView = new SelectImageView(this, new SelectImageView.SelectPositionListener() {
                @Override
                public void selectAt(int position) {
                    handleSelectImage(position);
                }
            });
        }
        selectImageView.showPopupWindow();
    }

    /**
     * Position 1 creates a new jpg and opens the camera to write into it. Position 2 opens the
     * album, and any other position does nothing.
     */
    void handleSelectImage(int position) {
        if (position == 1) {
            File file = FileTool.createJpg();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uriTemp = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            } else {
                uriTemp = Uri.fromFile(file);
            }
            DeviceTool.openSysCamera(uriTemp, this, code_capture);
        } else if (position == 2) {
            DeviceTool.openSysAlbum(this, code_album);
        }
    }

    /**
     * Sends the file at the URI's path as the multipart part "file", along with bucket=img, to
     * /userInfo/upload. It returns without a request when the URI or its path is null.
     */
    void uploadHeadImage(Uri uri) {
        //上传头像
        if (uri == null || uri.getPath() == null) {
            return;
        }
        showLoading("上传中...");
        //上传图片
        Map<String, File> fileMap = new HashMap<>();
        File file = new File(uri.getPath());
        fileMap.put("file", file);

        Map<String, String> paramMap = new HashMap<>();
        //保存bucket字段的键值对
        paramMap.put("bucket", "img");

        OkHttpTool.startRequest(OkHttpTool.createMultipartRequest("/userInfo/upload", paramMap, fileMap), this, new OkHttpTool.Callback() {
            @Override
            public void onResult(String httpUrl, String result, OkHttpTool.ResultType type, String ext) {
                runOnUiThread(() -> {
                    hideLoading();
                    if (type == OkHttpTool.ResultType.success) {
                        final CommonResponse<JSONObject> commonResponse = JSONObject.parseObject(result,
                                new TypeReference<CommonResponse<JSONObject>>() {
                                });
                        // On code 100 the resPath field becomes the avatar URL. It is set on the
                        // cached user and the user is cached again. No saveOrUpdate call follows
                        // here.
                        if (commonResponse.getCode().intValue() == 100) {
                            //保存成功
                            JSONObject data = commonResponse.getData();
                            String url = data.getString("resPath");
                            User curUser = getCurUser();
                            curUser.setAvatarUrl(url);

                            LzApplication.getInstance().setCurUser(curUser);

                            //更新头像
                            Glide.with(activity).load(url).apply(RequestOptions.circleCropTransform()).into(imgHead);

                        } else {
                            ViewTool.toast(activity, commonResponse.getMsg());
                        }
                    } else {
                        ViewTool.toast(activity, result);
                    }
                });

            }
        });
    }

    void changeNick() {
        // The request code 100 is the one onActivityResult checks to reload the user.
        ClickTool.startActivity(this, ChangeNickActivity.class, 100);
    }

    void changeSex() {
        if (selectSexView == null) {
            selectSexView = new SelectSexView(this, new SelectSexView.SelectPositionListener() {
                @Override
                public void selectAt(int position) {
                    // The popup position becomes the gender string as-is. For example, position 2
                    // is sent as "2", which displayUserInfo shows as 女.
                    updateSex(position + "");
                }
            });
        }
        selectSexView.showPopupWindow();
    }
    /**
     * Posts only when the value differs from the cached gender. Unlike the address and birthday
     * updates, no loading view is shown.
     */
    void updateSex(String value){
        User user = getCurUser();
        if (!value.equals(user.getGender())) {
            // The whole user object is posted, not just the changed field. The cached user changes
            // only with the server's answer.
            JSONObject req = (JSONObject) JSON.toJSON(user);
            req.put("gender", value);
            OkHttpTool.jsonPost(req, "/userInfo/saveOrUpdate", this, new OkHttpTool.Callback() {
                @Override
                public void onResult(String httpUrl, String result, OkHttpTool.ResultType type, String ext) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (type == OkHttpTool.ResultType.success) {
                                final CommonResponse<User> commonResponse = JSONObject.parseObject(result,
                                        new TypeReference<CommonResponse<User>>() {
                                        });
                                if (commonResponse.getCode().intValue() == 100) {
                                    User serverUser = commonResponse.getData();
                                    serverUser.setSign(user.getSign());
                                    LzApplication.getInstance().setCurUser(serverUser);
                                    displayUserInfo();
                                } else {
                                    ViewTool.toast(activity, commonResponse.getMsg());
                                }
                            } else {
                                ViewTool.toast(activity, result);
                            }
                        }
                    });

                }
            });
        }
    }
    /**
     * Skips the request when all three names match the cached user. The arguments must be non-null
     * because equals is called on them; the picker always supplies its item texts.
     */
    void updateAddress(String province, String city, String county) {
        User user = getCurUser();
        if (province.equals(user.getProvince())
                && city.equals(user.getCity())
                && county.equals(user.getCounty())) {
            return;
        }
        JSONObject req = (JSONObject) JSON.toJSON(user);
        req.put("province", province);
        req.put("city", city);
        req.put("county", county);
        showLoading("正在提交...");
        OkHttpTool.jsonPost(req, "/userInfo/saveOrUpdate", this, new OkHttpTool.Callback() {
            @Override
            public void onResult(String httpUrl, String result, OkHttpTool.ResultType type, String ext) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (type == OkHttpTool.ResultType.success) {
                            final CommonResponse<User> commonResponse = JSONObject.parseObject(result,
                                    new TypeReference<CommonResponse<User>>() {
                                    });
                            if (commonResponse.getCode().intValue() == 100) {
                                User serverUser = commonResponse.getData();
                                serverUser.setSign(user.getSign());
                                LzApplication.getInstance().setCurUser(serverUser);
                                displayUserInfo();
                            } else {
                                ViewTool.toast(activity, commonResponse.getMsg());
                            }
                        } else {
                            ViewTool.toast(activity, result);
                        }
                    }
                });

            }
        });

    }

    /**
     * Set only by cityHandler on the main thread once parsing finishes. The address picker reads
     * it on the same thread.
     */
    private boolean hasLoadAddress = false;

    //<editor-fold desc="详细地址" default="collapsed">
    OptionsPickerView<CityAddress> pvOptions;
    /**
     * 省份
     */
    private List<CityAddress> options1Items = new ArrayList<>();
    /**
     * 城市
     */
    private List<List<CityAddress>> options2Items = new ArrayList<>();
    /**
     * 地区（区、县）
     */
    private List<List<List<CityAddress>>> options3Items = new ArrayList<>();

    /**
     * Refuses with a toast until the address data is loaded. The picker is built once, but its
     * three option lists are handed over on every show.
     */
    void showAddressPicker() {
        if (!hasLoadAddress) {
            ViewTool.toast(this, "请等待读取地址中");
            return;
        }
        if (pvOptions == null) {
            pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    //返回的分别是三个级别的选中位置
                    String tx = options1Items.get(options1).getPickerViewText();
                    String city = options2Items.get(options1).get(options2).getPickerViewText();
                    String county = options3Items.get(options1).get(options2).get(options3).getPickerViewText();

                    // When the second level reads 辖市区, the province name is stored as the city. So
                    // province P, 辖市区 and county D is saved as P, P, D.
                    if ("辖市区".equals(city)) {
                        city = tx;
                    }

                    updateAddress(tx, city, county);
                }
            })
                    .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                        @Override
                        public void onOptionsSelectChanged(int options1, int option2, int options3) {
                        }
                    })
                    .setSubmitText("确定")
                    .setCancelText("取消")
                    .setTitleText("城市选择")
                    .setCancelColor(getResources().getColor(R.color.black_6))
                    .build();

        }
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();

    }

    /**
     * Runs initAddressData off the main thread so reading and parsing the JSON file does not block
     * the UI.
     */
    class CityThread extends Thread {
        public CityThread() {
        }

        @Override
        public void run() {
            super.run();
            initAddressData();
        }
    }

    /**
     * Parses address.json into a province list whose children are cities, and whose cities'
     * children are counties. It then flattens this into the three nested lists the options picker
     * expects.
     */
    void initAddressData() {

        String str = FileTool.readJsonFile(this, "address.json");

        List<CityAddress> data = JSONArray.parseArray(str, CityAddress.class);
        // options1Items is replaced outright, while options2Items and options3Items are appended
        // to, so the parse must run only once per activity; onCreate is its only caller here.
        options1Items = data;

        for (int i = 0; i < data.size(); i++) {//遍历省份
            ArrayList<CityAddress> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<List<CityAddress>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）

            for (int c = 0; c < data.get(i).getChildren().size(); c++) {//遍历该省份的所有城市
                CityList.add(data.get(i).getChildren().get(c));
                List<CityAddress> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                City_AreaList.addAll(data.get(i).getChildren().get(c).getChildren());

                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }
            options2Items.add(CityList);
            options3Items.add(Province_AreaList);
        }
        // Hands completion to the main thread rather than setting the flag from this worker
        // thread.
        cityHandler.sendEmptyMessage(100);
    }

    /**
     * A Handler built without a Looper binds to the creating thread. Field initializers run during
     * construction on the main thread, so messages are handled there.
     */
    Handler cityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                hasLoadAddress = true;
            }
        }
    };
    //</editor-fold>

    //<editor-fold desc="日期相关" default="collapsed">
    private TimePickerView pvTime;

    /**
     * Builds the birthday picker once, ranging from 1 January 1900 to today, with wheels that wrap
     * around.
     */
    private void showTimePicker() {
        if (pvTime == null) {
            //获取系统当前时间
            Date date = new Date(System.currentTimeMillis());
            //获取系统年份
            int year = (int) Double.parseDouble(new SimpleDateFormat("yyyy ").format(date));
            int month = (int) Double.parseDouble(new SimpleDateFormat("MM ").format(date));
            int day = (int) Double.parseDouble(new SimpleDateFormat("dd ").format(date));
            //动态计算最大和最小日期值
            Calendar endDate = Calendar.getInstance();
            //最大日期
            endDate.set(year, month - 1, day);

            Calendar startDate = Calendar.getInstance();
            //最小日期
            startDate.set(1900, 0, 1);

            pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // The picked date is formatted by DateTool.date2YMD and submitted straight
                    // away.
                    String birth = DateTool.date2YMD(date);
                    updateBirth(birth);
                }
            })
                    .setCancelText("取消")
                    .setSubmitText("确定")
                    .setContentTextSize(18)
                    .setTitleSize(20)
                    .setTitleText("选择时间")
                    .setOutSideCancelable(true)
                    .isCyclic(true)
                    .setTitleColor(Color.BLACK)
                    .setSubmitColor(getResources().getColor(R.color.main))
                    .setCancelColor(getResources().getColor(R.color.black_6))
                    .setTitleBgColor(Color.LTGRAY)
                    .setBgColor(Color.WHITE)
                    .setRangDate(startDate, endDate)
                    .setLabel("年", "月", "日", null, null, null)
                    .isCenterLabel(false)
                    .isDialog(false)
                    .build();

        }
        pvTime.show();
    }

    /**
     * Posts the cached user with birth replaced. Unlike the gender and address updates, it sends
     * even when the value is unchanged.
     */
    void updateBirth(String birth) {
        User user = getCurUser();
        JSONObject req = (JSONObject) JSON.toJSON(user);
        req.put("birth", birth);
        showLoading("正在提交...");
        OkHttpTool.jsonPost(req, "/userInfo/saveOrUpdate", this, new OkHttpTool.Callback() {
            @Override
            public void onResult(String httpUrl, String result, OkHttpTool.ResultType type, String ext) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (type == OkHttpTool.ResultType.success) {
                            final CommonResponse<User> commonResponse = JSONObject.parseObject(result,
                                    new TypeReference<CommonResponse<User>>() {
                                    });
                            if (commonResponse.getCode().intValue() == 100) {
                                User serverUser = commonResponse.getData();
                                serverUser.setSign(user.getSign());
                                LzApplication.getInstance().setCurUser(serverUser);
                                displayUserInfo();
                            } else {
                                ViewTool.toast(activity, commonResponse.getMsg());
                            }
                        } else {
                            ViewTool.toast(activity, result);
                        }
                    }
                });

            }
        });
    }
    //</editor-fold>
}
