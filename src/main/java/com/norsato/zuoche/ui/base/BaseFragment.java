/*
 * Base Fragment that looks up shared app services and a bitmap cache in onAttach, reports page
 * start and end to MobclickAgent, and swallows touches on its root view. Subclasses get helpers
 * for toasts, for showing or hiding views, for checking for a non-system user, and for reading or
 * writing cached bitmaps. Messages posted to handler reach three empty hooks through
 * FragmentHandler, so subclasses override those hooks rather than writing their own Handler. The
 * service fields stay null until onAttach runs.
 */
package com.norsato.zuoche.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import com.umeng.analytics.MobclickAgent;

import com.norsato.ui.app.BitmapCache;
import com.norsato.zuoche.AppDataManager;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.fqa.FqaMarker;
import com.norsato.zuoche.message.MessageMarker;
import com.norsato.zuoche.system.SystemProvider;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.traffic.Plannable;
import com.norsato.zuoche.user.UserService;
import com.norsato.zuoche.user.ZuocheUser;

public class BaseFragment extends Fragment implements android.view.View.OnTouchListener {
    @SuppressLint("HandlerLeak")
    protected Handler handler = new FragmentHandler(this);
    protected ZuocheApplication application;
    protected AppDataManager serviceLocator;
    public SystemProvider systemService;
    public FqaMarker routeService;
    public Plannable traffic;
	private BitmapCache imageCache;

	protected void onPrimaryMessage() {
	}

	protected void onSecondaryMessage() {
	}

	protected void onTertiaryMessage() {
	}

    /**
     * Set only in onDestroy and never reset in this class, so once true it marks a torn-down
     * fragment.
     */
    boolean destroyed = false;

	public void showToast(String text) {
		if (text == null)
			text = "";
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

    public void show(View ... vs){
        for (View v: vs){
            // Null views are skipped here, unlike hide, which needs every argument to be non-null.
            if (v != null)
                v.setVisibility(View.VISIBLE);
        }
    }

    public void hide(View ... vs){
        for (View v: vs){
            v.setVisibility(View.GONE);
        }
    }

    public boolean hasNormalUser(){
        // Assumes systemService also implements CityVisibility; a missing user and a system user
        // both count as not normal.
        ZuocheUser user = ((CityVisibility)systemService).getCurrentUser();
        if (user == null){
            return false;
        }
        return !user.isSystemUser();
    }
	
    public Bitmap getCachedBitmap(Object key){
    	// Relies on onAttach having set imageCache from the application's UI helper.
    	return imageCache.get(key);
    }
    
    public void cacheBitmap(Object key, Bitmap value){
    	// A null key or bitmap is dropped silently rather than stored.
    	if (key != null && value != null){
    		imageCache.put(key, value);
    	}
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
        destroyed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.toString());
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// onTouch below returns true, so touches that reach the root view stop there instead of
		// falling through to views behind the fragment.
		view.setOnTouchListener(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		application = (ZuocheApplication) getActivity().getApplication();
		serviceLocator = application.getDataStore();
		imageCache = application.getUiHelper();
		application.getPrefs();
		systemService = (SystemProvider) serviceLocator.getService(SystemProvider.class);
        UserService userService = (UserService) serviceLocator.getService(UserService.class);
        MessageMarker msgService = (MessageMarker) serviceLocator.getService(MessageMarker.class);
        traffic = (Plannable) serviceLocator.getService(Plannable.class);
        routeService = (FqaMarker) serviceLocator.getService(FqaMarker.class);
        getActivity().getSupportFragmentManager();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		return true;
	}

}
