/*
 * Shows one national anthem: the country name as the title, the team flag, the anthem title and
 * its text. All of it comes from an Anthem passed in the launch intent.
 */
package com.dorvania.minsk2014.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.api.entity.Anthem;
import com.dorvania.minsk2014.api.entity.Team;
import com.dorvania.minsk2014.utils.TeamUtils;

public class AnthemActivity extends BaseActivity {
	private static final String EXTRA_ANTHEM = "extra_anthem";
	public static void launch(Activity activity, Anthem anthem) {
		Intent intent = new Intent(activity, AnthemActivity.class);
		intent.putExtra(EXTRA_ANTHEM, anthem);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anthem);
		// Only launch puts this extra in, so the screen must be started through launch.
		Anthem anthem = getIntent().getParcelableExtra(EXTRA_ANTHEM);

		getActionBar().setTitle(anthem.countryName);

		// The flag image comes from the team found by the anthem's country id.
		Team team = TeamUtils.getTeam(anthem.countryId);
		((ImageView) findViewById(R.id.iv_national_flag)).setImageResource(team.logoId);
		((TextView) findViewById(R.id.title)).setText(anthem.anthemTitle);
		((TextView) findViewById(R.id.text)).setText(anthem.anthemText);

	}
}
