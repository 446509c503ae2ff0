/*
 * Uploads the bitmap held by EditUserIconActivity as the current user's icon on a background
 * thread. On success it caches the bitmap under the user's key id, then closes the activity with
 * RESULT_OK; on failure or cancel it re-enables the header button. After the result is handled,
 * the temporary image file at imagePath is deleted.
 */
package com.norsato.zuoche.ui;

import android.app.Activity;
import android.content.Intent;

import com.norsato.ui.app.AppUtils;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.LoadingTask;
import com.norsato.zuoche.user.ZuocheUser;

import java.io.File;

class AvatarUploadTask extends LoadingTask{

	final EditUserIconActivity editUserIconActivity;
	
	public AvatarUploadTask(EditUserIconActivity activity) {
		super(activity, activity, "头像更新中", true);
		editUserIconActivity=activity;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		ZuocheUser user=((CityVisibility)editUserIconActivity.systemManager).getCurrentUser();
		boolean success=user.saveIcon(AppUtils.bitmapToBytes(editUserIconActivity.avatarBitmap));
		if(success){ 
			// The cache is written only after saveIcon reports success, so a failed upload leaves
			// the previously cached icon in place.
			editUserIconActivity.cacheBitmap(user.getKey().getId(), editUserIconActivity.avatarBitmap);
		}
		return success;
	}

	@Override
	protected void onSuccess() {
		editUserIconActivity.showToast("头像更新成功");
		Intent intent=new Intent(editUserIconActivity,UserEditActivity.class);
		// The intent carries no extras, so the caller learns only from RESULT_OK that the icon
		// changed.
		editUserIconActivity.setResult(Activity.RESULT_OK, intent);
		editUserIconActivity.finish();
		editUserIconActivity.exitAnimation();
	}

	@Override
	protected void onFailure() {
		// Re-enabling the header button lets the user submit the icon again after a failed upload.
		editUserIconActivity.headRightButton.setEnabled(true);
		editUserIconActivity.showToast("头像更新失败");
	}
	
	@Override
	public void onCancel() {
		super.onCancel();
		editUserIconActivity.headRightButton.setEnabled(true);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.handleResult((Boolean) result);
		try{
	    	// A null imagePath makes the File constructor throw NullPointerException, which the
	    	// empty catch absorbs; File.delete itself returns false rather than throwing when the
	    	// file is already gone.
	    	File fileRemove=new File(editUserIconActivity.imagePath);
	    	fileRemove.delete();
	    }catch (Exception e) {
	    }
	}
	
	@Override
	protected void handleResult(Boolean success) {
		super.handleResult(success);
		try{
	    	File fileRemove=new File(editUserIconActivity.imagePath);
	    	fileRemove.delete();
	    }catch (Exception e) {
	    }
	}
	
}
