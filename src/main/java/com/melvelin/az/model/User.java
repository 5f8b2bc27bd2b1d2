/*
 * User profile record made of account identifiers, contact and location strings, and local boolean
 * flags, which can persist itself as JSON. saveUser turns the whole object into JSON with fastjson
 * and writes it to the private SharedPreferences file "loginUsers" under the key "users". getUser
 * reads that same file and key and parses the text back, so the two methods must keep matching
 * names. Only one user is stored at a time, and each save replaces the previous one.
 */
package com.melvelin.az.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.melvelin.az.LzApplication;

import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
public class User {
    String id;
    String openId;
    String sessionKey;
    String nickName;
    String gender;
    String province;
    String country;
    String city;
    String county;
    String avatarUrl;
    String unionId;
    String phone;
    String wxNo;
    String sign;//个性签名
    private String birth;
    String remarks;
    Integer delFlag;
    String miniState;

    /**
     * These defaults apply to a newly constructed User. When getUser parses stored JSON, only the
     * keys present in that JSON overwrite them.
     */
    boolean firstUse = true;
    boolean firstBind = false;

    /**
     * All three flags start true until a setter or stored JSON changes them.
     */
    boolean set1 = true;
    boolean set2 = true;
    boolean set3 = true;

    public String getId() {
        return id;
    }

    public String getOpenId() {
        return openId;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getNickName() {
        return nickName;
    }

    public String getGender() {
        return gender;
    }

    public String getProvince() {
        return province;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

    public String getCounty() {
        return county;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getPhone() {
        return phone;
    }

    public String getWxNo() {
        return wxNo;
    }

    public String getSign() {
        return sign;
    }

    public String getBirth() {
        return birth;
    }

    public String getRemarks() {
        return remarks;
    }

    public Integer getDelFlag() {
        return delFlag;
    }

    public String getMiniState() {
        return miniState;
    }

    public boolean isFirstUse() {
        return firstUse;
    }

    public boolean isFirstBind() {
        return firstBind;
    }

    public boolean isSet1() {
        return set1;
    }

    public boolean isSet2() {
        return set2;
    }

    public boolean isSet3() {
        return set3;
    }

    //将user保存至本地
    public static void saveUser(User user) {
        // Every save writes to the same file and key, so the previous user's JSON is overwritten.
        SharedPreferences login = LzApplication.getInstance().getSharedPreferences("loginUsers", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = login.edit();
        // fastjson serializes through the getters, so the flags are written along with the profile
        // fields. By default it leaves out fields that are null.
        edit.putString("users", JSONObject.toJSONString(user));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getUser call right after this already sees the new value.
        edit.apply();
    }

    public static User getUser() {
        String user = LzApplication.getInstance().getSharedPreferences("loginUsers", Context.MODE_PRIVATE).getString("users", null);
        // Returns null when nothing has been saved yet, so callers must check the result before
        // using it.
        if (user == null) {
            return null;
        }
        // parseObject throws instead of returning null if the stored text is not valid JSON.
        return JSONObject.parseObject(user, User.class);
    }
}
