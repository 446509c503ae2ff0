/*
 * Provides the booking tab inside MainActivity. It titles the header, themes the header and search
 * button from the user colour held by systemService, and applies the theme again whenever the
 * fragment is shown after being hidden. The search button opens a WeChat mini program when the
 * installed WeChat supports it, and shows a toast otherwise. The header's right button opens
 * UserMessageActivity. It also hands its handler to MainActivity.
 */
package com.norsato.zuoche.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norsato.R;
import com.norsato.wxapi.WXShareHelper;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.BaseFragment;

@SuppressLint("HandlerLeak")
public class BookingGuideFragment extends BaseFragment implements View.OnClickListener {
	private View headerView;
	private View  searchView;
	private TextView titleView;
	private String color;
	private ImageButton rightButton;
	
	/**
	 * Results are ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
       
	
	/**
	 * systemService must be a CityVisibility, or this cast throws.
	 */
	private void applyTheme(){
		// The same colour string drives the header background and the search button drawable.
		color = ((CityVisibility) systemService).getUserColor();
		// The null check guards a header that might be absent from the layout.
		for (View v : new View[] { headerView }) {
			if (v != null) {
				v.setBackgroundColor(Color.parseColor(color));
			}
		}
		// Matching is exact and case-sensitive: "#3398CC" gets the blue drawable but "#3398cc"
		// matches nothing. Any unmatched colour leaves the search button's background unchanged.
		if (color.equals("#55c677")) {
			searchView.setBackgroundResource(R.drawable.btn_green);
		} else if (color.equals("#dd3f5e")) {
			searchView.setBackgroundResource(R.drawable.btn_red);
		} else if (color.equals("#3398CC")) {
			searchView.setBackgroundResource(R.drawable.btn_blue);
		}
		
	}
	
	protected void loadData() {

	}

    @Override  
	public void onHiddenChanged(boolean hidden) {  
        // Fires on show and hide transactions, so a colour changed while another tab was visible
        // is applied when this tab returns.
        if(!hidden){
        	applyTheme();
        }
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// onActivityCreated runs after onCreateView, so the view fields assigned there are set by
		// now.
		titleView.setText("购票");
		for (View v : new View[] { searchView }) {
			if (v != null) {
				v.setOnClickListener(this);
			}
		}
			
		// Applies the theme on first display; later displays go through onHiddenChanged.
		applyTheme();
		((MainActivity) getActivity()).setHandler(handler);
	}
	
	@Override
	public void onClick(View v) {
		
		if (v == searchView) {
			
			ZuocheApplication application=(ZuocheApplication) this.getActivity().getApplication();
			WXShareHelper wxapi=application.getWxShareHelper();
			// Checking first avoids a launch call when WeChat is missing or too old.
			if(!wxapi.isMiniProgramSupported()){
				Toast.makeText(this.getActivity(), "未安装微信，或微信版本不支持调起小程序", Toast.LENGTH_LONG).show();	
			}else{
				// The path's tab=2 query selects the page that the mini program opens.
				wxapi.launchMiniProgram("MINI_PROGRAM_ID", "/page/home/index/index?tab=2");
			}
		}  else if (v == rightButton) {
			Intent intent = new Intent(this.getActivity(), UserMessageActivity.class);
			this.startActivity(intent);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View view = inflater.inflate(R.layout.booking_guide, container, false);
		headerView = view.findViewById(R.id.tvHeaderview);
		searchView = view.findViewById(R.id.booking_view_search);
		titleView = (TextView) view.findViewById(R.id.tvHeaderTitle);
		rightButton = (ImageButton) view.findViewById(R.id.v_headRight);
		rightButton.setOnClickListener(this);
		return view;
	}


}
