/*
 * Collects a feedback message, an optional contact email, an optional photo from the camera or
 * gallery, and the device location, then submits them together. On creation a LocationTask
 * registers with the location provider and polls in the background until a fix within 100 m
 * arrives or it is stopped, while its callback keeps the most accurate fix in the shared location
 * field. Photos return through onActivityResult, are decoded downsampled toward about 800 px on
 * the long side, and are held in the photo field. Submitting validates the inputs, stops location
 * polling and hands a five-element String array to FeedbackSubmitTask, which JPEG-compresses the
 * photo and sends a text header plus the image bytes through the user session.
 */
package com.norsato.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.geo.AccuratePoint;
import com.norsato.location.LocationCallback;
import com.norsato.location.LocationFix;
import com.norsato.location.LocationProvider;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.LoadingTask;
import com.norsato.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Camera output target; the request-1 branch of onActivityResult reads the image back from
     * here and deletes the file once decoding succeeds.
     */
    private static final String photoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zuoche_tmp.jpg";

    /**
     * Value of the "from" intent extra, sent as the first header line of the feedback text.
     */
    private String source;
    private EditText contentInput;
    private EditText emailInput;
    private ImageView photoView;
    private TextView stateText;
    /**
     * Last loaded image, already downsampled; while null, the submit task sends no image bytes.
     */
    private Bitmap photo;
    private LocationTask locationTask;
    /**
     * Best fix so far, written by the LocationTask callback and read both by its polling loop and
     * by the submit branch of onClick.
     */
    private LocationFix location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        initHeader("反馈", true);
        source = getIntent().getStringExtra("from");
        contentInput = (EditText) findViewById(R.id.tvContent);
        emailInput = (EditText) findViewById(R.id.txtEmail);
        // When the login name is already a valid email, the field is hidden, and the GONE check in
        // onClick then skips both email validations; the field's text is still what gets sent.
        if (AppUtils.isValidEmail(userSession.getUser().getLoginName())) {
            emailInput.setVisibility(View.GONE);
        }

        photoView = (ImageView) findViewById(R.id.ivPhoto);
        findViewById(R.id.btnAppear).setOnClickListener(this);
        findViewById(R.id.btnCamera).setOnClickListener(this);
        findViewById(R.id.btnGallery).setOnClickListener(this);
        stateText = (TextView) findViewById(R.id.tvState);

        // Starts locating right away so a fix may be ready by submit time; onDestroy stops it if
        // it is still running.
        locationTask = new LocationTask();
        locationTask.execute();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btnAppear == id) {
            String email = emailInput.getText().toString();
            // Both email checks apply only while the field is visible, and an empty field fails
            // here before the format check runs.
            if (View.GONE != emailInput.getVisibility() && TextUtils.isEmpty(email)) {
                Toast.makeText(this, "请输入您的常用邮箱", Toast.LENGTH_LONG).show();
                return;
            }
            if (View.GONE != emailInput.getVisibility() && !AppUtils.isValidEmail(email)) {
                Toast.makeText(this, "那个，邮箱的格式……", Toast.LENGTH_LONG).show();
                return;
            }
            String content = contentInput.getText().toString();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(this, "不用害羞，有什么反馈就直说吧", Toast.LENGTH_LONG).show();
                return;
            }
            // Last search terms joined with "-".
            String lastSearch = StringUtils.join(Arrays.asList(super.userSession.getLastSearch()), "-");
            // Polling stops before submitting; the location field keeps whatever fix has arrived,
            // which may be coarser than 100 m or null.
            if (null != locationTask) {
                locationTask.stop();
                locationTask = null;
            }
            String locString = null;
            if (null != location) {
                // Accuracy is truncated to an int for the point's string form; locString stays
                // null when there is no fix.
                AccuratePoint loc = new AccuratePoint(location.longitude, location.latitude, (int) location.accuracy);
                locString = loc.toString();
            }
            // Order matters: FeedbackSubmitTask reads these by index, 0 through 4, as source,
            // email, last search, location and content.
            new FeedbackSubmitTask().execute(new String[]{source, email, lastSearch, locString, content});
        } else if (R.id.btnCamera == id) {
            try {
                // Request code 1 selects the camera branch of onActivityResult; EXTRA_OUTPUT makes
                // the camera write the full image to photoPath instead of returning it in the
                // result intent.
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "找不到相机程序", Toast.LENGTH_LONG).show();
            }
        } else if (R.id.btnGallery == id) {
            try {
                // Request code 2 selects the gallery branch, which opens the returned content URI
                // through the content resolver.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, 2);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "找不到文件浏览器", Toast.LENGTH_LONG).show();
            }
        } else if (R.id.btnInsertLocation == id) {
            // Tapping the insert-location view only hides it; its listener is attached by
            // LocationTask after a successful fix.
            v.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sampling example: a 3264x2448 photo has width >= height and width > 800, so inSampleSize
        // = 3264 / 800 = 4, giving about 816x612; a 1000x900 image gets 1, meaning full size, and
        // images with both sides at most 800 keep the default.
        if (1 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                try {
                    File file = new File(photoPath);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first pass reads only the dimensions without allocating pixels; the
                    // stream is closed and a new one opened, because decodeStream consumes it.
                    options.inJustDecodeBounds = true;
                    InputStream boundsIn = new FileInputStream(file);
                    try {
                        BitmapFactory.decodeStream(boundsIn, null, options);
                    } finally {
                        closeQuietly(boundsIn);
                    }

                    int width = options.outWidth;
                    int height = options.outHeight;
                    if (width > 800 && width >= height) {
                        options.inSampleSize = width / 800;
                    } else if (height > 800 && height > width) {
                        options.inSampleSize = height / 800;
                    }
                    options.inJustDecodeBounds = false;
                    InputStream decodeIn = new FileInputStream(file);
                    try {
                        photo = BitmapFactory.decodeStream(decodeIn, null, options);
                    } finally {
                        closeQuietly(decodeIn);
                    }
                    photoView.setImageBitmap(photo);
                    // The temporary file is removed only after a successful decode; on an
                    // exception it stays on disk.
                    file.delete();
                } catch (Exception ex) {
                    logger.warn(ex.toString(), ex);
                    Toast.makeText(this, "加载图片失败", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (2 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                try {
                    // Gallery picks return the chosen image as a content URI in the result intent.
                    Uri originalUri = data.getData();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    InputStream boundsIn = getContentResolver().openInputStream(originalUri);
                    try {
                        BitmapFactory.decodeStream(boundsIn, null, options);
                    } finally {
                        closeQuietly(boundsIn);
                    }
                    int width = options.outWidth;
                    int height = options.outHeight;
                    if (width > 800 && width >= height) {
                        options.inSampleSize = width / 800;
                    } else if (height > 800 && height > width) {
                        options.inSampleSize = height / 800;
                    }
                    options.inJustDecodeBounds = false;
                    InputStream decodeIn = getContentResolver().openInputStream(originalUri);
                    try {
                        photo = BitmapFactory.decodeStream(decodeIn, null, options);
                    } finally {
                        closeQuietly(decodeIn);
                    }
                    photoView.setImageBitmap(photo);
                } catch (FileNotFoundException ex) {
                    Toast.makeText(this, "找不到图片", Toast.LENGTH_SHORT).show();
                } catch (OutOfMemoryError ex) {
                    Toast.makeText(this, "图片太大，内存不足", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the stop flag ends the background loop within about a second; onPostExecute then
        // skips UI updates for a destroyed activity but still unregisters the listener.
        if (null != locationTask) {
            locationTask.stop();
            locationTask = null;
        }
    }

    /**
     * Accepts null and swallows IOException from close, so the finally blocks around decoding
     * never replace a decode result or exception.
     */
    private static void closeQuietly(Closeable c) {
        if (null != c) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Bridges location callbacks to the UI: it registers as listener before running, sleeps in the
     * background until the shared fix is good enough or stop() is called, then updates the status
     * views and unregisters itself.
     */
    private final class LocationTask extends AsyncTask<Void, Void, Boolean> implements LocationCallback {

        private FeedbackActivity owner = FeedbackActivity.this;
        private LocationProvider locationService = getZuocheApplication().getLocationProvider();
        /**
         * Volatile because stop() runs on the UI thread while doInBackground reads the flag on a
         * worker thread.
         */
        private volatile boolean stopped;

        LocationTask() {
        }

        protected void onPreExecute() {
            // Registered before the background loop starts, so fixes arriving from the first poll
            // onward reach owner.location.
            locationService.addListener(this);
            owner.stateText.setText("正在定位");
            super.onPreExecute();
        }

        @Override
        public void onLocationChanged(LocationFix locFix) {
            // Keeps the fix with the smallest accuracy radius, and ties replace: holding 150 m, an
            // 80 m fix replaces it while a 200 m fix is ignored.
            if (null == owner.location || locFix.accuracy <= owner.location.accuracy) {
                owner.location = locFix;
            }
        }

        // Waits until a fix accurate to 100 m arrives or the task is stopped
        @Override
        protected Boolean doInBackground(Void... params) {
            while (!stopped) {
                LocationFix fix = owner.location;
                // The negated comparison accepts exactly 100; otherwise it checks again after a
                // one-second sleep.
                if (null != fix && !(fix.accuracy > 100)) {
                    return true;
                }
                SystemClock.sleep(1000);
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // After destruction the views are left alone, but the listener removal and field reset
            // below still run.
            if (!owner.isDestroyed()) {
                if (success) {
                    owner.stateText.setText("已插入位置");
                    findViewById(R.id.pbWait).setVisibility(View.GONE);
                    findViewById(R.id.ivLocationMark).setVisibility(View.VISIBLE);
                    findViewById(R.id.ivDelLocation).setVisibility(View.VISIBLE);
                    // The insert-location button becomes clickable only after a successful fix.
                    findViewById(R.id.btnInsertLocation).setOnClickListener(owner);
                } else {
                    owner.stateText.setText("已取消定位");
                    findViewById(R.id.pbWait).setVisibility(View.GONE);
                }
            }
            locationService.removeListener(this);
            // Clearing the field makes later stop calls from onClick or onDestroy no-ops.
            owner.locationTask = null;
        }

        final void stop() {
            stopped = true;
        }
    }

    private final class FeedbackSubmitTask extends LoadingTask<String, Void> {

        private FeedbackActivity owner = FeedbackActivity.this;
        /**
         * True when there was no photo or compression succeeded; onFail shows its image-size
         * message only when this is false, and stays silent on other failures.
         */
        private boolean imageReady = false;

        public FeedbackSubmitTask() {
            super(FeedbackActivity.this, "提交中...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            byte[] bytes = null;
            if (null != owner.photo) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // JPEG at quality 80; the resulting bytes are the upload payload.
                    owner.photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    bytes = out.toByteArray();
                    out.close();
                    imageReady = true;
                } catch (Exception ex) {
                    logger.warn(ex.toString(), ex);
                    imageReady = false;
                    // Returning early means nothing is sent when the image cannot be encoded.
                    return false;
                }
            } else {
                imageReady = true;
            }
            StringBuilder contents = new StringBuilder();
            String source = params[0];
            String contact = params[1];
            String lastsearch = params[2];
            String location = params[3];
            String content = params[4];
            // Header lines precede the free text, e.g. "from:x", "email:y", "lastsearch:a-b",
            // "location:...", then the content; StringBuilder writes a null value as the word
            // "null".
            contents.append("from:").append(source).append('\n');
            contents.append("email:").append(contact).append('\n');
            contents.append("lastsearch:").append(lastsearch).append('\n');
            contents.append("location:").append(location).append('\n');
            contents.append(content);
            // The boolean from sendFeedback becomes the task's result.
            return owner.userSession.sendFeedback(contents.toString(), bytes);
        }

        @Override
        protected void onFail() {
            if (!imageReady) {
                Toast.makeText(owner, "图片太大，无法上传", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onSuccess() {
            Toast.makeText(owner, "我们已收到您的反馈，感谢您对坐车网的一贯支持！", Toast.LENGTH_LONG).show();
            // Closes the feedback screen after a successful submission.
            owner.finish();
        }
    }
}
