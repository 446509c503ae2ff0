/*
 * Settings screen that routes clicks on its rows to one onClick handler, which covers update
 * check, about, theme, privacy, the notification toggle and cache cleanup. onCreate binds the
 * views, applies the theme color and shows a placeholder cache label. It then starts a background
 * thread for the size calculation. clearWebCache removes the WebView databases and cache folders,
 * then saves the cleanup time in the system config. onResume applies the header and theme color
 * again whenever the screen comes back.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.norsato.R;
import com.norsato.ui.app.AppUtils;
import com.norsato.zuoche.ui.base.BaseActivity;

import java.io.File;
import java.util.Date;

import app.cache.core.CodecUtil;

public class MineSettingActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {
    private View updateView;
    private View aboutView;
    private View themeView;
    TextView cleanupText;
    private View cleanupView;
    private View privacyView;
    private TextView feedbackInfoView;
    private ToggleButton noticeToggle;

    Handler handler = new MineSettingHandler(this);

    /**
     * Each step runs on its own: a failure deleting the databases is only logged, and each folder
     * is removed only if it exists. The time is saved whether or not every File.delete succeeded,
     * since their results are not checked.
     */
    final void clearWebCache() {
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }


        File appCacheDir = new File(getFilesDir().getAbsolutePath() + "/webcache");

        File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");

        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }

        appComponent.saveSysConfig("webview_delete_time", CodecUtil.formatIsoBasic(new Date()));

    }

    /**
     * Deletes depth-first. A directory's children are removed before the directory itself, because
     * File.delete fails on a non-empty directory; the last delete then removes the emptied folder.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields; a click on any other view does
        // nothing.
        if (v == updateView) {
            loadInBackground(false);
        } else if (v == aboutView) {
            startActivity(new Intent(this, MineAboutActivity.class));
        } else if (v == themeView) {
            startActivity(new Intent(this, ThemeSelectActivity.class));
        } else if (v == noticeToggle) {
            // A ToggleButton flips its checked state before the click listener runs, so isChecked
            // already holds the new choice.
            boolean isChange = noticeToggle.isChecked();// 是否通知
            AppUtils.setNotificationEnabled(this, isChange);
        } else if (v == cleanupView) {
            new CacheClearTask(this, this).execute(new String[0]);
        } else if (v == privacyView) {
            startActivity(new Intent(this, UserPrivacyActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mine_setting_view);
        setupHeader("设置", true);

        noticeToggle = (ToggleButton) findViewById(R.id.tb_notice);
        updateView = findViewById(R.id.mine_setting_update);
        aboutView = findViewById(R.id.mine_setting_about);
        themeView = findViewById(R.id.mine_setting_changecolor);
        feedbackInfoView = (TextView) findViewById(R.id.mine_feedback_info);
        cleanupView = findViewById(R.id.mine_setting_cleanup);
        cleanupText = (TextView) findViewById(R.id.mine_setting_cleanup_tv);
        privacyView = findViewById(R.id.mine_setting_privacy);

        updateView.setOnClickListener(this);// 版本更新
        aboutView.setOnClickListener(this);
        themeView.setOnClickListener(this);
        noticeToggle.setOnClickListener(this);
        cleanupView.setOnClickListener(this);
        privacyView.setOnClickListener(this);

        // The theme color is applied here and again in onResume.
        final String themeColor = super.themeColor;
        super.setBackgroundColors(themeColor, noticeToggle);
        feedbackInfoView.setOnLongClickListener(this);

        cleanupText.setText("清除缓存（占用空间计算中…）");

        // Runs off the UI thread, so building the screen is not held up while the size is worked
        // out.
        new Thread(new CacheClearRunnable(this)).start();// 计算缓存大小

        boolean isSetting = AppUtils.isNotificationEnabled(this);// 查看通知是否开启

        // setChecked does not trigger the click listener, so showing the stored state does not
        // write it back.
        noticeToggle.setChecked(isSetting);
    }

    @Override
    public boolean onLongClick(View v) {
        if (v == feedbackInfoView) {
            ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Uses the older android.text.ClipboardManager API, which only takes plain text.
            clip.setText("100200300");
            showToast("已复制到剪贴板");
        }
        // Returns true for any view, so every long press routed here is consumed.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because themeColor is read again on each resume, a changed theme shows without
        // recreating the screen.
        super.setupHeader("设置", true);
        // 需要刷新的
        final String themeColor = super.themeColor;
        super.setBackgroundColors(themeColor, noticeToggle);
    }

}
