/*
 * Collects a feedback report and posts it as a multipart form: required text with a live
 * remaining-character count, an optional contact field, a category picked from a question sheet, a
 * fault device picked from a device sheet, and up to three album pictures. Submitting validates
 * the inputs, then starts one CompressTask per picture file. Each complete() callback removes its
 * task from taskHashMap and adds the compressed path to smallList, and the last one to finish
 * calls submit(). On a response with code 100 the screen closes two seconds later; any other
 * outcome toasts a message.
 */
package com.melvelin.az.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.hjq.toast.ToastUtils;
import com.lz.common.listener.SingleClickListener;
import com.lz.common.tools.CompressTask;
import com.lz.common.tools.DeviceTool;
import com.lz.common.tools.OkHttpTool;
import com.lz.common.tools.ViewTool;
import com.melvelin.az.PageActivity;
import com.melvelin.az.R;
import com.melvelin.az.adapter.GwzFaultImageAdapter;
import com.melvelin.az.model.CommonResponse;
import com.melvelin.az.model.FaultDevice;
import com.melvelin.az.views.GwzFaultDeviceSheet;
import com.melvelin.az.views.GwzQuestionSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class GwzFeedbackActivity extends PageActivity implements TextWatcher, CompressTask.CompleteListener {
    /**
     * Content type given to every uploaded picture part in submit().
     */
    private static final MediaType MEDIA_TYPE_IMG = MediaType.parse("image/*");
    EditText etPhone;
    EditText etContent;
    TextView tvTextCount;
    LinearLayout llCategory;
    EditText etCategory;
    RecyclerView recyclerViewPics;
    TextView tvSubmit;
    GwzFaultImageAdapter adapterPics;

    /**
     * Limit used only by getLeftStr to work out the remaining-character text.
     */
    int maxLength = 1000;
    /**
     * Picture paths, always followed by one trailing placeholder entry that acts as the add cell,
     * so the picture count is size() - 1.
     */
    List<String> listPics = new ArrayList<>();
    /**
     * Request code that onActivityResult matches to recognise the album result.
     */
    private final int code_sys_album = 123;
    TextView tvFaultDevice;
    GwzFaultDeviceSheet deviceSheet;
    FaultDevice lastDevice;
    GwzQuestionSheet questionSheet;
    /**
     * Stays -1 until the question sheet reports a non-negative id.
     */
    int questionId = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showNav(R.drawable.gwz_arrow_left_white, "返回", "意见反馈", null, 0);
    }

    @Override
    public int getContentLayout() {
        return R.layout.activity_gwz_feedback;
    }

    @Override
    public void findSubviews() {
        etPhone = findSub(R.id.et_phone);
        etContent = findSub(R.id.et_content);
        // The activity is its own TextWatcher, so afterTextChanged refreshes the counter on every
        // edit.
        etContent.addTextChangedListener(this);
        tvFaultDevice = findSub(R.id.tv_add_fault);
        tvFaultDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popDeviceSheet();
            }
        });
        ViewTool.addCornerOnView(15, 1, R.color.white, 0, tvFaultDevice);
        tvTextCount = findSub(R.id.tv_text_length);
        llCategory = findSub(R.id.ll_category);
        llCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popCategorySheet();
            }
        });
        etCategory = findSub(R.id.et_category);
        recyclerViewPics = findSub(R.id.recycler_pics);
        // The placeholder must be added before the adapter is built, because the click handler
        // treats the last index as the add button.
        listPics.add("添加");
        adapterPics = new GwzFaultImageAdapter(listPics, new GwzFaultImageAdapter.OptsListener() {
            @Override
            public void delete(int index) {
                listPics.remove(index);
                adapterPics.notifyDataSetChanged();
            }

            @Override
            public void click(int index) {
                // Only the trailing placeholder cell reacts. Four entries means three pictures
                // plus the placeholder, so a fourth picture is refused with a toast.
                if (index == listPics.size() - 1) {
                    if (listPics.size() >= 4) {
                        ToastUtils.show("最多三张图片哦");
                    } else {
                        //打开系统相册
                        DeviceTool.openSysAlbum(GwzFeedbackActivity.this, code_sys_album);
                    }
                }
            }
        });
        ViewTool.configRecyclerView(recyclerViewPics, adapterPics, 4);
        tvSubmit = findSub(R.id.tv_submit);
        tvSubmit.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                submitVerify();
            }
        });

        getLeftStr(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resolves the returned content Uri to a file path by reading the MediaStore DATA column
        // from the first row, closing the cursor even if reading fails.
        if (requestCode == code_sys_album) {
            if ((resultCode == RESULT_OK) && data != null) {
                Uri uri_albumData = data.getData();
                if (uri_albumData != null) {
                    String path = null;
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri_albumData, filePathColumns, null, null, null);
                    if (cursor != null) {
                        try {
                            if (cursor.moveToFirst()) {
                                int columnIndex = cursor.getColumnIndex(filePathColumns[0]);
                                path = cursor.getString(columnIndex);
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                    // Inserting at index 0 keeps the placeholder at the end, so the newest picture
                    // shows first. A picture the album names by no file path is not added.
                    if (path != null) {
                        listPics.add(0, path);
                        adapterPics.setList(listPics);
                    }
                }
            }
        }
    }

    /**
     * Shows the chosen device's name, or the prompt text while no device is chosen.
     */
    void changeSelectedDevice() {
        if (lastDevice != null) {
            tvFaultDevice.setText(lastDevice.getName());
        } else {
            tvFaultDevice.setText("+ 选择故障设备");
        }
    }

    /**
     * The sheet is built once on first use and reused, and its listener stores the chosen device
     * and refreshes the label.
     */
    void popDeviceSheet() {
        if (deviceSheet == null) {
            deviceSheet = new GwzFaultDeviceSheet(this, new GwzFaultDeviceSheet.SingleChooseListener() {
                @Override
                public void selected(FaultDevice device) {
                    lastDevice = device;
                    changeSelectedDevice();
                }
            });
        }
        deviceSheet.showPopupWindow();
    }

    void popCategorySheet() {
        if (questionSheet == null) {
            questionSheet = new GwzQuestionSheet(this, new GwzQuestionSheet.ChooseListener() {
                @Override
                public void selected(int questionId) {
                    // A negative id is ignored, so the previous choice and label stay as they are.
                    if (questionId >= 0) {
                        GwzFeedbackActivity.this.questionId = questionId;
                        changeSelectedQuestion();
                    }
                }
            });
        }
        questionSheet.showPopupWindow();
    }

    void changeSelectedQuestion() {
        String question = "";
        // Only ids 0 to 8 index the questions array; any other id leaves question empty, so the
        // category field is not touched.
        if (questionId >= 0 && questionId <= 8) {
            question = GwzQuestionSheet.questions[questionId];
        }
        if (!TextUtils.isEmpty(question)) {
            etCategory.setText(question);
        }
    }

    /**
     * Checks content, then category, then device, stopping at the first one missing with a toast.
     * It clears the state of any earlier attempt and starts one compression per existing picture
     * file, stopping before the placeholder.
     */
    void submitVerify() {
        if (etContent.getText() == null || etContent.getText().length() == 0) {
            ToastUtils.show("请输入内容哦");
            return;
        }
        if (etCategory.getText() == null || etCategory.getText().length() == 0) {
            ToastUtils.show("请选择问题分类哦");
            return;
        }
        if (lastDevice == null) {
            ToastUtils.show("请选择故障设备哦");
            return;
        }
        showLoading("正在提交，请稍后");
        smallList.clear();
        taskHashMap.clear();
        if (listPics.size() > 1) {
            for (int i = 0; i < listPics.size() - 1; i++) {
                String originalPath = listPics.get(i);
                File file = new File(originalPath);
                if (file.exists()) {
                    CompressTask task = new CompressTask(this, this);
                    taskHashMap.put(originalPath, task);
                    task.execute(file.getPath());
                }
            }
        }
        // no image to compress, so no complete() callback will trigger the submit
        if (taskHashMap.isEmpty()) {
            submit();
        }
    }

    /**
     * Relies on submitVerify having ensured lastDevice is set. Contact is added whenever the
     * field's text is non-null, even if it is empty, and only compressed files that still exist
     * are attached as "files" parts.
     */
    void submit() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (etPhone.getText() != null) {
            builder.addFormDataPart("contact", etPhone.getText().toString());
        }
        builder.addFormDataPart("content", etContent.getText().toString());
        builder.addFormDataPart("deviceId", String.valueOf(lastDevice.getId()));
        builder.addFormDataPart("troubleClass", etCategory.getText().toString());
        if (smallList.size() > 0) {
            for (int i = 0; i < smallList.size(); i++) {
                String path = smallList.get(i);
                File file = new File(path);
                if (file.exists()) {
                    builder.addFormDataPart("files", file.getName(), RequestBody.create(MEDIA_TYPE_IMG, file));
                }
            }
        }
        RequestBody body = builder.build();
        OkHttpTool.post("/feedBack/saveOrUpdate", body, this, new OkHttpTool.Callback() {
            @Override
            public void onResult(String host, String result, OkHttpTool.ResultType type, String info) {
                // The result is handled on the UI thread, where hideLoading and the toasts run.
                GwzFeedbackActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (type == OkHttpTool.ResultType.success) {
                            CommonResponse cr = JSONObject.parseObject(result, CommonResponse.class);
                            // Code 100 counts as success; any other code shows the server's
                            // message, and a failed request shows the raw result.
                            if (cr.getCode() == 100) {
                                ViewTool.toast(activity, "提交成功");
                                // Finishing 2000 ms later leaves the success toast on screen until
                                // the activity closes.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 2000);
                            } else {
                                ViewTool.toast(activity, cr.getMsg());
                            }
                        } else {
                            ViewTool.toast(activity, result);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d("lxf", "---onTextChanged---" + s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.d("lxf", "---afterTextChanged---" + s.toString());
        // Example: 990 characters typed gives a remaining count of 10; at exactly 1000 getLeftStr
        // also toasts, and above 1000 the count goes negative.
        tvTextCount.setText(getLeftStr(s.length()));
    }

    String getLeftStr(int inputNum) {
        if (inputNum == maxLength) {
            ViewTool.toast(this, "字数已满，无法继续输入");
        }
        return "还可以输入" + (maxLength - inputNum) + "字";
    }

    /**
     * Compressed output paths, in the order the tasks finish.
     */
    private List<String> smallList = new ArrayList();
    /**
     * Pending compressions keyed by original path; submit runs once this map is empty again.
     */
    HashMap<String, CompressTask> taskHashMap = new HashMap<>();

    @Override
    public void complete(String originalPath, String targetPath) {
        taskHashMap.remove(originalPath);
        smallList.add(targetPath);
        if (taskHashMap.isEmpty()) {
            submit();
        }
    }
}
