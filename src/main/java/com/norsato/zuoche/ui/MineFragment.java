/*
 * Shows the personal-centre tab with the user's avatar and name, and routes clicks to the login,
 * profile, favourites, settings, feedback, alarm and customer-service screens and to site pages.
 * Two broadcast receivers are registered in onActivityCreated and unregistered in onDestroy, so
 * that order must hold. refreshUserInfo reloads the header after login or profile results. The
 * info header is recoloured from the user's theme colour whenever the fragment is shown.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.cache.core.CodecUtil;

import com.norsato.R;
import com.norsato.ui.myview.CircleImageView;
import com.norsato.zuoche.fqa.FqaConstants;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.BaseFragment;

/**
 * 个人中心
 *
 */
@SuppressLint("HandlerLeak")
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private View infoView;
    CircleImageView headImage;
    TextView nameView;
    private View carOrderView;
    private View cashCouponView;
    private View discountCouponView;
    private View buserView;
    private View favoriteView;
    private View datagroupView;
    private View feedbackView;
    private View alarmView;
    private View settingView;
    private View loginOptionView;
    private View userServiceView;
    private String themeColor;
    private View newChatView;

    /**
     * Created in the constructor and kept final so that onDestroy unregisters the same instances
     * that onActivityCreated registered.
     */
    private final BroadcastReceiver refreshReceiver, nameReceiver;

    public MineFragment() {
        // The twins of MineActivity's icon and nickname receivers, on the same actions.
        refreshReceiver = new MineRefreshReceiver(this);
        nameReceiver = new ExtraValueReceiver(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this relies on onActivityCreated having run first.
        getActivity().unregisterReceiver(refreshReceiver);
        getActivity().unregisterReceiver(nameReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPrimaryMessage() {
        // Re-reads the user's theme colour and repaints the info header.
        applyThemeColor(infoView);
    }

    @Override
    protected void onTertiaryMessage() {
        refreshUserInfo();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The unread-chat badge starts hidden, and only a request 5 result can show it.
        hide(newChatView);
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("filter_mine_icon"));
        getActivity().registerReceiver(nameReceiver, new IntentFilter("filter_mine_nickname"));
        refreshUserInfo();
        applyThemeColor(infoView);
        ((MainActivity) getActivity()).setHandler(handler);
    }

    private void openWebPage(String url, String arguments) {
        // Site pages need a normal user. Otherwise the login screen opens under request 14, and
        // its result refreshes the header.
        if (!hasNormalUser()) {
            startActivityForResult(
                    new Intent(getActivity(), LoginActivity.class),
                    14);
        } else {
            Intent intent = new Intent(getActivity(), BookingWebActivity.class);
            intent.putExtra("webUrl", url);
            intent.putExtra("params", arguments);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 14 is login: RESULT_OK refreshes the header, and result code 14 shows a toast
        // asking the user to log in with the new password. Request 2 is profile edit, and it
        // refreshes on OK or cancel.
        if (requestCode == 14 && resultCode == Activity.RESULT_OK) {
            refreshUserInfo();
        } else if (requestCode == 14 && resultCode == 14) {
            showToast("请使用新密码登录..");
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            refreshUserInfo();
        } else if (requestCode == 2 && resultCode == Activity.RESULT_CANCELED) {
            refreshUserInfo();
        } else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            // If the extra is missing it defaults to true, so the badge is shown.
            boolean isChat = data.getBooleanExtra(UserServiceActivity.unreadKey, true);
            if (isChat) {
                show(newChatView);
            } else {
                hide(newChatView);
            }
        }
    }

    final void refreshUserInfo() {
        if (hasNormalUser()) {
            // The avatar is cached by the current user's id. On a miss MineAvatarTask loads it and
            // the header keeps its current image until then.
            Bitmap cachedAvatar = getCachedBitmap(((CityVisibility) systemService).getCurrentUser().getKey().getId());
            if (cachedAvatar == null) {
                new MineAvatarTask(this, getActivity()).execute();
            } else {
                headImage.setImageBitmap(cachedAvatar);
            }
            // Shows the nickname, or the login name when the nickname is null or empty.
            nameView.setText(CodecUtil.isNullOrEmpty(((CityVisibility) systemService)
                    .getCurrentUser().getNickName()) ? ((CityVisibility) systemService)
                    .getCurrentUser().getLoginName() : ((CityVisibility) systemService)
                    .getCurrentUser().getNickName());
        } else {
            // Logged out, the header shows the default logged-out image and the login/register
            // label.
            Bitmap avatar = BitmapFactory.decodeResource(getResources(),
                    R.drawable.head_default_logout);
            headImage.setImageBitmap(avatar);
            nameView.setText("登录/注册");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == loginOptionView) {
            // A logged-in user opens profile editing under request 2; anyone else opens login
            // under request 14.
            if (hasNormalUser()) {
                startActivityForResult(new Intent(getActivity(),
                        UserEditActivity.class), 2);
            } else {
                startActivityForResult(
                        new Intent(getActivity(), LoginActivity.class),
                        14);
            }
            return;
        }
        if (v == alarmView) {
            startActivityForResult(new Intent(getActivity(), AwokeActivity.class), 101);
            return;
        }
        if (v == favoriteView) {
            startActivity(new Intent(getActivity(), MineFavourActivity.class));
            return;
        }
        if (v == settingView) {
            startActivity(new Intent(getActivity(), MineSettingActivity.class));
            return;
        }
        if (v == feedbackView) {
            startActivity(new Intent(getActivity(), UserFeedBackActivity.class));
            return;
        }
        if (v == carOrderView) {
            // Each page URL is the site URL followed by a fixed page path, opened with no
            // arguments.
            String bookWebPage = serviceLocator.getSiteUrl() + FqaConstants.CAR_ORDER_PAGE;
            openWebPage(bookWebPage, null);
            return;
        }
        if (v == cashCouponView) {
            String bookWebPage = serviceLocator.getSiteUrl() + FqaConstants.CASH_COUPON_PAGE;
            openWebPage(bookWebPage, null);
            return;
        }
        if (v == discountCouponView) {
            String bookWebPage = serviceLocator.getSiteUrl() + FqaConstants.DISCOUNT_COUPON_PAGE;
            openWebPage(bookWebPage, null);
            return;
        }
        if (v == buserView) {
            String bookWebPage = serviceLocator.getSiteUrl() + FqaConstants.BUSINESS_USER_PAGE;
            openWebPage(bookWebPage, null);
            return;
        }
        if (v == userServiceView) {
            startActivityForResult(new Intent(getActivity(),
                    UserServiceActivity.class), 5);
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached here, since the fragment manager adds the returned view to the container
        // itself.
        View v = inflater.inflate(R.layout.mine_msg, container, false);
        infoView = v.findViewById(R.id.mine_msg_view_info);
        headImage = (CircleImageView) v.findViewById(R.id.mine_login_img);
        nameView = (TextView) v.findViewById(R.id.mine_nsg_name);
        buserView = v.findViewById(R.id.mine_msg_buser_view);
        favoriteView = v.findViewById(R.id.mine_msg_favorite_view);
        datagroupView = v.findViewById(R.id.mine_msg_datagroup_view);
        feedbackView = v.findViewById(R.id.mine_msg_feedback_view);
        alarmView = v.findViewById(R.id.mine_msg_alarm_view);
        settingView = v.findViewById(R.id.mine_msg_setting_view);
        loginOptionView = v.findViewById(R.id.mine_login_option_view);
        carOrderView = v.findViewById(R.id.mine_msg_car_order);
        cashCouponView = v.findViewById(R.id.mine_msg_daijinjuan);
        discountCouponView = v.findViewById(R.id.mine_msg_youhuijuan);
        userServiceView = v.findViewById(R.id.mine_msg_userservice_view);
        newChatView = v.findViewById(R.id.new_chat_info);

        headImage.setBorderWidth(4);
        headImage.setBorderColor(Color.WHITE);
        // Every view in this list gets this fragment as its click listener, so each one must exist
        // in the layout.
        setClickListeners(buserView, favoriteView, datagroupView, feedbackView,
                alarmView, settingView, loginOptionView, carOrderView,
                cashCouponView, discountCouponView, userServiceView);
        return v;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Recoloured on becoming visible so that a theme change made while the fragment was hidden
        // shows up.
        if (!hidden) {
            applyThemeColor(infoView);
        }
    }

    private void applyThemeColor(View... views) {
        // The colour is re-read on every call, and null views are skipped, such as infoView before
        // onCreateView has run.
        themeColor = ((CityVisibility) systemService).getUserColor();
        for (View v : views) {
            if (v != null) {
                v.setBackgroundColor(Color.parseColor(themeColor));
            }
        }
    }

    public void setClickListeners(View... views) {
        for (View v : views) {
            v.setOnClickListener(this);
        }
    }
}
