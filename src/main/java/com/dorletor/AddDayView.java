/*
 * Screen for adding a day: it reuses the parent's layout setup, preselects the solar option when
 * the language resource equals "1", then loads an ad.
 */
package com.dorletor;

import android.os.Bundle;
import android.widget.LinearLayout;

public class AddDayView extends DealDayView{	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initLayout();
		if(getResources().getString(R.string.language).equals("1")) {
			isSolar.setChecked(true);
			isLunar.setChecked(false);
		}
		
		//load ad
	    LinearLayout layout = (LinearLayout) findViewById(R.id.adView);
	    initAd(layout, this);	    
	}
}
