/*
 * A drawer screen of shortcut tiles. Five tiles share one click listener that opens the phrase
 * book, anthem list or metro screens, plays a horn sound, or offers taxi numbers to dial.
 */
package com.dorvania.minsk2014.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.entity.HockeyMenuItem;
import com.dorvania.minsk2014.utils.AppUtils;

public class CookiesActivity extends BaseDrawerActivity {
	
	public static void launch(Activity activity) {
		Intent intent = new Intent(activity, CookiesActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One listener serves every tile and tells them apart by view id in onClick.
		findViewById(R.id.container_anthmes).setOnClickListener(mOnClickListener);
		findViewById(R.id.container_horn).setOnClickListener(mOnClickListener);
		findViewById(R.id.container_phrasebook).setOnClickListener(mOnClickListener);
		findViewById(R.id.container_taxi).setOnClickListener(mOnClickListener);
		findViewById(R.id.container_metro).setOnClickListener(mOnClickListener);

	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.container_phrasebook:
				PhraseBookActivity.launch(CookiesActivity.this);
				
				break;
			case R.id.container_anthmes:
				AnthemListActivity.launch(CookiesActivity.this);
				break;
			case R.id.container_horn:
				// A new MediaPlayer is created on every tap and released when its horn ends.
				MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.horn);
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				mediaPlayer.start();
				break;
			case R.id.container_taxi: {
				// The same array supplies the dialog labels and the numbers dialed, so the chosen
				// row index maps straight to the number that is called.
				final String[] taxiNumbers = getResources().getStringArray(R.array.taxi_numbers);
				new AlertDialog.Builder(CookiesActivity.this).setTitle(R.string.choose_operator).setItems(taxiNumbers, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppUtils.makePhoneCall(CookiesActivity.this, taxiNumbers[which]);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
			}
				
				break;
			case R.id.container_metro:
				// Falls into default, which only breaks, so nothing else happens after the launch.
				MinskMetroActivity.launch(CookiesActivity.this);
			default:
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cookies;
	}
	@Override
	public int getMenuId() {
		return HockeyMenuItem.ID_COOKIES;
	}
}
