/*
 * After each edit of the place search box, hides the result view for blank input. Otherwise it
 * shows the view and starts an input-tip query for the trimmed text. The query is limited to the
 * last located city, and answers go to the activity, which acts as the Inputtips listener.
 */
package com.norsato.zuoche.ui;

import android.text.Editable;
import android.text.TextWatcher;

import app.cache.core.CodecUtil;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.norsato.zuoche.system.account.CityVisibility;

class PoiSearchTextWatcher implements TextWatcher {
		final PoiSelectActivity activity;
		PoiSearchTextWatcher(PoiSelectActivity activity) {
			this.activity=activity;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}


		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}


		@Override
		public void afterTextChanged(Editable s) {
			// Trimming makes input of only spaces count as empty.
			String newText = s.toString().trim();
			if (CodecUtil.isNullOrEmpty(newText)) {
				this.activity.hideViews(this.activity.foundResultView);
			}else{
				this.activity.showViews(this.activity.foundResultView);
				InputtipsQuery inputtipsQuery = new InputtipsQuery(newText,
						((CityVisibility)this.activity.systemManager).getLastLocationCity());
				inputtipsQuery.setCityLimit(true);
				Inputtips inputTips = new Inputtips(this.activity,
						inputtipsQuery);
				inputTips.setInputtipsListener(this.activity);
				inputTips.requestInputtipsAsyn();
			}
		}

}
