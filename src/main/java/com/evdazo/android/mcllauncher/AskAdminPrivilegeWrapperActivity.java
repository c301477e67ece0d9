package com.evdazo.android.mcllauncher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.evdazo.android.common.util.AbstractAppManager;
import com.evdazo.android.common.util.admin.DeviceAdminUtil;

/**
 * Trampoline activity. It asks for device admin rights, then launches the MCL app intent passed in
 * the MCL_APP_INTENT bundle extra.
 */
public class AskAdminPrivilegeWrapperActivity extends Activity {
	
	public static final String MCL_APP_INTENT = "MCL_APP_INTENT";
	
	Intent mclAppIntent = null;
	
	public static final int ADMIN_REQUEST_CODE = 0x21;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent must carry a bundle under MCL_APP_INTENT. Without it, getParcelable
		// throws a NullPointerException.
		Bundle extras = getIntent().getBundleExtra(MCL_APP_INTENT);
		mclAppIntent = (Intent)extras.getParcelable(MCL_APP_INTENT);
		startActivityForResult(getIntentForAdminPriviligeRequest(this), ADMIN_REQUEST_CODE);
	}
	
	public static Intent getIntentForAdminPriviligeRequest(Context ctx){
		Intent  intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, AbstractAppManager.getManager().getDeviceAdminReceiver(ctx));
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getDeviceAdminExplanationText(ctx));
		return intent;
	}

	public static String getDeviceAdminExplanationText(Context context) {		
		return context.getString(R.string.add_admin_extra_app_text);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == ADMIN_REQUEST_CODE){
			
			// When admin rights are still missing and the admin role is mandatory, the activity
			// closes without starting the app.
			if(DeviceAdminUtil.needToAskAdminRights(this) && DeviceAdminUtil.isAdminRoleMandatory()){
				finish();
				return;
			}
			try {
				if(mclAppIntent!=null) {
					startActivity(mclAppIntent);
				}
			} catch(ActivityNotFoundException e) {
				Log.e("MclDroidJava", "Fail to start MCL APP. MCL Runtime is not installed");
				new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.mclruntime_required))
				.setPositiveButton("Close", null)
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
					
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						finish();
					}
				}).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
				return;
			}
			// Runs once the app has been started (or no intent was given); the runtime-required
			// dialog finishes the activity when it is dismissed.
			finish();
			return;
		}

		
		super.onActivityResult(requestCode, resultCode, data);
	}
}
