/*
 * Shows the privacy policy text under a coloured header. The colour comes from the "usercolor"
 * intent extra, falling back to green when the extra is missing or empty. With "isFirstScreen"
 * set, the back button is hidden and an agree button is shown. Agreeing stores
 * "showprivacyagreement" = false and replaces this screen with MainActivity. Without the flag, the
 * page is read-only with a back button.
 */
package com.norsato.zuoche.ui;

import app.cache.core.CodecUtil;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;


import com.norsato.R;
import com.norsato.zuoche.ZuocheApplication;

public class AppPrivacyActivity extends FragmentActivity implements View.OnClickListener {
    private String title = "";
    private String color = "";
    private TextView privacyTextView;
    private View agreeButton;
    protected TextView titleView;
    protected View backButton;
    protected SharedPreferences preferences;
	private View headerView;

    /**
     * Must run after onCreate assigns color, since Color.parseColor throws on a string it cannot
     * parse.
     */
    protected void setupHeader(String title, boolean showBackLeft) {
        this.title = CodecUtil.toString(title);
        this.headerView = this.findViewById(R.id.tvHeaderview);
        this.headerView.setBackgroundColor(Color.parseColor(color));
        titleView = (TextView) findViewById(R.id.tvHeaderTitle);
        titleView.setText(this.title);
        backButton = this.findViewById(R.id.btnBackOff);
        backButton.setVisibility(showBackLeft ? View.VISIBLE : View.GONE);
        if (showBackLeft) {
            backButton.setOnClickListener(new BackClickListener(this));
        }
    }

    @Override
    public void onClick(View view) {
        if (view == agreeButton) {
            // Storing false makes IndexPageActivity and the intro's enter button go straight to
            // MainActivity from then on.
            preferences.edit().putBoolean("showprivacyagreement", false)
                    .commit();
            Intent intent = new Intent(this, MainActivity.class);
            this.startActivity(intent);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZuocheApplication application = (ZuocheApplication) this .getApplication();
        preferences = application.getPrefs();
        setContentView(R.layout.user_privacy_view);

        // This local shadows the field; the field receives the chosen value on the next line.
        String color = this.getIntent().getStringExtra("usercolor");
        this.color = CodecUtil.isNullOrEmpty(color) ? "#55c677"
                : color;
        boolean iFirstScreen = this.getIntent().getBooleanExtra("isFirstScreen", false);
        // The back button is shown only when this is not the first-run screen.
        setupHeader("隐私政策", !iFirstScreen);

        privacyTextView = (TextView) findViewById(R.id.user_privacy_tv);
        agreeButton = findViewById(R.id.user_privacy_bt);
        // Outside first-run mode the agree button is neither made visible nor wired, so tapping it
        // does nothing.
        if (iFirstScreen) {
            agreeButton.setVisibility(View.VISIBLE);
            agreeButton.setOnClickListener(this);
        }
        String privacy = getResources().getString(R.string.user_privacy);
        // Falls back to an error message if the string resource is empty.
        if (CodecUtil.isNullOrEmpty(privacy)) {
            privacy = "哎呀，好像出错啦..";
        }
        privacyTextView.setText(privacy);

    }
}
