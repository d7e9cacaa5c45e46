/*
 * Shows one full-screen overlay window through the system WindowManager and removes it when Back
 * is pressed or a touch lands outside the scroll area of the inflated layout. The static fields
 * hold the single window's state: showPopupWindow fills mView and mWindowManager and sets isShown,
 * and hidePopupWindow reads them to remove that same view. A second show while isShown is true
 * does nothing, and a hide before any show does nothing.
 */
package com.pelritra.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.pelritra.tea.R;

public class WindowUtils {
	private static final String LOG_TAG = "WindowUtils";
	private static View mView               = null;
	private static WindowManager mWindowManager = null;
	private static Context mContext             = null;
	/**
	 * True only between a successful addView and the matching removeView; both methods test it, so
	 * repeated show or hide calls are no-ops.
	 */
	public static Boolean isShown               = false;

	public static void showPopupWindow(final Context context) {
		if (isShown) {
			Log.i(LOG_TAG, "return cause already shown");
			return;
		}
		Log.i(LOG_TAG, "showPopupWindow");

		/**
		 * 获取ApplicationContext
		 */
		mContext = context.getApplicationContext();
		/**
		 * 获取WindowManager
		 */
		mWindowManager = (WindowManager)mContext
				.getSystemService(Context.WINDOW_SERVICE);

		// The layout is inflated with the caller's context, while the window manager comes from
		// the application context.
		mView = setUpView(context);
		mView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				Log.i(LOG_TAG, "onKey:" + event.getKeyCode() + " keyCode:" + keyCode);
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					Log.i(LOG_TAG, "onKey BACK");
					hidePopupWindow();
					return true;
				}

				return false;
			}
		});

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		/**
		 * 設置Window type
		 */
		params.type = WindowManager.LayoutParams.TYPE_PHONE;

		/**
		 * 设置Window flag
		 */
		params.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

		/**
		 * 实现透明
		 */
		params.format = PixelFormat.TRANSLUCENT;
		// Filling the whole screen makes every touch reach the root view's touch listener, which
		// decides whether the touch fell outside the content.
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		params.gravity = Gravity.LEFT;
		mWindowManager.addView(mView, params);
		// Set only once the view is added, so a failed add leaves the next call free to try again.
		isShown = true;
		Log.i(LOG_TAG, "add view");
	}

	public static void hidePopupWindow() {
		Log.i(LOG_TAG, "hide " + isShown + ", " + mView);

		// The null check on mView also covers a hide that arrives before showPopupWindow has ever
		// run.
		if (isShown && null != mView) {
			Log.i(LOG_TAG, "hidePopupWindow");
			mWindowManager.removeView(mView);
			isShown = false;
		}
    }
	
	/**
	 * The view is inflated with a null parent, so it is attached only when showPopupWindow adds it
	 * to the window manager.
	 */
	private static View setUpView(final Context context){
		Log.i(LOG_TAG, "setUp view");
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.controlpopwindow, null); 
		final View popupWindowView = view.findViewById(R.id.controlmainscroll);
		// 点击弹窗内容区域以外时关闭弹窗
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) { 
				Log.i(LOG_TAG, "onTouch");
				int x=(int) event.getX();
				int y=(int) event.getY();
				Rect rect = new Rect();

				// The rect is the visible part of controlmainscroll; a touch point outside it
				// hides the window, and a point inside leaves it open.
				popupWindowView.getGlobalVisibleRect(rect);
				Log.i(LOG_TAG, "onTouch "+": "+x+", "+y+", rect: " + rect);
				if(!rect.contains(x, y)){
					hidePopupWindow();
				}
				// Returning false leaves the touch unconsumed, so the view's own touch handling
				// still runs after this check.
				return false; 
			}});
		return view;
	}
}
