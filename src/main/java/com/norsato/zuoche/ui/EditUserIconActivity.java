/*
 * Lets a logged-in user pick an avatar from the gallery or the camera, crop it, preview it and
 * then submit it. Clicks start the gallery (request 0) or camera (request 1) activity.
 * onActivityResult checks that the returned image can be decoded and sends it to the cropper as
 * request 2. The cropped file at imagePath is loaded into both previews and kept in avatarBitmap,
 * which the commit button uploads through AvatarUploadTask. A user who is not a normal user is
 * sent to login as request 1000 first, and cancelling that login leaves the screen.
 */
package com.norsato.zuoche.ui;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.ui.app.AppUtils;
import com.norsato.zuoche.ui.base.BaseActivity;

import app.util.CommonUtils;

import java.io.File;

/**
 * 修改头像
 */
public class EditUserIconActivity extends BaseActivity implements View.OnClickListener{
    ImageButton headRightButton;
	/**
	 * One path is shared by the pick, capture and crop steps. The crop writes to this path, and
	 * request 2 reads it.
	 */
	String imagePath;
	private View fromPhotoView; //从相册获取
	private View fromCameraView; //拍照获取
	private ImageView previewBigImage; // 大预览图
	private ImageView previewSmallImage; // 小预览图
	private TextView bigTextView; // 大图预览区文字
	private TextView smallTextView; // 小图预览区文字
	Bitmap avatarBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user_icon_view);
		headRightButton= (ImageButton)findViewById(R.id.v_headRight);
		headerView= headRightButton;
		headRightButton.setImageDrawable(getResources().getDrawable(R.drawable.bg_btn_commit));
		setupHeader("编辑头像",true);
		headRightButton.setOnClickListener(this);

		bigTextView = (TextView) findViewById(R.id.tv_bigtext);
		smallTextView = (TextView) findViewById(R.id.tv_smalltext);
		fromPhotoView = findViewById(R.id.v_fromphoto);
		fromCameraView = findViewById(R.id.v_fromcamera);
		previewBigImage = (ImageView) findViewById(R.id.iv_previous_big);
		previewSmallImage = (ImageView) findViewById(R.id.iv_previous_small);
		fromPhotoView.setOnClickListener(this);
		fromCameraView.setOnClickListener(this);
		// 刚进来时，不显示预览，只显示提示，手动选择照片或拍照后再显示预览
		hideViews(smallTextView, bigTextView);

        if(!isNormalUser()){
            openLogin(1000);
        }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login result is handled before the generic cancel check, so a cancelled login closes
        // the screen. Any other login result just returns.
        if(requestCode==1000)
        {
            if(resultCode==0) onBackPressed();
            return;
        }
        // A result code of 0 is Activity.RESULT_CANCELED, so a cancelled pick, capture or crop
        // leaves the previews and avatarBitmap as they were.
        if (resultCode == 0) {
            return;
        }
        if (requestCode ==0) {
            Uri uri = data.getData();
            if (uri == null) {
                return;
            }
            // The content Uri is turned into a file path so the image can be decoded and cropped
            // from a file.
            imagePath = AppUtils.getPathFromUri(this, uri);
            float ww = 600F;
            float hh = 800F;
            // Decoding at a 600 by 800 target only checks that the file is a readable image. The
            // bitmap is recycled at once, and the cropper reads the file itself.
            Bitmap bitmap = CommonUtils.decodeSampledBitmap(imagePath, ww, hh);
            if (bitmap == null) {
                showToast("没找到图片");
                return;
            } else {
                bitmap.recycle();
            }
            // 裁剪图片意图
            Uri fromUri = Uri.fromFile(new File(imagePath));
            // The crop writes to a new file, so the picked original is kept and request 2 reads
            // the cropped image from imagePath.
            imagePath = AppUtils.createImagePath();
            // The crop result comes back as request 2.
            AppUtils.cropImage(fromUri, this, 2, 300, Uri.fromFile(new File(imagePath)));
        } else if (requestCode==1) {
            // The camera already wrote to the imagePath chosen in onClick, so that file is checked
            // the same way as a picked image.
            float ww = 600F, hh = 800F;
            Bitmap bitmap = CommonUtils.decodeSampledBitmap(imagePath, ww, hh);
            if (bitmap == null) {
                showToast("没找到图片");
                return;
            } else {
                bitmap.recycle();
            }
            // 裁剪图片
            Uri fromUri = Uri.fromFile(new File(imagePath));
            // Here the source and the crop output are the same file, so the crop replaces the
            // photo in place at imagePath.
            AppUtils.cropImage(fromUri, this, 2, 300, Uri.fromFile(new File(imagePath)));
        } else if (requestCode == 2) { // 加载显示图片
            // The cropped file at imagePath is loaded into avatarBitmap, which is what the commit
            // button checks and uploads.
            avatarBitmap = CommonUtils.getBitmap(imagePath);
            if (avatarBitmap != null) {
                BitmapDrawable d = new BitmapDrawable(avatarBitmap);
                previewBigImage.setImageDrawable(d);
                previewSmallImage.setImageDrawable(d);
                // The hint texts hidden in onCreate are shown only on the first successful crop.
                // Later crops find them visible and skip this.
                if (View.GONE == smallTextView.getVisibility()) {
                    showViews(smallTextView, bigTextView);
                }
            } else {
                showToast("图片信息丢失");
            }
        }
    }

    @Override
    public void onClick(View v) {
		if(headRightButton==v){
			// Without a cropped image there is nothing to upload.
			if (avatarBitmap==null) {
				showToast("请选择一个头像");
				return;
			}
			// The button is disabled before the task starts, so a second tap cannot launch another
			// upload.
			headRightButton.setEnabled(false);
			new AvatarUploadTask(this).execute();
		}else if(fromPhotoView==v){
            // A fresh path is created here, but a successful pick replaces it with the picked
            // file's path in onActivityResult.
            imagePath= AppUtils.createImagePath();
            try {
                Intent intent= new Intent();
                intent.setType("image/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent,0);
            }catch (ActivityNotFoundException e){
                showToast("找不到文件浏览器");
            }
		}else if(fromCameraView==v){
            // Without camera permission a retry is scheduled and nothing is launched, leaving
            // imagePath unchanged.
            if(!checkPermissions(new String[]{Manifest.permission.CAMERA})) {
                delayedPermissionRetry();
                return;
            }
            imagePath= AppUtils.createImagePath();
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its full-size photo to imagePath, which the request 1 branch
                // then reads.
                intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(imagePath)));
                startActivityForResult(intent,1);
            }catch (ActivityNotFoundException e){
                showToast("找不到相机程序");
            }
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // This only warns on resume; picking and uploading stay enabled without a network.
        if(!isNetworkAvailable(this)){
            Toast.makeText(this,"无网络连接",Toast.LENGTH_SHORT).show();
        }
    }
}
