/*
 * Shows a city guide page from a locale-specific HTML file in the app's files directory and turns
 * its links into in-app navigation. The WebView client catches every link. App-scheme links open a
 * place, a category list, the sights tab, the guide or the metro map. Any other scheme goes out as
 * an ACTION_VIEW intent. The host must be a CityInfoActivity, which onAttach casts to and onDetach
 * releases.
 */
package com.dorvania.minsk2014.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvania.minsk2014.R;
import com.dorvania.minsk2014.activity.CityInfoActivity;
import com.dorvania.minsk2014.activity.MinskGuideActivity;
import com.dorvania.minsk2014.activity.MinskMetroActivity;
import com.dorvania.minsk2014.activity.PlaceDetailsActivity;
import com.dorvania.minsk2014.activity.PlacesCategoryListActivity;
import com.dorvania.minsk2014.api.db.HockeyContract;
import com.dorvania.minsk2014.api.entity.Place;

import java.io.File;
import java.util.Locale;

public class AboutMinskFragment extends Fragment {

	private static final String SCHEME_APP = "app";
	private static final String ALL_PLACES = "allplaces";
	private static final String SUBWAY_SCHEME = "subwayscheme";
	private CityInfoActivity mActivity;
	private Context mContext;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (CityInfoActivity) activity;
		// The application context outlives the activity, and the background query thread relies on
		// it.
		mContext = activity.getApplicationContext();
	}

	@Override
	public void onDetach() {
		mActivity = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fgt_about_minsk, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		WebView webView = (WebView) view.findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(mWebViewClient);
		// The page is read from files/about_minsk, for example files/about_minsk/minsk_en.html.
		String path = mContext.getFilesDir().getPath() + File.separator + "about_minsk" + File.separator
				+ getFileName();
		webView.loadUrl("file:///" + path);
	}

	private WebViewClient mWebViewClient = new WebViewClient() {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				final Uri uri = Uri.parse(url);
				if (TextUtils.equals(uri.getScheme(), SCHEME_APP)) {
					long id = ContentUris.parseId(uri);
					if (id > 0) {
						// The provider query runs off the UI thread, and the details screen opens
						// only if the fragment is still attached when the query finishes.
						new Thread(new Runnable() {

							@Override
							public void run() {
								ContentResolver r = mContext.getContentResolver();
								Uri pUri = Uri.withAppendedPath(HockeyContract.Places.CONTENT_URI,
										uri.getLastPathSegment());
								Cursor c = r.query(pUri, null, null, null, null);
								if (c != null) {
									// The user may have left the screen while the query ran.
									Activity activity = AboutMinskFragment.this.getActivity();
									if (c.moveToFirst() && activity != null) {
										Place p = new Place(c);
										PlaceDetailsActivity.launch(activity, p);
									}
									c.close();
								}
							}
						}).start();
					} else {
						// Without a positive id, the authority names the target; any unknown
						// authority is passed on as a category name.
						String authority = uri.getAuthority();
						if (TextUtils.equals(authority, ALL_PLACES)) {
							MinskGuideActivity.launch(mActivity);
						} else if (TextUtils.equals(authority, SUBWAY_SCHEME)) {
							MinskMetroActivity.launch(mActivity);
						} else if (TextUtils.equals(authority, MinskSightsFragment.CATEGORY_SIGHTS)) {
							mActivity.swipeToSights();
						} else {
							PlacesCategoryListActivity.launch(mActivity, authority);
						}
					}
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			} catch (Throwable e) {
				Log.e("zzz", "error when override url", e);
			}
			// Returning true, even after an error, keeps the WebView from loading any link itself.
			return true;
		};
	};

	private String getFileName() {
		String fileName = null;
		// Only Russian gets the Russian page; every other language falls back to English.
		String language = Locale.getDefault().getLanguage();
		if (TextUtils.equals(language, "ru")) {
			fileName = "minsk_ru.html";
		} else {
			fileName = "minsk_en.html";
		}
		return fileName;
	}

}
