/*
 * Exercises the places tab of the favourites screen for a logged-in user. It adds a place through
 * the place search, renames and deletes it from a row's swipe menu, and checks that saving the
 * place again from the map picker keeps its city. placesTab, menu and kept are shared with
 * FavouriteSyncTest: placesTab opens the tab and waits for it to settle, menu fakes a left swipe
 * on row 0 and clicks a menu item, and kept reads the stored places. Each change is checked both
 * on screen and in the stored list.
 */
package com.norsato.zuoche.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.norsato.R;
import com.norsato.Start;
import com.norsato.ui.myview.slidelist.SwipeLayout;
import com.norsato.zuoche.ZuocheApplication;
import com.norsato.zuoche.dialog.PoiEditDialog;
import com.norsato.zuoche.traffic.Poi;
import com.norsato.zuoche.user.UserService;
import com.norsato.zuoche.user.impl.UserManager;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavouritePlaceTest {
	@BeforeClass
	public static void serve() throws Exception {
		Start.serve();
	}

	@AfterClass
	public static void stop() {
		Start.stop();
	}

	/** The favourites screen on its places tab, once the places are loaded. */
	static MineFavourActivity placesTab() {
		// setup takes the activity through create, start and resume, so its views exist before the
		// tab is clicked.
		MineFavourActivity favour = Robolectric.buildActivity(MineFavourActivity.class).setup().get();
		favour.findViewById(R.id.mine_favour_view_didian).performClick();
		// The wait ends either when places are loaded or when the tip shows the empty-list text,
		// so it also returns for a user with no places instead of waiting forever.
		Start.until(() -> favour.poiAdapter.getCount() > 0 || "暂无收藏数据".equals(favour.tipView.getText().toString()));
		return favour;
	}

	/** Swipes row 0 open and clicks item index of its menu. */
	static void menu(MineFavourActivity favour, int index) {
		// Idles first so the list has laid out its rows before getChildAt(0) is read.
		Start.idle();
		SwipeLayout row = (SwipeLayout) favour.listView.getChildAt(0);
		// The gesture starts at mid-height, 10 px in from the row's right edge.
		float y = row.getTop() + row.getHeight() / 2f, x = row.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		favour.listView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves go left 40 px at a time while x is above 20. For a 300 px row that is x = 290,
		// 250, 210, 170, 130, 90, 50: seven moves, with the UP sent at 10.
		for (; x > 20; x -= 40) {
			// t += 20 inside obtain advances the event time 20 ms per move, and the new t is
			// reused for the next event.
			favour.listView.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// After the UP, the row's child 1 is treated as the revealed menu and its index-th child
		// is clicked; callers pass 0 to rename and 1 to delete.
		favour.listView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
		((ViewGroup) row.getChildAt(1)).getChildAt(index).performClick();
		// Idles again so the click's effects, such as the dialog shown or the row removed, are in
		// place when the caller asserts.
		Start.idle();
	}

	/** The places the favourites screen loads. */
	static List<?> kept() {
		// Goes through the application's data store to the UserManager, so assertions see what was
		// saved and not only what the adapter shows.
		return ((UserManager) ((ZuocheApplication) RuntimeEnvironment.getApplication()).getDataStore().getService(UserService.class)).getPois();
	}

	@Test
	public void addsRenamesAndDeletesAPlace() {
		LoginTest.login("13800000000", "123456");
		MineFavourActivity favour = placesTab();
		// The header's right button opens PoiSelectActivity, which finishes with the chosen search
		// result as its result.
		favour.findViewById(R.id.v_headRight).performClick();
		PoiSelectActivity select = (PoiSelectActivity) Start.next(favour);
		RegisterTest.type(select, R.id.include_search_content, "花城广场");
		select.findViewById(R.id.tv_SearchheadRight).performClick();
		ListView results = (ListView) select.findViewById(R.id.search_start_view_search_list);
		Start.until(() -> results.getAdapter().getCount() > 0);
		results.performItemClick(null, 0, 0);
		Start.until(select::isFinishing);
		// The result is delivered to the favourites screen by hand. The count of 1 then assumes
		// the user had no places before this add.
		shadowOf(favour).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals(1, favour.poiAdapter.getCount());

		menu(favour, 0);
		// The edit dialog is looked up under the tag of PoiEditDialog's class name, the dialog
		// menu item 0 brings up.
		Dialog edit = ((DialogFragment) favour.getSupportFragmentManager().findFragmentByTag(PoiEditDialog.class.getName())).getDialog();
		((EditText) edit.findViewById(R.id.edit_poi)).setText("公司");
		edit.findViewById(R.id.btn_confirm).performClick();
		// The rename is first waited for on screen, then checked in the stored list.
		Start.until(() -> "公司".equals(((Poi) favour.poiAdapter.getItem(0)).getName()));
		assertEquals("公司", ((Poi) kept().get(0)).getName());

		menu(favour, 1);
		// Both counts are read without a wait, so the delete must have taken effect by the time
		// menu returns.
		assertEquals(0, favour.poiAdapter.getCount());
		assertEquals(0, kept().size());
	}

	@Test
	public void movingAPlaceOnTheMapKeepsItsCity() {
		Start.bindLocation();
		LoginTest.login("13800000000", "123456");
		MineFavourActivity favour = placesTab();
		favour.findViewById(R.id.v_headRight).performClick();
		PoiSelectActivity select = (PoiSelectActivity) Start.next(favour);
		RegisterTest.type(select, R.id.include_search_content, "花城广场");
		select.findViewById(R.id.tv_SearchheadRight).performClick();
		ListView results = (ListView) select.findViewById(R.id.search_start_view_search_list);
		Start.until(() -> results.getAdapter().getCount() > 0);
		results.performItemClick(null, 0, 0);
		Start.until(select::isFinishing);
		// Here the place is read from the stored list rather than handed back to the favourites
		// screen. Its city is recorded so it can be compared after the map picker saves it.
		String city = ((Poi) kept().get(0)).getCity();
		assertNotNull(city);

		// The edit screen hands the place to the map picker as JSON under "object".
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), PoiSelectMapActivity.class)
				.putExtra("object", shadowOf(select).getResultIntent().getStringExtra("extra_value"));
		// The map picker is started straight from that intent, and its confirm button is pressed
		// without touching the map, so the city must survive a save that moves nothing.
		PoiSelectMapActivity map = Robolectric.buildActivity(PoiSelectMapActivity.class, edit).setup().get();
		Start.idle();
		map.findViewById(R.id.select_poi_map_sure).performClick();
		Start.until(map::isFinishing);
		assertEquals(city, ((Poi) kept().get(0)).getCity());
	}
}
