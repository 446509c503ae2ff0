/*
 * Shows the metro map of one city as a bitmap that can be panned, pinch-zoomed and double-tapped.
 * onCreate takes the city from the "city" intent extra, and onChangeCity starts a LoadMapTask that
 * fetches the bitmap from TrafficRepository off the UI thread and then calls showImage. showImage
 * fits the whole map to the screen via toSmall, and MapTouchListener turns touches into drag, zoom
 * or double-tap matrix changes built on a saved matrix. A newer load marks the previous task
 * cancelled, so a late result from it is recycled instead of shown.
 */
package com.norsato.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.norsato.R;
import app.cache.core.CodecUtil;
import com.norsato.traffic.TrafficRepository;

public class MetroActivity extends BaseActivity implements View.OnClickListener {
			/**
			 * Default city list, replaced by initiCitys when the repository supplies one; being
			 * static, a replacement affects every later instance too.
			 */
			static String[] cityNames={"北京","上海","广州","佛山","深圳","香港","南京","天津","武汉","成都","重庆","沈阳","大连","西安","长春","台北","高雄","苏州","杭州",  "昆明", "哈尔滨", "郑州",};
			static int cityDialogId=1;
	private TrafficRepository trafficData ;
	private Button cityButton;
	private View waitingView;
	private ImageView mapView;
	private Bitmap mapBitmap;
	private boolean imageFitted;
	/**
	 * The scale is clamped to this range during pinch zoom; toSmall lowers minScale to half the
	 * fitted scale for maps larger than the screen.
	 */
	private float maxScale=3,minScale=1/2f;
	private Matrix mapMatrix;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.metro);
		
		initHeader("地铁线路图", true);
		
		trafficData=((TrafficRepository)getDataSource().getService(TrafficRepository.class));
		
		waitingView=findViewById(R.id.viewWaitting);
		cityButton=(Button)findViewById(R.id.btnChangeCity);
		cityButton.setOnClickListener(this);
		
		mapView=(ImageView)findViewById(R.id.ivMetro);
		
		final String evo = getIntent().getStringExtra("city");
		cityButton.setText(evo);
		
		mapView.setOnTouchListener(new MapTouchListener());
		
		initiCitys();
		// initiCitys must run first so the lookup uses the repository's city list.
		if(-1!=getCityIndex(evo)) onChangeCity(evo);
		else Toast.makeText(this, evo + " 找不到地铁线路图", Toast.LENGTH_LONG).show();
	}
	private void initiCitys() {
		final String userName=trafficData.getUserName();
		// The repository value is a semicolon-separated list of city names, e.g. "北京;上海" becomes
		// two entries.
		if(!CodecUtil.isNullOrEmpty(userName)) cityNames=userName.split(";");
	}
	private int getCityIndex(String city) {
		if(city!=null) {
			for(int i=0;i<cityNames.length;i++) {
				if(city.equals(cityNames[i])) return i;
			}
		}
		return -1;
	}
	public void showImage() {
		mapView.setImageBitmap(mapBitmap);
		toSmall();
		if(firstShowTip) {
			Toast.makeText(this, "双击放大地铁图", Toast.LENGTH_LONG).show();
			firstShowTip=false;
		}
	}
	public void clearImage() {
		if(mapBitmap!=null) {
			// The old bitmap is recycled right away; setting a null image below keeps the view
			// from drawing the recycled bitmap.
			mapBitmap.recycle();
			mapBitmap=null;
		}
		mapView.setImageBitmap(mapBitmap);
		// Dropping the matrix makes the next toSmall compute a fresh fit for the new map.
		mapMatrix=null;
	}
	/**
	 * Static, so the double-tap hint is shown only once per process, not once per activity.
	 */
	private static boolean firstShowTip=true;
	private void toSmall(){
		// The fitted matrix is computed once per bitmap and reused by later toSmall calls, such as
		// a double tap that zooms back out.
		if(mapMatrix==null) { //首次显示
			Matrix matrix=new Matrix();
			final DisplayMetrics metrics=getMetrics();
			float viewW=metrics.widthPixels,viewH=metrics.heightPixels;
			float imgW=mapBitmap.getWidth(),imgH=mapBitmap.getHeight();
			PointF imgCenter=new PointF(imgW/2,imgH/2),viewCenter=new PointF(viewW/2, viewH/2);
			// Maps that already fit are not scaled up; they are only centered and keep the default
			// minScale.
			if(imgW>viewW||imgH>viewH) {
				float scale;
				// Scales by the side that overflows most. Example: a 2000x1000 map on a 1000x1600
				// screen gives ratios 2 and 0.625, so scale is 0.5, the scaled center is
				// (500,250), the translation is (0,550) and minScale becomes 0.25.
				if(imgW/viewW>imgH/viewH) {
					scale=viewW/imgW;
					imgCenter.set(viewW/2, imgH*scale/2);
				}else{
					scale=viewH/imgH;
					imgCenter.set(imgW*scale/2, viewH/2);
				}
				matrix.setScale(scale, scale);
				minScale=scale/2;
			}
			matrix.postTranslate(viewCenter.x-imgCenter.x, viewCenter.y-imgCenter.y);
			mapMatrix=matrix;
		}
		mapView.setImageMatrix(mapMatrix);
		imageFitted=true;
	}
	private void onDoubleTap(MotionEvent event){
		if(imageFitted) { //视图已经调整为全屏，此时要放大
			Matrix matrix=new Matrix(mapView.getImageMatrix());
			float[] values = new float[9];
			matrix.getValues(values);
			// values[0] is the x scale; the matrix holds no rotation, so it equals the overall
			// zoom.
			float scale=values[0];
			// Chooses the factor that brings the zoom to exactly 1.2, e.g. a fitted scale of 0.5
			// is multiplied by 2.4, anchored at the tapped point.
			if(0!=scale) scale=1.2f/scale;
			matrix.postScale(scale, scale, event.getX(), event.getY());
			mapView.setImageMatrix(matrix);
			imageFitted=false;
		}else{
			toSmall();
		}
	}
	private void onDrag(MotionEvent event1,MotionEvent event2,Matrix saved) {
		// Always starts from the matrix saved at touch-down, so the offset is the total finger
		// travel since then and not a running sum.
		Matrix matrix=new Matrix(saved);
		matrix.postTranslate(event2.getX()-event1.getX(), event2.getY() - event1.getY());
		mapView.setImageMatrix(matrix);
	}
	private void onZoom(MotionEvent event1,MotionEvent event2,Matrix saved) {
		Matrix matrix=new Matrix(saved);
		final float t0x=event1.getX(0), t0y=event1.getY(0);
		final float t1x=event1.getX(1), t1y=event1.getY(1);
		final float p0x=event2.getX(0),p0y=event2.getY(0);
		final float p1x=event2.getX(1),p1y=event2.getY(1);
		// Squared distances between the two fingers: now (pv) and at the start of the zoom (tv).
		// tv is over 100 because a zoom only starts after isConsideredZoom passes.
		final float pv=(p0x-p1x)*(p0x-p1x)+(p0y-p1y)*(p0y-p1y);
		final float tv=(t0x-t1x)*(t0x-t1x)+(t0y-t1y)*(t0y-t1y);
		// The ratio of squared distances is used directly, so zoom grows with the square of finger
		// spread, e.g. fingers moving from 100 to 200 px apart give a factor of 4.
		final float m=pv/tv;
		 final float tx=(t0x+t1x)/2, ty=(t0y+t1y)/2;
		 matrix.postScale(m, m, tx, ty);
		 final float[] values = new float[9];
		 matrix.getValues(values);
		 final float s=values[0];
		 // Rescales around the same midpoint so the final zoom lands exactly on maxScale or
		 // minScale.
		 if(s>maxScale) {
			 final float n=maxScale/s;
			 matrix.postScale(n, n, tx, ty);
		 }else if(s<minScale) {
			 final float n=minScale/s;
			 matrix.postScale(n, n, tx, ty);
		 }
		 mapView.setImageMatrix(matrix);
	}
	final class MapTouchListener implements View.OnTouchListener{
		/**
		 * Holds the outer activity so the handlers can reach its private map state and gesture
		 * methods.
		 */
		private MetroActivity activity;{activity=MetroActivity.this;}
		final static int T_NONE = 0;
		final static int T_DRAG = 1;
		final static int T_ZOOM = 2;
		private Matrix savedMatrix=new Matrix();
		private int touchMode = T_NONE;
		private MotionEvent lastEvent;
		private int pointerCount;
		@Override
		public final boolean onTouch(View view, MotionEvent event) {
			// With no bitmap loaded, touches are not consumed and no gesture state changes.
			if(activity.mapBitmap==null) return false;
			final ImageView mapView=(ImageView)view;
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// A second touch-down close to the previous one in time and place toggles zoom,
				// and the event is left unconsumed.
				if(isConsideredDoubleTap(event)) { activity.onDoubleTap(event);return false; }
				// A copy is kept because the system recycles the original event after dispatch; it
				// is both the drag origin and the reference for the next double-tap check.
				lastEvent=MotionEvent.obtain(event);
				savedMatrix.set(mapView.getImageMatrix());
                pointerCount=1;
				touchMode=T_DRAG;
				break;
			case MotionEvent.ACTION_UP:
				touchMode=T_NONE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Fingers closer than 10 px do not start a zoom; this also keeps the zoom code's
				// divisor above zero.
				if(isConsideredZoom(event)) {
					// Only the first qualifying extra finger resets the zoom origin, so a third
					// finger does not restart the gesture.
					if(T_ZOOM!=touchMode) {
						lastEvent=MotionEvent.obtain(event);
						savedMatrix.set(mapView.getImageMatrix());
						touchMode=T_ZOOM;
					}
				    pointerCount++;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(touchMode==T_DRAG) {
					activity.onDrag(lastEvent, event, savedMatrix);
				}else if(touchMode==T_ZOOM&&isConsideredZoom(event)){
					activity.onZoom(lastEvent, event, savedMatrix);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				pointerCount--;
				// Lifting fingers down to one stops the zoom; dragging does not resume until a new
				// touch-down.
				if(pointerCount<2){
					touchMode=T_NONE;
				}
				break;
			}
			return true;
		}
		private boolean isConsideredZoom(MotionEvent event) {
			final float xd=event.getX(0)-event.getX(1);
			final float yd=event.getY(0)-event.getY(1);
			final float distance=xd*xd+yd*yd;
			// Squared distance, so the threshold is 10 px between the first two pointers.
			return distance>100;
		}
		private boolean isConsideredDoubleTap(MotionEvent event) {
			if(lastEvent==null) return false;
			final long eventTimeDiff=event.getEventTime()-lastEvent.getEventTime();
			// Too slow a second tap is treated as a new drag.
			if(eventTimeDiff>ViewConfiguration.getDoubleTapTimeout()) return false;
			final float xd=lastEvent.getX()-event.getX();
			final float yd=lastEvent.getY()-event.getY();
			final float distance=xd*xd+yd*yd;
			// Squared distance, so the taps must be at most 100 px apart.
			return !(distance>10000);
		}
	}
	@Override
	protected void onDestroy() {
		if(mapBitmap!=null) {
			mapBitmap.recycle();
			mapBitmap=null;
		}
		super.onDestroy();
	}
	@Override
	public void onClick(View view) {
		if(R.id.btnChangeCity==view.getId()) {
			showDialog(cityDialogId);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		if(id==cityDialogId) {
			// Pre-checks the current city, or nothing when it is not in the list (-1). showDialog
			// creates the dialog once per id and reuses it, so this index reflects the city at
			// first opening.
			final int cn=getCityIndex(cityButton.getText().toString());
			return new AlertDialog.Builder(this).setTitle(R.string.to_select)
					.setSingleChoiceItems(cityNames, cn, new MetroCityPickListener(this)).create();
		}
		return super.onCreateDialog(id);
	}
	final void onChangeCity(final String city){
		cityButton.setText(city);
		// Only flags the previous task; its background load still runs, and onPostExecute then
		// recycles the result.
		if(loadMapTask!=null) {
			loadMapTask.toCancel();
		}
		loadMapTask=new LoadMapTask();
		loadMapTask.execute(city);
	}
	private LoadMapTask loadMapTask;
	final class LoadMapTask extends AsyncTask<String,Object,Bitmap> {
		private MetroActivity activity; {activity=MetroActivity.this;}
		private boolean cancelled;
		@Override
		protected final void onPreExecute() {
			// Clears the old map and shows the spinner on the UI thread before loading starts.
			activity.clearImage();
			activity.waitingView.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		@Override
		protected final Bitmap doInBackground(String... params){
			return activity.trafficData.loadImage(params[0]);
		}
		@Override
		protected final void onPostExecute(Bitmap result) {
			if(result!=null) {
				// A result that arrives after destruction or cancellation is recycled so its
				// memory is freed at once.
				if(!activity.isDestroyed()&&!cancelled) {
					activity.mapBitmap=result;
					activity.showImage();
				}else{
					result.recycle();
				}
			}
			// A cancelled task leaves the spinner alone, because the newer task that replaced it
			// owns it.
			if(!cancelled) {
				activity.waitingView.setVisibility(View.GONE);
			}
			// Clears the reference only if no newer task has replaced this one.
			if(activity.loadMapTask==this) activity.loadMapTask=null;
		}
		public final void toCancel() {
			cancelled=true;
		}
	}
}
