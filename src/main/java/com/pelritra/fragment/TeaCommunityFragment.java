/*
 * A Fragment that, on creating its view, inflates a layout holding a WebView, enables JavaScript,
 * loads the community URL from resources and clears MainActivity.isCommunityExited. goBack lets
 * the host send Back through the WebView history and, on the first page, sets that flag and
 * finishes the activity. onResume and onPause report page start and page end to MobclickAgent.
 */
package com.pelritra.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelritra.activity.MainActivity;
import com.pelritra.tea.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Tea community tab: shows the community site (R.string.teacommunityurl) in a WebView.
 */
public class TeaCommunityFragment extends Fragment {
	private Activity activity;
	private WebView webview;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity is kept for getString and finish; onAttach runs before onCreateView, so it
		// is set by the time the view is built.
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null root drops the layout params of the XML root element.
		View view = inflater.inflate(R.layout.teacommunityfragment, null);
		webview = (WebView) view.findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Pages of the community open in this WebView, so Back can step through them.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(activity.getString(R.string.teacommunityurl));
		MainActivity.isCommunityExited = false;
		return view;
	}

	/**
	 * Called by MainActivity for the Back key while this tab is shown: steps back in the
	 * community pages; on the first page the user leaves the community, and the app closes as
	 * Back does on the other tabs.
	 */
	public void goBack() {
		if (webview != null && webview.canGoBack()) {
			webview.goBack();
		} else {
			// The flag is set before finish(), so it is already true when the activity's finishing
			// callbacks run.
			MainActivity.isCommunityExited = true;
			activity.finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the page name MainScreen; paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}
}
