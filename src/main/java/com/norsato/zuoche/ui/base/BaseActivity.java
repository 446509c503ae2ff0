/*
 * Base screen for the app's activities. onCreate takes shared services from the application's data
 * store, starts the runtime-permission request, and, depending on the concrete screen type,
 * schedules one-second delayed dialog tasks when location or camera permissions are missing. Each
 * onResume re-reads the user color and registers two broadcast receivers; onPause drops the awoke
 * receiver and onDestroy drops the other, and both close open dialogs. The update flow runs from
 * showUpdateDialog, which reads update parameters from a URL's query string, through downloadApk's
 * progress dialog, to checkUpdate, which installs the APK and is retried from onActivityResult.
 * Navigation and header helpers add slide animations and the user's color.
 */
package com.norsato.zuoche.ui.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.cache.core.CodecUtil;
import com.umeng.analytics.MobclickAgent;
import app.common.text.util.CacheKeyUtils;
import common.logging.Logger;
import com.norsato.R;
import com.norsato.service.LocationService;
import com.norsato.ui.app.AppUtils;
import com.norsato.ui.app.BitmapCache;
import com.norsato.ui.myview.AlertDialogHelper;
import com.norsato.updateapk.ApkUpdater;
import com.norsato.updateapk.DownloadCallback;
import com.norsato.zuoche.AppDataManager;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.fqa.FqaMarker;
import com.norsato.zuoche.message.MessageMarker;
import com.norsato.zuoche.permission.PermissionProvider;
import com.norsato.zuoche.permission.PermissionRequester;
import com.norsato.zuoche.system.SystemProvider;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.Awoke;
import com.norsato.zuoche.traffic.Plannable;
import com.norsato.zuoche.ui.AwokeActivity;
import com.norsato.zuoche.ui.CitySelectActivity;
import com.norsato.zuoche.ui.EditUserIconActivity;
import com.norsato.zuoche.ui.LoginActivity;
import com.norsato.zuoche.ui.MainActivity;
import com.norsato.zuoche.ui.PlanDetailWalkMapActivity;
import com.norsato.zuoche.ui.PlanListActivity;
import com.norsato.zuoche.ui.PoiSelectActivity;
import com.norsato.zuoche.ui.PoiSelectMapActivity;
import com.norsato.zuoche.ui.SearchActivity;
import com.norsato.zuoche.ui.SearchCourseActivity;
import com.norsato.zuoche.ui.SearchStationActivity;
import com.norsato.zuoche.ui.StationChooseActivity;
import com.norsato.zuoche.ui.StationNearActivity;
import com.norsato.zuoche.ui.StationNearMapActivity;
import com.norsato.zuoche.ui.UserFeedBackActivity;
import com.norsato.zuoche.user.UserService;
import com.norsato.zuoche.user.ZuocheUser;

@SuppressLint("WorldReadableFiles")
public class BaseActivity extends FragmentActivity {
    public static int UPDATE_REQUEST_CODE = 1000; // the code DownloadListener asks for install permission with (FragmentActivity takes 16 bits)
    public Logger config = ZuocheApplication.LOG;
    public ZuocheApplication app;
    public Plannable trafficService;
    public UserService userManager;
    public MessageMarker messageManager;
    public FqaMarker routeManager;
    public SystemProvider systemManager;
    public AppDataManager appComponent;
    public LocationService locationService;
    public boolean locationReady;
    public SharedPreferences preferences;
    /**
     * User color string, read in onCreate and re-read on every onResume so a color changed
     * elsewhere applies when this screen returns.
     */
    public String themeColor;
    LocalBroadcastManager localBroadcastManager;
    protected TextView titleView;
    protected View backButton;
    protected View headerView;
    /**
     * Set in onDestroy; isDestroyed also reports true as soon as the activity is finishing.
     */
    public boolean destroyed = false;
    private String titleText = "";
    private BitmapCache imageCache;
    /**
     * Guard flags so onResume registers each receiver only once; the flag is reset wherever the
     * receiver is unregistered.
     */
    private boolean receiverRegistered = false;
    private boolean globalReceiverRegistered = false;
    private View headerLayout;
    /**
     * Obtained through LocalBroadcastManager.getInstance(app) just like localBroadcastManager,
     * which returns the one process-wide manager, so both fields refer to the same object.
     */
    private LocalBroadcastManager remoteBroadcastManager;
    private PermissionRequester permissionHelper;
    private AlertDialogHelper dialog;
    String downloadUrl;
    ProgressBar downloadProgress;
    Dialog downloadDialog;

    AlertDialogHelper dialog2;
    AlertDialogHelper dialog3;
    AlertDialogHelper dialog4;
    /**
     * Set when a delayed location or camera dialog task is posted, cleared again in onDestroy.
     */
    boolean locationCheckPending = false;
    boolean cameraCheckPending = false;
    /**
     * Created once per activity instance; the receivers must stay the same objects so each
     * unregister call matches its earlier register call.
     */
    PermissionProvider permissionCallback = new PermissionCallback(this);
    BroadcastReceiver localReceiver = new NetworkStateReceiver(this);
    BroadcastReceiver awokeReceiver = new AwokeNoticeReceiver(this);
    private DownloadCallback downloadTask;

    /**
     * True only when both AppUtils checks pass: networking enabled and a connection present.
     */
    public static boolean isNetworkAvailable(Context context) {
        return AppUtils.isNetworkEnabled(context) && AppUtils.isNetworkConnected(context);
    }

    /**
     * Closes dialog, dialog2 and dialog3 if they are showing; called from onPause and onDestroy so
     * these dialogs don't stay attached to a window that is leaving the screen.
     */
    private void dismissDialogs() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog2 != null && dialog2.isShowing()) {
            dialog2.dismiss();
        }
        if (dialog3 != null && dialog3.isShowing()) {
            dialog3.dismiss();
        }
    }

    /**
     * Builds a titleless confirm dialog from the bundle: "url" is parsed and its query parameters
     * version, content and force fill the texts, while "auto" decides whether a skip-this-version
     * checkbox appears. Confirm goes to UpdateDownloadClickListener with the URL; cancel goes to
     * ExitOrSkipClickListener with the force value and checkbox.
     */
    final void showUpdateDialog(Bundle bundle) {
        Dialog dialog = new Dialog(this, R.style.theme_mydialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_confirm);
        TextView cancel = (TextView) dialog.findViewById(R.id.btn_cancel);
        TextView confirm = (TextView) dialog.findViewById(R.id.btn_confirm);
        TextView msg = (TextView) dialog.findViewById(R.id.dialog_tv_msg);
        TextView title = (TextView) dialog.findViewById(R.id.dialog_tv_title);
        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.cb_extra);

        // The bundle must carry "url", since the rest of the dialog is derived from its query
        // string.
        String updateUrl = bundle.getString("url");
        Uri uri = Uri.parse(updateUrl);
        boolean auto = bundle.getBoolean("auto");
        // 版本信息
        String versionName = AppUtils.getQueryParameter(uri, "version");
        // 更新信息
        String updateInfo = AppUtils.getQueryParameter(uri, "content");
        String force = AppUtils.getQueryParameter(uri, "force");
        // A forced update hides the skip box and relabels cancel as exit in red; any other force
        // value, including a missing one, is treated as optional.
        if ("true".equals(force)) {
            hideViews(checkBox);
            cancel.setText("退出");
            cancel.setTextColor(Color.parseColor("#FF594D"));
        } else {
            // The skip checkbox only appears for automatic checks and always starts unchecked.
            if (auto) {
                showViews(checkBox);
                checkBox.setText("忽略此版本");
                checkBox.setChecked(false);
            } else {
                hideViews(checkBox);
            }
            cancel.setText("暂不更新");
            cancel.setTextColor(Color.parseColor("#939393"));
        }
        // Example: a version parameter V gives the title "已有新版本\t" followed by V; with no version
        // only the prefix and tab remain.
        String var = CacheKeyUtils.builder("已有新版本\t").append(!CodecUtil.isNullOrEmpty(versionName) ? versionName : "").toString();
        title.setText(var);
        // Without content the message view keeps whatever text the layout gives it.
        if (!CodecUtil.isNullOrEmpty(updateInfo)) {
            msg.setText(updateInfo);
        }
        confirm.setText("立即更新");
        confirm.setOnClickListener(new UpdateDownloadClickListener(this, dialog, checkBox, versionName, updateUrl));
        cancel.setOnClickListener(new ExitOrSkipClickListener(this, dialog, force, checkBox, versionName));
        // Not cancelable, so the back key and outside taps cannot close it; only the two buttons
        // can.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void showToast(String str) {
        AppUtils.toast(this, str, Toast.LENGTH_SHORT);
    }

    /**
     * Installs from downloadUrl with an InstallListener; onActivityResult calls this again when
     * UPDATE_REQUEST_CODE returns.
     */
    public void checkUpdate() {
        ApkUpdater.install(this, downloadUrl, new InstallListener(this));
    }

    /**
     * Clears FLAG_FULLSCREEN through the window attributes and then FLAG_LAYOUT_NO_LIMITS, so the
     * status bar shows and content lays out below it.
     */
    public void showStatusBar() {
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Chooses the permission group with instanceof, so subclasses of these screens match too. The
     * location screens need both coarse and fine location and schedule delayedLocationCheck if
     * either is missing; the feedback and user-icon screens need the camera and schedule
     * delayedPermissionRetry. Any other screen requests nothing here.
     */
    public void requestPermissions() {
        if (this instanceof CitySelectActivity) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            if (!checkPermissions(permissions)) {
                delayedLocationCheck();
            }
        } else if (this instanceof MainActivity) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            if (!checkPermissions(permissions)) {
                delayedLocationCheck();
            }
        } else if (this instanceof PlanDetailWalkMapActivity) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            if (!checkPermissions(permissions)) {
                delayedLocationCheck();
            }
        } else if (this instanceof PoiSelectActivity) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            if (!checkPermissions(permissions)) {
                delayedLocationCheck();
            }
        } else if (this instanceof PoiSelectMapActivity) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            if (!checkPermissions(permissions)) {
                delayedLocationCheck();
            }
        } else if (this instanceof SearchActivity) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            if (!checkPermissions(permissions)) {
                delayedLocationCheck();
            }
        } else if (this instanceof SearchCourseActivity) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            if (!checkPermissions(permissions)) {
                delayedLocationCheck();
            }
        } else if (this instanceof AwokeActivity) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            if (!checkPermissions(permissions)) {
                delayedLocationCheck();
            }
        } else if (this instanceof StationChooseActivity) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            if (!checkPermissions(permissions)) {
                delayedLocationCheck();
            }
        } else if (this instanceof StationNearActivity) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            if (!checkPermissions(permissions)) {
                delayedLocationCheck();
            }
        } else if (this instanceof StationNearMapActivity) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            if (!checkPermissions(permissions)) {
                delayedLocationCheck();
            }
        } else if (this instanceof UserFeedBackActivity) {
            String[] permissions = new String[]{
                    Manifest.permission.CAMERA
            };
            if (!checkPermissions(permissions)) {
                delayedPermissionRetry();
            }
        } else if (this instanceof EditUserIconActivity) {
            String[] permissions = new String[]{
                    Manifest.permission.CAMERA
            };
            if (!checkPermissions(permissions)) {
                delayedPermissionRetry();
            }
        }
    }

    /**
     * Sets up a non-cancelable notice with only a confirm button and AwokeCloseListener for the
     * given Awoke. It is stored in the dialog field so dismissDialogs closes it on pause or
     * destroy.
     */
    void showAwokeDialog(Awoke awoke, String fmt) {
        dialog = new AlertDialogHelper(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(fmt);
        dialog.setConfirmText("我知道了");
        dialog.setConfirmVisibility(View.VISIBLE);
        dialog.setCancelVisibility(View.GONE);
        dialog.setListener(new AwokeCloseListener(this, awoke));
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one, such as the main thread in onCreate; the task runs one second later.
     */
    final void delayedLocationCheck() {
        new Handler().postDelayed(new LocationDialogTask(this), 1000);
        locationCheckPending = true;
    }

    /**
     * Same one-second delay, posting a NetworkDialogTask and setting cameraCheckPending.
     */
    final void delayedCameraCheck() {
        new Handler().postDelayed(new NetworkDialogTask(this), 1000);
        cameraCheckPending = true;
    }

    /**
     * Returns false at the first permission not granted; an empty array returns true.
     */
    public boolean checkPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the download to file name "zuoche" with a DownloadListener callback, then shows a
     * non-cancelable dialog whose ProgressBar is kept in downloadProgress.
     */
    public void downloadApk(Uri uri) {
        downloadTask = new DownloadListener(BaseActivity.this);
        ApkUpdater.with(this)
                .url(uri.toString())
                .fileName("zuoche")
                .callback(downloadTask)
                .start();
        Bundle arguments = new Bundle();

        downloadDialog = new Dialog(this, R.style.theme_mydialog);
        downloadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        downloadDialog.setContentView(R.layout.download_dialog);
        downloadProgress = (ProgressBar) downloadDialog.findViewById(R.id.progress_bar);
        downloadDialog.setCancelable(false);
        downloadDialog.show();
    }

    /**
     * False when there is no current user or the user is a system user; systemManager must also
     * implement CityVisibility or the cast throws.
     */
    public boolean isNormalUser() {
        CityVisibility provider = (CityVisibility) systemManager;
        ZuocheUser user = provider.getCurrentUser();
        if (user == null) {
            return false;
        }
        return !user.isSystemUser();
    }

    public void exit() {
        appComponent.getApplication().quit();
    }

    public void enterAnimation() {
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }

    public void exitAnimation() {
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    public DisplayMetrics getMetrics() {
        return getResources().getDisplayMetrics();
    }

    public void delayedPermissionRetry() {
        new Handler().postDelayed(new CameraPermissionDialogTask(this), 1000);
    }

    /**
     * Besides the destroyed flag set in onDestroy, reports true while the activity is finishing,
     * so callbacks can skip UI work on a closing screen.
     */
    @Override
    public boolean isDestroyed() {
        // 当前窗口是否销毁
        return isFinishing() || destroyed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the request coded UPDATE_REQUEST_CODE (1000) retries installing
        // downloadUrl.
        if (UPDATE_REQUEST_CODE == requestCode) {
            checkUpdate();
        }
    }

    /**
     * overridePendingTransition only applies right after finish or startActivity, so exitAnimation
     * must come after finish.
     */
    @Override
    public void onBackPressed() {
        finish();
        exitAnimation();
    }

    /**
     * Order matters: services and the theme color come first, then the broadcast managers, then
     * the permission requests. On API 23 and above PermissionRequester asks first, reporting to
     * permissionCallback, and requestPermissions then schedules the per-screen delayed checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (ZuocheApplication) getApplication();
        this.appComponent = app.getDataStore();
        this.preferences = app.getPrefs();
        this.imageCache = app.getUiHelper();
        this.systemManager = (SystemProvider) appComponent.getService(SystemProvider.class);
        this.trafficService = (Plannable) appComponent.getService(Plannable.class);
        this.userManager = (UserService) appComponent.getService(UserService.class);
        this.messageManager = (MessageMarker) appComponent.getService(MessageMarker.class);
        this.routeManager = (FqaMarker) appComponent.getService(FqaMarker.class);
        this.themeColor = ((CityVisibility) systemManager).getUserColor();
        this.localBroadcastManager = LocalBroadcastManager.getInstance(app);
        this.remoteBroadcastManager = LocalBroadcastManager.getInstance(app);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            this.permissionHelper = new PermissionRequester(this, permissionCallback);
            permissionHelper.requestPermissions();
        }
        requestPermissions();
    }

    /**
     * Unregisters localReceiver, which stays registered across pauses, closes the dialogs and
     * clears both pending flags.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (receiverRegistered) {
            localBroadcastManager.unregisterReceiver(localReceiver);
        }
        receiverRegistered = false;
        dismissDialogs();
        cameraCheckPending = false;
        locationCheckPending = false;
    }

    /**
     * Only awokeReceiver is unregistered here, so awoke notices reach it only while the screen is
     * resumed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (globalReceiverRegistered) {
            remoteBroadcastManager.unregisterReceiver(awokeReceiver);
        }
        globalReceiverRegistered = false;
        dismissDialogs();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Registers localReceiver once per activity and awokeReceiver on each resume after a pause.
     * The localReceiver filter always has filter_verify_error and awoke_notice_action, and gains
     * network and permission actions only for the screens listed below.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        themeColor = ((CityVisibility) systemManager).getUserColor();

        if (!receiverRegistered) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("filter_verify_error");
            // Exact class comparison, unlike the instanceof checks in requestPermissions, so
            // subclasses of these screens do not get these actions.
            if (getClass().equals(MainActivity.class)) {
                intentFilter.addAction("not_network");
                intentFilter.addAction("network_action");
            }
            if (getClass().equals(MainActivity.class)
                    || getClass().equals(SearchActivity.class)
                    || getClass().equals(SearchCourseActivity.class)
                    || getClass().equals(SearchStationActivity.class)
                    || getClass().equals(PlanListActivity.class)
                    || getClass().equals(StationNearActivity.class)
                    || getClass().equals(AwokeActivity.class)
                    || getClass().equals(StationChooseActivity.class)
                    || getClass().equals(PlanDetailWalkMapActivity.class)
                    || getClass().equals(StationNearMapActivity.class)
                    || getClass().equals(PoiSelectMapActivity.class)) {
                intentFilter.addAction("not_permission");
            }

            // awoke_notice_action is in both filters on the same manager, so localReceiver and
            // awokeReceiver each receive it while the screen is resumed.
            intentFilter.addAction("awoke_notice_action");
            localBroadcastManager.registerReceiver(localReceiver, intentFilter);
            receiverRegistered = true;
        }

        if (!globalReceiverRegistered) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("awoke_notice_action");
            remoteBroadcastManager.registerReceiver(awokeReceiver, intentFilter);
            globalReceiverRegistered = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Does nothing here; a subclass may override it.
     */
    protected void onResumeHook() {

    }

    /**
     * Goes through the overridden startActivityForResult, so the enter animation plays and the
     * result returns with request code i.
     */
    protected void openLogin(int i) {
        final Intent intent = new Intent(this, LoginActivity.class);
        startActivityForResult(intent, i);
    }

    /**
     * Every plain startActivity call, including those from subclasses, plays the forward slide.
     */
    @Override
    public void startActivity(Intent intent) {
        startActivityWithAnim(intent, false);
    }

    /**
     * The animation call must follow the start call to take effect.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        enterAnimation();
    }

    public Bitmap getCachedBitmap(Object obj) {
        return imageCache.get(obj);
    }

    /**
     * Null entries are skipped.
     */
    public void showViews(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Unlike showViews, null entries are not skipped, so every view passed must be non-null.
     */
    public void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * b true plays the backward slide (push_left_in / push_right_out); false plays the forward
     * slide used by startActivity.
     */
    public void startActivityWithAnim(Intent intent, boolean b) {
        super.startActivity(intent);
        if (b == true) {
            exitAnimation();
        } else {
            enterAnimation();
        }
    }

    /**
     * Requires a content view containing tvHeaderview, tvHeaderTitle and btnBackOff, so call it
     * after setContentView. The user color must be a string Color.parseColor accepts, such as
     * #RRGGBB, or it throws IllegalArgumentException. The back button is hidden and gets no
     * listener when canBack is false.
     */
    protected void setupHeader(final String title, final boolean canBack) {
        if (headerView != null) {
            showViews(headerView);
        }
        titleText = CodecUtil.toString(title);
        headerLayout = findViewById(R.id.tvHeaderview);
        headerLayout.setBackgroundColor(Color.parseColor(((CityVisibility) systemManager).getUserColor()));

        titleView = (TextView) findViewById(R.id.tvHeaderTitle);
        titleView.setText(titleText);
        backButton = findViewById(R.id.btnBackOff);
        backButton.setVisibility(canBack ? View.VISIBLE : View.GONE);
        if (canBack) {
            backButton.setOnClickListener(new BackClickListener(this));
        }
    }

    /**
     * Does nothing here; a subclass may override it to react to an Awoke.
     */
    protected void onAwokeConfirmed(Awoke awoke) {

    }

    /**
     * Does nothing here; a subclass may override it.
     */
    protected void onLoadFinished() {

    }

    /**
     * Runs UpdateCheckTask with this activity in both roles, passing loadService through.
     */
    protected void loadInBackground(boolean loadService) {
        new UpdateCheckTask(this, this, loadService).execute();
    }

    /**
     * A null key or null bitmap is ignored rather than stored.
     */
    public void cacheBitmap(Object obj, Bitmap bitmap) {
        if (obj != null && bitmap != null) {
            imageCache.put(obj, bitmap);
        }
    }

    /**
     * Every view gets the same parsed color; an unparseable string throws before any view is
     * changed, and null views are not allowed.
     */
    protected void setBackgroundColors(String color, View... views) {
        for (View view : views) {
            view.setBackgroundColor(Color.parseColor(color));
        }
    }

    /**
     * commitAllowingStateLoss avoids the exception a plain commit throws after
     * onSaveInstanceState, at the cost of the fragment possibly being dropped if the state is
     * restored.
     */
    protected void showFragment(DialogFragment dialog, String str) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(dialog, str);
        transaction.commitAllowingStateLoss();
    }
}
