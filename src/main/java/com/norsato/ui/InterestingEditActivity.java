/*
 * Lets the user compose a post of up to 140 characters, optionally with a camera or gallery photo,
 * and publish it through SnsService. onClick launches the camera (request 1) or the gallery
 * (request 2). Their results come back through onActivityResult as a downscaled bitmap shown in
 * userPhotoView. The publish button hands the trimmed text to PublishTask, which reads the shown
 * image back from the view, compresses it and sends it with the text and the reference extra, then
 * finishes with RESULT_OK.
 */
package com.norsato.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.sns.SnsService;
import com.norsato.ui.app.LoadingTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** 编辑新鲜事 */
public class InterestingEditActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

	/**
	 * Preview bounds, width then height, used by onActivityResult to pick an inSampleSize so large
	 * photos are decoded at reduced size.
	 */
	private static final int[] maxImageSize = new int[] { 180, 150 };
	// 默认相机拍照文件路径
	private static final String cameraPhotoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/transit_tmp.jpg";

	private SnsService snsService;
	private String reference;

	private ImageView userPhotoView;
	private TextView tipsView;
	private EditText contentEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.interesting_edit);
		this.initHeader("发布新发现", true);
		this.snsService = (SnsService) this.getDataSource().getService(SnsService.class);
		// Passed unchanged as the first argument of addInteresting; null when the launching intent
		// has no "reference" extra.
		this.reference = this.getIntent().getStringExtra("reference");
		this.tipsView = (TextView) this.findViewById(R.id.tvTips);
		this.tipsView.setText(String.valueOf(140) + "/" + 140);
		this.contentEdit = (EditText) this.findViewById(R.id.txtContent);
		// Capping input at 140 characters keeps the remaining count shown by onTextChanged from
		// going below zero.
		this.contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
		this.contentEdit.addTextChangedListener(this);
		this.userPhotoView = (ImageView) this.findViewById(R.id.ivUserPhoto);
		this.findViewById(R.id.btnCamera).setOnClickListener(this);
		this.findViewById(R.id.btnGallery).setOnClickListener(this);
		this.findViewById(R.id.btnAppear).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCamera:// 摄像头
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its result to this fixed file, which onActivityResult reads
				// back and deletes once the image is shown.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPhotoPath)));
				this.startActivityForResult(intent, 1);
			} catch (android.content.ActivityNotFoundException ex) {
				Toast.makeText(this, "找不到相机程序", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnGallery:// 图库
			try {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				this.startActivityForResult(intent, 2);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "找不到文件浏览器", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnAppear:
			// Trimmed so a post made only of whitespace is rejected.
			String content = this.contentEdit.getText().toString().trim();
			if (content.length() == 0) {
				Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			} else {
				new PublishTask().execute(content);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (1 == requestCode) {
			if (RESULT_OK == resultCode) {
				try {
					File cameraPhotoFile = new File(cameraPhotoPath);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The first pass reads only the dimensions without allocating pixels; it
					// consumes the stream, so a fresh one is opened for the real decode.
					opts.inJustDecodeBounds = true;
					InputStream in = new FileInputStream(cameraPhotoFile);
					try {
						BitmapFactory.decodeStream(in, null, opts);
					} finally {
						closeQuietly(in);
					}
					int outWidth = opts.outWidth;
					int outHeight = opts.outHeight;
					// Scales by the longer side: a 1000x800 photo gets 1000/180 = 5, a 600x900 one
					// gets 900/150 = 6, and an image within both bounds keeps the default of no
					// subsampling.
					if (outWidth > maxImageSize[0] && outWidth >= outHeight) {
						opts.inSampleSize = outWidth / maxImageSize[0];
					} else if (outHeight > maxImageSize[1] && outHeight > outWidth) {
						opts.inSampleSize = outHeight / maxImageSize[1];
					}
					opts.inJustDecodeBounds = false;
					in = new FileInputStream(cameraPhotoFile);
					Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(in, null, opts);
					} finally {
						closeQuietly(in);
					}
					this.userPhotoView.setImageBitmap(bitmap);
					cameraPhotoFile.delete();
				} catch (Exception ex) {
					Toast.makeText(this, "加载图片失败", Toast.LENGTH_SHORT).show();
				}
			}
		} else if (2 == requestCode) {
			if (RESULT_OK == resultCode) {
				try {
					Uri uri = data.getData();
					Bitmap bitmap;
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					InputStream in = this.getContentResolver().openInputStream(uri);
					try {
						BitmapFactory.decodeStream(in, null, opts);
					} finally {
						closeQuietly(in);
					}
					int outWidth = opts.outWidth;
					int outHeight = opts.outHeight;
					if (outWidth > maxImageSize[0] && outWidth >= outHeight) {
						opts.inSampleSize = outWidth / maxImageSize[0];
					} else if (outHeight > maxImageSize[1] && outHeight > outWidth) {
						opts.inSampleSize = outHeight / maxImageSize[1];
					}
					opts.inJustDecodeBounds = false;
					in = this.getContentResolver().openInputStream(uri);
					try {
						bitmap = BitmapFactory.decodeStream(in, null, opts);
					} finally {
						closeQuietly(in);
					}
					this.userPhotoView.setImageBitmap(bitmap);
				} catch (FileNotFoundException e) {
					Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show();
				} catch (OutOfMemoryError e) {
					Toast.makeText(this, "图片太大，内存不足", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Closes a stream from a finally block, ignoring null and swallowing IOException so a close
	 * failure cannot replace the decode's own outcome.
	 */
	private static void closeQuietly(InputStream in) {
		if (in == null) {
			return;
		}
		try {
			in.close();
		} catch (IOException e) {
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int paramInt1, int paramInt2, int paramInt3) {
	}

	@Override
	public void afterTextChanged(Editable paramEditable) {
	}

	@Override
	public void onTextChanged(CharSequence s, int paramInt1, int paramInt2, int paramInt3) {
		// Shows the characters left, e.g. 30 typed gives "110/140".
		this.tipsView.setText(String.valueOf(140 - s.length()) + "/" + 140);
	}

	final class PublishTask extends LoadingTask<String, Object> {
		private InterestingEditActivity owner;

		public PublishTask() {
			super(InterestingEditActivity.this, "发布中...");
			owner = InterestingEditActivity.this;
		}

		@Override
		protected final Boolean doInBackground(String... params) {
			String ref = owner.reference;
			String content = params[0];
			byte[] photo = null;
			try {
				// The photo is taken from whatever the image view currently draws, not from the
				// decoded bitmap; if no cache bitmap is produced, photo stays null and the text is
				// published alone.
				owner.userPhotoView.buildDrawingCache();
				Bitmap bitmap = owner.userPhotoView.getDrawingCache();
				if (bitmap != null) {
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					// JPEG at quality 90 shrinks the upload; recycle frees the cache bitmap once
					// its bytes are copied.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, buffer);
					photo = buffer.toByteArray();
					buffer.close();
					bitmap.recycle();
				}
			} catch (Exception ex) {
				logger.warn(ex.toString(), ex);
				// An empty progress call moves the failure toast onto the UI thread through
				// onProgressUpdate before the task reports failure.
				this.publishProgress();
				return false;
			}
			return owner.snsService.addInteresting(ref, content, photo);
		}

		@Override
		protected final void onProgressUpdate(Object... values) {
			Toast.makeText(this.owner, "内存不够，无法上传图片", Toast.LENGTH_SHORT).show();
			super.onProgressUpdate(values);
		}

		@Override
		public final void onSuccess() {
			// RESULT_OK tells the launching screen the post went through.
			owner.setResult(RESULT_OK);
			owner.finish();
		}
	}
}
