/*
 * Supports the runtime-permission flow. It holds fixed groups of Android permissions and finds
 * which of a group are not yet granted, so only those are passed to requestPermissions. It records
 * in the "lz_permissions" preferences whether each permission was already asked for. It checks
 * whether the system location service is on, and opens system settings screens, including this
 * app's details page, where permissions can be granted by hand.
 */
package com.lz.common.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.melvelin.az.LzApplication;

import java.util.ArrayList;
import java.util.List;

public class PermissionTool {
	
	public static final String[] need_all = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_NETWORK_STATE
	};
	
	public static final String[] need_loc = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN
    };
	
	public static final String[] need_camera = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA
    };
    
    /**
     * Holds the same three permissions as need_loc but is not final, so the array reference can be
     * reassigned.
     */
    public static String[] need_ble = { 
    		Manifest.permission.ACCESS_FINE_LOCATION, 
    		Manifest.permission.BLUETOOTH, 
    		Manifest.permission.BLUETOOTH_ADMIN};
	
	//返回权限组中尚未授予的权限, 全部已授予时返回null
	public static String[] shiftNoGrantPermission(String[] permissions, Activity from) {
        // A null group also returns null, the same as when every permission is granted.
        if (permissions == null) return null;
        List<String> noGranteds = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // Activity.checkSelfPermission exists only from API 23.
            int granted = from.checkSelfPermission(permissions[i]);
            if (granted != PackageManager.PERMISSION_GRANTED) {
            	noGranteds.add(permissions[i]);
            }
        }
        if (noGranteds.size() == 0) {
            return null;
        }
        return noGranteds.toArray(new String[noGranteds.size()]);
    }
    
    /**
     * 如果权限需要动态申请，调用此方法
     *
     * @param permissions
     * @param requestCode
     * @param from
     */
    public static void requestPermissions(String[] permissions, int requestCode, Activity from) {
    	// The outcome is delivered to the activity's onRequestPermissionsResult with the same
    	// requestCode.
    	ActivityCompat.requestPermissions(from, permissions, requestCode);
    }
    
    /**
     * 判断定位服务是否开启
     *
     * @return true 表示开启
     */
    public static boolean isLocationEnabled() {
        int locationMode = 0;
        String locationProviders;

        // From KitKat on, the location mode setting decides the result, and a missing setting
        // counts as off. Below KitKat, any non-empty list of allowed providers counts as on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
            	locationMode = Settings.Secure.getInt(LzApplication.getInstance().getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
        	e.printStackTrace();
        	return false;
        }
            
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        
        } else {
        	locationProviders = Settings.Secure.getString(LzApplication.getInstance().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }
    
    /**
     * Returns true for any name never passed to didRequest, because true is the default for a
     * missing key.
     */
    public static boolean isFirstRequest(String permissionName) {
        SharedPreferences persissions = LzApplication.getInstance().getSharedPreferences("lz_permissions", Context.MODE_PRIVATE);
        return persissions.getBoolean(permissionName, true);
    }
    public static void didRequest(String permissionName) {
        SharedPreferences persissions = LzApplication.getInstance().getSharedPreferences("lz_permissions", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = persissions.edit();
        // false is stored under the permission name itself. apply() writes to disk asynchronously.
        editor.putBoolean(permissionName, false);
        editor.apply();
    }
    
    /**
     * For the app-details action, the data URI "package:" plus this app's package makes the screen
     * open for this app. If no activity can handle the intent, nothing happens. The result comes
     * back through onActivityResult with requestCode.
     */
    public static void openSetting(String action, int requestCode, Activity from) {
        Intent intent = new Intent(action);
        if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(action)) {
            intent.setData(Uri.fromParts("package", from.getPackageName(), null));
        }
        if (intent.resolveActivity(from.getPackageManager()) != null) {
        	from.startActivityForResult(intent, requestCode);
        }
    }
    /**
     * Same as the overload above, but started without waiting for a result.
     */
    public static void openSetting(String action, Activity from) {
        Intent intent = new Intent(action);
        if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(action)) {
            intent.setData(Uri.fromParts("package", from.getPackageName(), null));
        }
        if (intent.resolveActivity(from.getPackageManager()) != null) {
        	from.startActivity(intent);
        }
    }

    /**
     * Opens this app's details screen in system settings, where the user can grant permissions by
     * hand.
     */
    public static void openPersissionSettingInOS(int requestCode, Activity from) {
        openSetting(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, requestCode, from);
    }
    public static void openPersissionSettingInOS(Activity from) {
        openSetting(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, from);
    }
}
