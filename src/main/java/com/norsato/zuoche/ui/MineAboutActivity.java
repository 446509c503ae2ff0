/*
 * Builds the about screen: tints the header with the user's color, shows the app version and wires
 * four entries to onClick. The customer-service entry opens a list dialog whose rows come from
 * serviceAdapter. Taps on those rows come back through onItemClick, which dials the chosen number
 * and closes the dialog. serviceDialog holds that dialog between the two calls.
 */
package com.norsato.zuoche.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.myview.ListDialogBuilder;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于页面：官方网站、微信公众号、客服热线和评分入口。
 * 点击客服热线时显示对话框列出可拨打的号码。
 */
public class MineAboutActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ImageView appIcon;
    private View headView;
    private View netView;
    private View wxView;
    private View serviceMobileView;
    private ListView serviceListView;
    private TextView versionText;
    private MineAboutAdapter serviceAdapter;
    private Dialog serviceDialog;
    private String themeColor;
    private View commentView;// 给我们评分

    @Override
    public void onClick(View v) {
        if (v == netView) {
            // The website opens with a VIEW intent only when the network is available; otherwise a
            // toast is shown.
            if (!isNetworkAvailable(this)) {
                Toast.makeText(this, "无网络连接", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://www.busapp.example"));
                startActivity(intent);
            }
        } else if (v == wxView) {
            return;// 微信公众号条目不做处理

        } else if (v == serviceMobileView) {

            // A new dialog is built on each tap and replaces serviceDialog. This activity is set
            // as the item listener, so row taps reach onItemClick.
            ListDialogBuilder builder = new ListDialogBuilder(this);
            serviceDialog = builder.createDialog("客服热线", false, false);
            serviceListView = builder.getListView();
            serviceListView.setAdapter(serviceAdapter);
            serviceListView.setOnItemClickListener(this);

        } else if (v == commentView) {

            // Tries the store app's market URI first. If no activity handles it, this falls back
            // to the web store page, and if that also fails it shows a toast.
            try {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(marketIntent);
            } catch (ActivityNotFoundException e) {
                try {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
                            + getPackageName());
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(marketIntent);
                } catch (ActivityNotFoundException ee) {
                    Toast.makeText(this, "找不到可评分的电子市场应用",
                            Toast.LENGTH_LONG).show();
                }
            }
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mine_about_view);

        // systemManager is cast to CityVisibility to read the user color, which is then parsed for
        // the header background.
        themeColor = ((CityVisibility) systemManager).getUserColor();

        setupHeader("关于示例出行", true);

        appIcon = (ImageView) findViewById(R.id.mine_about_img);
        headView = findViewById(R.id.mine_about_head_view);
        netView = findViewById(R.id.mine_about_net);
        wxView = findViewById(R.id.mine_about_wx);
        serviceMobileView = findViewById(R.id.mine_about_service_mobile);
        commentView = findViewById(R.id.mine_about_comment);
        versionText = (TextView) findViewById(R.id.mine_about_tv);

        netView.setOnClickListener(this);
        wxView.setOnClickListener(this);
        serviceMobileView.setOnClickListener(this);
        commentView.setOnClickListener(this);

        headView.setBackgroundColor(Color.parseColor(themeColor));
        versionText.setText(appComponent.getVersion());
        appIcon.setBackgroundResource(R.drawable.app_icon);

        // The service list holds one number, so the dialog shows one row.
        List<String> serviceList = new ArrayList<String>();
        serviceList.add("4001234567");
        serviceAdapter = new MineAboutAdapter(this);
        serviceAdapter.setItems(serviceList);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Checking the adapter's identity limits handling to rows of the service list. The
        // position indexes the same list that was passed to setItems.
        if (parent.getAdapter() == serviceAdapter) {
            String number = serviceAdapter.items.get(position);
            AppUtils.callPhone(this, number);

            if (serviceDialog != null) {
                serviceDialog.dismiss();
                serviceDialog.cancel();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
