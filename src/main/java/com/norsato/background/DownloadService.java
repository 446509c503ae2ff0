/*
 * Downloads an APK over HTTP into memory, then writes it to external storage under a name built
 * from the URL's "version" query parameter. A bound client calls setListener and then
 * startDownload on the binder. startDownload resets state when the version changes, then reports a
 * file already on disk, writes a download already fully received, or starts a DownloadThread. The
 * thread streams the body into the shared buffer, posts progress, and at end of stream calls
 * finishDownload, which writes a .tmp file and renames it. Results go to DownloadHandler as
 * message codes 1 to 4, and status tracks the stage: 0 reset, -3 receiving, -4 received, -5
 * writing, -1 written.
 */
package com.norsato.background;

import app.cache.core.CodecUtil;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.norsato.mobile.remote.HttpClientFactory;
import com.norsato.ui.app.AppUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class DownloadService extends Service {

    private DownloadBinder binder = new DownloadBinder();

    /**
     * Set through the binder and cleared in onDestroy; the download thread posts progress messages
     * only while it is non-null.
     */
    DownloadListener listener;

    private String url;

    private String version;

    /**
     * Bytes received so far for the current version; replaced when the version changes, and set to
     * null once written or when the service is destroyed.
     */
    private ByteArrayOutputStream buffer;

    private DownloadThread downloadThread;

    /**
     * Content length from the first response for this version, kept across resumed requests; zero
     * or below means unknown, which turns off progress messages and the length check in
     * finishDownload.
     */
    private int totalBytes;

    private int downloadedBytes;

    private Handler handler = new DownloadHandler(this);

    /**
     * Volatile because the download thread writes it while startDownload and cancel read or reset
     * it.
     */
    private volatile int status;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public interface DownloadListener {

        void onNetworkError();

        void onWrited(String version);

        void onProgressChange(int progress);

        void onSDCardError();
    }

    public final class DownloadBinder extends Binder {

        private DownloadService service;

        public DownloadBinder() {
            super();
            service = DownloadService.this;
        }

        public final void setListener(DownloadListener listener) {
            service.listener = listener;
        }

        public final void startDownload(String downloadUrl) {
            service.url = downloadUrl;
            String downloadVersion = AppUtils.getQueryParameter(android.net.Uri.parse(downloadUrl),
                    "version");
            // A new version discards everything from the previous one; the same version keeps
            // downloadedBytes and buffer, so a later thread can resume with a Range header.
            if (!downloadVersion.equals(service.version)) {

                service.version = downloadVersion;
                service.status = 0;
                if (service.downloadThread != null) {
                    service.downloadThread.cancel();
                    service.downloadThread = null;
                }

                if (service.buffer != null) {
                    try {
                        service.buffer.close();
                    } catch (IOException e) {
                        CodecUtil.log.error(e.toString(), e);
                    }
                }
                service.downloadedBytes = 0;
                service.totalBytes = 0;
                service.buffer = new ByteArrayOutputStream();
            }
            // No storage posts code 2; an APK already on disk for this version is posted with its
            // path; a fully received but unwritten download (-4) is written now; otherwise a
            // thread starts unless one is receiving or still exists.
            if (!isStorageMounted()) {
                service.handler.sendEmptyMessage(2);
            } else if (new File(getApkPath(downloadVersion)).exists()) {
                Message msg = new Message();
                msg.what = 4;
                msg.obj = getApkPath(downloadVersion);
                service.handler.sendMessage(msg);
            } else if (-4 == service.status) {
                service.finishDownload();
            } else {
                if (service.status == -3
                        || service.downloadThread != null) {
                    return;
                }
                service.downloadThread = service.new DownloadThread();
                service.downloadThread.start();
            }
        }
    }

    final class DownloadThread extends Thread {
        private long lastNotifyTime = 0;
        private HttpGet request;
        private volatile boolean cancelled;

        /**
         * Aborting ends a blocked request, and the IOException that run then catches is only
         * logged, because cancelled is already true.
         */
        public final void cancel() {
            cancelled = true;
            if (request != null) {
                request.abort();
                request = null;
            }
            service.status = 0;
        }

        private DownloadService service;

        DownloadThread() {
            super();
            service = DownloadService.this;
        }

        @Override
        public final void run() {
            try {
                // Setting -3 first stops a repeated startDownload from starting a second thread.
                service.status = -3;
                HttpClient client = new HttpClientFactory(getApplicationContext())
                        .createClient(10000, 20000);
                HttpGet httpGet = new HttpGet(service.url);
                request = httpGet;
                // Resume asks only for the bytes after those already buffered; for example, 40960
                // buffered bytes send "bytes=40960-".
                if (service.downloadedBytes != 0) {
                    httpGet.setHeader("Range", "bytes="
                            + service.downloadedBytes + "-");
                }
                HttpResponse response = client.execute(httpGet);
                int code = response.getStatusLine().getStatusCode();
                if (code != 200 && code != 206) {
                    throw new IOException("HTTP status " + code);
                }
                // A 200 reply to a ranged request carries the whole body, so the partial buffer is
                // dropped rather than having its start appended twice.
                if (code == 200 && service.downloadedBytes != 0 && service.buffer != null) {
                    service.buffer.reset();
                    service.downloadedBytes = 0;
                }
                HttpEntity entity = response.getEntity();
                // Set only from the first response, because a 206 reply's length covers just the
                // remainder.
                if (service.totalBytes == 0) {
                    service.totalBytes = (int) entity.getContentLength();
                }
                InputStream inputStream = entity.getContent();
                byte[] data = new byte[1024];
                int read = -1;
                while (-1 != (read = inputStream.read(data))) {
                    // 缓冲区可能已被释放
                    if (service.buffer == null) {
                        break;
                    }
                    service.buffer.write(data, 0, read);
                    service.downloadedBytes += read;
                    if (service.listener != null) {
                        long now = SystemClock.elapsedRealtime();
                        // Progress is posted at most once a second, plus once when the count
                        // reaches the total; with an unknown length, nothing is posted.
                        if (service.totalBytes <= 0 || now - lastNotifyTime < 1000
                                && service.downloadedBytes != service.totalBytes) {
                            continue;
                        }
                        Message msg = new Message();
                        // Long arithmetic keeps downloadedBytes*100 from overflowing int above
                        // about 21 MB; for example, 512000 of 2048000 gives 25.
                        msg.arg1 = (int) ((long) service.downloadedBytes * 100
                                / service.totalBytes);
                        msg.what = 3;
                        service.handler.sendMessage(msg);
                        lastNotifyTime = now;
                    }
                }
                inputStream.close();
                // Also reached when the loop broke on a released buffer; finishDownload then sees
                // null and posts code 2.
                service.status = -4;
                service.finishDownload();
            } catch (IOException e) {
                // A failure after cancel is only logged. Any other failure resets state, aborts
                // the request and posts code 1, while downloadedBytes stays so the next
                // startDownload for this version resumes.
                if (!cancelled) {
                    service.status = 0;
                    cancel();
                    if (service.handler != null) {
                        service.handler.sendEmptyMessage(1);
                    }
                }
                CodecUtil.log.error(e.toString(), e);
            }
            // A newer thread may already have replaced this one, so the field is cleared only if
            // it still points here.
            if (service.downloadThread == this) {
                service.downloadThread = null;
            }
        }
    }

    private void finishDownload() {
        if (!isStorageMounted() || buffer == null) {
            handler.sendEmptyMessage(2);
            return;
        }
        try {
            status = -5;
            byte[] data = buffer.toByteArray();
            buffer.close();
            buffer = null;
            // On a length mismatch, clearing version makes the next startDownload treat the same
            // URL as new and restart from zero.
            if (totalBytes > 0 && data.length != totalBytes) {
                version = null;
                handler.sendEmptyMessage(1);
                return;
            }
            // Writing to a .tmp name and then renaming means the final path exists only once the
            // file is complete, and startDownload relies on that.
            File file = new File(getApkPath(version) + ".tmp");
            BufferedOutputStream out = new BufferedOutputStream(
                    new FileOutputStream(file));
            try {
                out.write(data);
                out.flush();
            } finally {
                out.close();
            }
            File apkFile = new File(file.getAbsolutePath().replace(".tmp", ""));
            if (file.renameTo(apkFile)) {
                status = -1;
                Message msg = new Message();
                msg.what = 4;
                msg.obj = apkFile.getAbsolutePath();
                handler.sendMessage(msg);
            } else {
                version = null;
                handler.sendEmptyMessage(2);
            }
        } catch (IOException e) {
            status = -4;
            handler.sendEmptyMessage(2);
            CodecUtil.log.error(e.toString(), e);
        }
    }

    private static boolean isStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    private static String getApkPath(String version) {
        // For example, version "3.2" gives zuoche3.2.apk in the external storage root.
        return Environment.getExternalStorageDirectory() + File.separator
                + "zuoche" + version + ".apk";
    }

    @Override
    public void onDestroy() {
        if (downloadThread != null) {
            downloadThread.cancel();
            downloadThread = null;
        }
        // Releasing the buffer also makes a read loop that is still running break at its null
        // check.
        if (buffer != null) {
            try {
                buffer.close();
            } catch (IOException e) {
                CodecUtil.log.error(e.toString(), e);
            } finally {
                buffer = null;
            }
        }
        listener = null;
        super.onDestroy();
    }

}
