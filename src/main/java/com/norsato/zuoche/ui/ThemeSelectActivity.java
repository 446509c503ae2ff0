/*
 * Lets the user choose one of three header colour themes by swiping a ViewPager. onCreate wires
 * the header buttons, fills ThemePagerAdapter with three NamedIcon entries and paints the header
 * with the first colour. onPageSelected recolours the header and remembers the page. The confirm
 * button saves the matching hex colour through the system manager and closes the activity. The
 * list order and the colour strings in applyHeaderColor and onClick must stay aligned by index: 0
 * is #55c677, 1 is #dd3f5e, 2 is #3398CC.
 */
package com.norsato.zuoche.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsato.R;
import com.norsato.zuoche.system.NamedIcon;
import com.norsato.zuoche.system.account.CityVisibility;
import com.norsato.zuoche.ui.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ThemeSelectActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	LayoutInflater layoutInflater;

	/**
	 * Starts at 0, matching the header colour set at the end of onCreate, and changes only in
	 * onPageSelected.
	 */
	private int selectedPage;

	private ImageButton backButton13;

	private TextView titleView2;

	private TextView confirmButton;

	private ThemePagerAdapter colorAdapter;
	private ViewPager colorPager;
	private View headerView10;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_maincolor_select_view);

		titleView2 = (TextView) this.findViewById(R.id.tvHeaderTitle);
		confirmButton = (TextView) this.findViewById(R.id.v_headRight);
		backButton13 = (ImageButton) this.findViewById(R.id.btnBackOff);
		headerView10 = this.findViewById(R.id.tvHeaderview);

		/** 设置选择颜色框 */
		colorPager = (ViewPager) this.findViewById(R.id.vp_color_selectpage);
		colorPager.setOnPageChangeListener(this);

		confirmButton.setOnClickListener(this);
		backButton13.setOnClickListener(this);
		confirmButton.setText("确定");
		titleView2.setText("主题换肤");

		// The order of entries here decides which page index maps to which saved colour in
		// onClick.
		List<NamedIcon> colorValues = new ArrayList<NamedIcon>();
		NamedIcon green = new NamedIcon("绿野仙踪", R.drawable.main_green);
		NamedIcon red = new NamedIcon("红唇皓齿", R.drawable.main_red);
		NamedIcon brown = new NamedIcon("蓝色妖姬", R.drawable.main_blue);
		colorValues.add(green);
		colorValues.add(red);
		colorValues.add(brown);

		layoutInflater = this.getLayoutInflater();
		colorAdapter = new ThemePagerAdapter(this);
		colorAdapter.setItems(colorValues);

		/** 绑定数据 */
		colorPager.setAdapter(colorAdapter);
		/** 初始化 */
		applyHeaderColor(0);
	}

	@Override
	public void onClick(View v) {
		/* 标题栏返回 */
		if (v == backButton13) {
			this.onBackPressed();
		}
		/* 标题栏确定 */
		else if (v == confirmButton) {
			// A page index outside 0 to 2 saves nothing and leaves the activity open.
			if (selectedPage == 0) {
				((CityVisibility) systemManager).setUserColor("#55c677");
				/** 关闭页面 */
				this.finish();
				exitAnimation();
			} else if (selectedPage == 1) {
				((CityVisibility) systemManager).setUserColor("#dd3f5e");
				/** 关闭页面 */
				this.finish();
				exitAnimation();
			} else if (selectedPage == 2) {
				((CityVisibility) systemManager).setUserColor("#3398CC");
				/** 关闭页面 */
				this.finish();
				exitAnimation();
			}
		}
	}

	/** 标题栏 */
	private void applyHeaderColor(int index) {
		// An index outside 0 to 2 leaves the header colour unchanged.
		if (index == 0) {
			headerView10.setBackgroundColor(Color.parseColor("#55c677"));
		} else if (index == 1) {
			headerView10.setBackgroundColor(Color.parseColor("#dd3f5e"));
		}
		 else if (index == 2) {
			headerView10.setBackgroundColor(Color.parseColor("#3398CC"));
		 }

	}

	/**
	 * 回退
	 */
	@Override
	public void onBackPressed() {
		// Back closes with exitAnimation and saves nothing, so swiping without confirming changes
		// only this screen's header.
		finish();
		exitAnimation();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// The header shows the new colour at once, while the saved theme changes only on confirm
		// using selectedPage.
		applyHeaderColor(position);
		selectedPage = position;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	protected void onPause() {
		// The page end is reported under the same name used for onPageStart in onResume, keeping
		// the two analytics calls paired.
		MobclickAgent.onPageEnd("ThemeSelectActivity");
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("ThemeSelectActivity");
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
