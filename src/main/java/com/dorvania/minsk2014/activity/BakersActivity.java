/*
 * A drawer screen that shows one fixed image. Its menu id marks it as the bakers entry, so the
 * drawer and the launcher can return to it.
 */
package com.dorvania.minsk2014.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.entity.HockeyMenuItem;

public class BakersActivity extends BaseDrawerActivity {

	public static void launch(Activity activity) {
		activity.startActivity(new Intent(activity, BakersActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate sets the layout, so the image view only exists after this call.
		super.onCreate(savedInstanceState);
		((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.bakers);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.layout_bakers;
	}

	@Override
	public int getMenuId() {
		return HockeyMenuItem.ID_BAKERS;
	}

}
