/*
 * Collects feedback text and a contact email, lets the user attach a picture from the gallery or
 * camera, and submits the report. onCreate binds the inputs, reuses the header's right view as the
 * submit button, and reads the optional "message" extra. onActivityResult decodes the chosen or
 * captured image into the shared bitmap field and shows it as the preview. onClick either
 * validates the inputs, builds a multi-line report and runs FeedbackSubmitTask, or opens a
 * PhotoChooserDialog that hands off to PhotoSourceListener.
 */
package com.norsato.zuoche.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.ClearEditText;
import com.norsato.ui.myview.PhotoChooserDialog;
import com.norsato.zuoche.message.MessageMarker;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.cache.core.CodecUtil;
import app.util.CommonUtils;
import app.common.text.util.CacheKeyUtils;

/**
 * 用户反馈
 *
 */
public class UserFeedBackActivity extends BaseActivity implements View.OnClickListener {
	private ClearEditText  contentEdit;
	private ClearEditText mobileEdit ;
	private TextView submitButton;
	private View addImageLayout;
	private ImageView addImageView;
	private String fromMessage;
    MessageMarker messageService;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_user_feedback_view);
		setupHeader("用户反馈", true);
		// The header's right-hand view is relabeled and used as the submit button.
		submitButton = (TextView) findViewById(R.id.v_headRight);
		submitButton.setText("提交");

		contentEdit = (ClearEditText) findViewById(R.id.user_feedback_content);
		mobileEdit = (ClearEditText) findViewById(R.id.user_feedback_mobile);
		addImageLayout = findViewById(R.id.user_feedback_view_img);
		addImageView = (ImageView) findViewById(R.id.user_feedback_addimg);
		addImageLayout.setOnClickListener(this);

		submitButton.setOnClickListener(this);

		contentEdit.setClearEnabled(false);
		mobileEdit.setClearEnabled(false);
		
		// This can be null. The report then has an empty "from:" field.
		fromMessage = getIntent().getStringExtra("message");
        messageService = (MessageMarker) appComponent.getService(MessageMarker.class);


		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is only a warning: the user can still fill in the form and press submit while
		// offline.
		if(!isNetworkAvailable(this)) {
			 Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * bitmap holds the last decoded picture. All three image branches of onActivityResult share
	 * it, and request 2 only shows it again.
	 */
	Bitmap  bitmap;
	// 拍照图片的保存路径
	String imagePath;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1000 with resultCode 0 (RESULT_CANCELED) closes this screen through
		// onBackPressed.
		if (requestCode == 1000
				&& resultCode == 0) {

			onBackPressed();
		} else if (requestCode == 0
				&& resultCode == RESULT_OK) {// 相冊

			if (data == null) {
				return;
			}

			Uri uri = data.getData();
			if (uri != null) {
				// The content Uri is turned into a file path, then decoded with the 200 and 400
				// bounds passed to decodeSampledBitmap. A null result shows a toast and keeps the
				// old preview.
				String pathString = AppUtils.getPathFromUri(this, uri);
				Bitmap bitmap = CommonUtils.decodeSampledBitmap(pathString, 200.0f, 400.0f);
				if (bitmap == null) {
					showToast("找不到图片");
					return;
				}
				
				this.bitmap = bitmap;
				
				if (this.bitmap != null) {
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					addImageView.setImageDrawable(bd);
				} else {
					showToast("图片信息丢失");
				}
			}

		} else if (requestCode == 11) {// 拍照
			try {
				Bitmap bitmap = CommonUtils.decodeSampledBitmap(imagePath, 200.0f, 400.0f);
				if (bitmap == null) {
					showToast("找不到图片");
					return;
				}

				this.bitmap = bitmap;

				String path = imagePath;

				
				if (this.bitmap != null) {
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					addImageView.setImageDrawable(bd);
				} else {
					showToast("图片信息丢失");
				}

			} catch (Exception e) {
				showToast("找不到图片");
			}

		}else if(requestCode == 2){

			// Request 2 decodes nothing; it only shows the picture already stored in bitmap.
			if (this.bitmap != null) {
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				addImageView.setImageDrawable(bd);
			} else {
				showToast("图片信息丢失");
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == submitButton) {
			String content = AppUtils
					.toText(contentEdit.getEditableText());
			String mobile = AppUtils.toText(mobileEdit
					.getEditableText());
			// Checks run in order: empty content shakes the content field first, and the contact
			// field is checked only after that.
			if (CodecUtil.isNullOrEmpty(content)) {
				contentEdit.shake();
				return;
			}

			if (CodecUtil.isNullOrEmpty(mobile)) {
				mobileEdit.shake();
				return;
			} else {
				
				// The contact value must pass isValidEmail; if not, the field shakes with a hint
				// about the email format.
				if(!AppUtils.isValidEmail(mobile)){
					mobileEdit.shakeWithMessage("请检查邮箱格式");
					return;
				}
			}
			
			// For example, with no "message" extra, contact <email>, last city "Hangzhou" and
			// content "slow", the report is
			// "from:\ncontectway:<email>\nlastsearch:Hangzhou\nFeedbackContent:slow".
			StringBuilder sb = CacheKeyUtils.builder("from:");
			if(!CodecUtil.isNullOrEmpty(fromMessage)){
				sb.append(fromMessage);
			}
			sb.append("\n")
			.append("contectway:").append(mobile).append("\n")
			.append("lastsearch:");
			if(!CodecUtil.isNullOrEmpty(((CityVisibility)systemManager).getLastLocationCity())){
				
				sb.append(((CityVisibility)systemManager).getLastLocationCity());
			}
			sb.append("\n")
			.append("FeedbackContent:").append(content);
			FeedbackSubmitTask task = new FeedbackSubmitTask(this, this );
			// The task gets two strings: the full report and the last location city again, which
			// may be null.
			task.execute(new String[]{sb.toString(),((CityVisibility)systemManager).getLastLocationCity()});
		} else if (v == addImageLayout) {
			
			// The chooser lists the gallery first and the camera second. PhotoSourceListener is
			// given both this activity and the dialog.
			List<String> list = new ArrayList<String>();
			list.add("相册选取");
			list.add("拍照选取");
			PhotoChooserDialog alert = new PhotoChooserDialog(this, list);
			alert.setTitle("请选择方式");
			alert.setCancelable(true);
			alert.setCanceledOnTouchOutside(true);
			alert.setListener(new PhotoSourceListener(this, alert));


		} 
	}
}
