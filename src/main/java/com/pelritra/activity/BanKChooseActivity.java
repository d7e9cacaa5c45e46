/*
 * Lets the user pick a bank from a fixed list and hands the choice back to the activity that
 * started this one for a result. onCreate turns each string resource in BANKS into a one-entry map
 * under "itemtext", in array order. The item-click handler reads the same key at the tapped
 * position, so a list position and its bank always match. Only the localised display name travels
 * back, never the resource id.
 */
package com.pelritra.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelritra.adapter.SimpleTextAdapter;
import com.pelritra.tea.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the banks; a tap returns RESULT_OK with the bank's name under "bankname". Back returns
 * RESULT_CANCELED.
 */
public class BanKChooseActivity extends Activity {
	/**
	 * The order here is the order on screen; a new bank needs its string resource added here.
	 */
	private static final int[] BANKS = { R.string.ICBC, R.string.CCB, R.string.ABC, R.string.BOC,
			R.string.CMBC, R.string.CMB, R.string.CIB, R.string.BOB, R.string.BCM, R.string.GDB,
			R.string.BCCB, R.string.HSBC, R.string.HB, R.string.SPDB };
	private View returnicon;
	private ListView banklist;
	private List<Map<String, Object>> banks = new ArrayList<Map<String, Object>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bankchooseactivity);
		returnicon = findViewById(R.id.bankback);
		returnicon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set explicitly here; the system back key also ends with RESULT_CANCELED, the
				// default when no result was set.
				setResult(RESULT_CANCELED);
				BanKChooseActivity.this.finish();
				BanKChooseActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		// banks is filled only here, once per instance, so each bank appears once.
		for (int i = 0; i < BANKS.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("itemtext", getString(BANKS[i]));
			banks.add(map);
		}
		banklist = (ListView) findViewById(R.id.banklist);
		banklist.setAdapter(new SimpleTextAdapter(banks, this));
		banklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// A tap on row 0, for example, returns getString(R.string.ICBC) under "bankname".
				bundle.putString("bankname", banks.get(position).get("itemtext").toString());
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				BanKChooseActivity.this.finish();
				BanKChooseActivity.this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
		MobclickAgent.onPause(this);
	}
}
