/*
 * Alarm notice screen. Each delivered intent appends its "message" extra to the text view and
 * looks up the Awoke named by the "unite_id" extra in the service container. onCreate binds
 * AwokeService and onDestroy unbinds it. On pause, the screen stops ringing on the current Awoke,
 * flushes it, sends its id to the service with option 2, and stops the bound service's alarm. The
 * OK button finishes the activity with a back transition.
 */
package com.norsato.zuoche.ui;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.norsato.R;
import app.value.QualifiedName;
import com.norsato.service.AwokeService;
import com.norsato.zuoche.traffic.Awoke;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AwokeNoticeActivity extends FragmentBaseActivity implements
		View.OnClickListener {
	
	AwokeService awokeService;
	private Awoke awoke;

	private TextView messageView;

	ServiceConnection connection = new AwokeConnection(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.awoke_notice);
		
		messageView = (TextView) findViewById(R.id.tvMessage);
		findViewById(R.id.btnOk).setOnClickListener(this);
		
		// Must run after messageView is found, since handleIntent reads and writes its text.
		handleIntent(getIntent());
		
		bindService(new Intent(this, AwokeService.class), connection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent comes first so later getIntent calls return this intent rather than the
		// launching one.
		setIntent(intent);
		handleIntent(intent);
		
		super.onNewIntent(intent);
	}
	
	private void handleIntent(Intent intent){
		String message = intent.getStringExtra("message");
		// A unite_id extra is required; without one awokeId is null and getId below throws.
		QualifiedName awokeId = (QualifiedName) intent.getSerializableExtra("unite_id");
		CharSequence oldMsg = messageView.getText();
		if(TextUtils.isEmpty(oldMsg)){
			messageView.setText(message);
		}else{
			// With "A" already shown, a new message "B" gives "A；\nB".
			messageView.setText(oldMsg+"；\n"+message);
		}
		
		awoke = (Awoke) getServiceContainer().getObject(awokeId.getId());
	}

	@Override
	protected void onPause() {
		// Stop first, then flush, so the stopped state is what gets written.
		if(awoke!=null){
			awoke.stopRinging();
			awoke.flush();
			
			final List<Awoke> oldAwokes = Arrays.asList(awoke);
			if(oldAwokes!=null && oldAwokes.size()!=0){
				Intent intent = new Intent(this, AwokeService.class);
				ArrayList<String> ids = new ArrayList<String>();
				for (Awoke item : oldAwokes) {
					ids.add(item.getKey().getId());
				}
				intent.putStringArrayListExtra("unite_ids", ids);
				intent.putExtra("option", 2);
				intent.setAction("com.norsato.zuoche.AwokeService");
				startService(intent);
			}
		}
		
		// awokeService is not assigned in this class; while it is null, stopAlarm is skipped.
		if(awokeService!=null){
			awokeService.stopAlarm();
		}
		
		super.onPause();
	}
	
	@Override
	public void onClick(View view) {
		if (R.id.btnOk == view.getId()) {
			this.finish();
			applyBackTransition();
		}
	}
	
	@Override
	protected void onDestroy() {
		unbindService(connection);
		super.onDestroy();
	}
}
