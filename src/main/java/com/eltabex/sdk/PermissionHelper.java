/*
 * Asks the user at runtime for the phone-state and storage permissions that are not yet granted,
 * through a singleton bound to one Activity.
 */
package com.eltabex.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class PermissionHelper {
	static final int DEFAULT_REQUEST_CODE = 1;
	private static PermissionHelper _instance = null;
	
	protected Activity mActivity = null;
	protected String[] permissions = new String[] {							// Android 6.0_23 权限集合
		android.Manifest.permission.READ_PHONE_STATE,
		android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
		android.Manifest.permission.READ_EXTERNAL_STORAGE
	};
	PermissionHelper(Activity activity) {
		mActivity = activity;
	}
	/**
	 * Collects only the missing permissions and requests them in one dialog with code 1; when all
	 * are already granted, no request is made.
	 */
	public void requestPermissions() {										// 请求相关权限
		ArrayList<String> needRequestPermissions = new ArrayList<String>();
		for(int i = 0; i < permissions.length; i++) {
			int permissionCheck = ContextCompat.checkSelfPermission(mActivity,
					permissions[i]);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
				needRequestPermissions.add(permissions[i]);
			}
			
		}
		if (needRequestPermissions.size() > 0) {
			ActivityCompat.requestPermissions(mActivity,needRequestPermissions.toArray(new String[0]), DEFAULT_REQUEST_CODE );
		}
	}
	
	/**
	 * The first activity passed is kept; later calls return the same instance and ignore their
	 * argument.
	 */
	public static PermissionHelper instance(Activity activity){
		if(_instance == null){
			_instance = new PermissionHelper(activity);
		}
		return _instance;
	}
}
