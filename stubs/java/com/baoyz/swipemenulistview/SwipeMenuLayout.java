// Part of the SwipeMenuListView stand-in: one row, the adapter's view with the menu buttons to its right, slid left by the swipe.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

class SwipeMenuLayout extends ViewGroup {

	private View content;
	private final LinearLayout menuView;
	private SwipeMenu menu;
	/**
	 * The creator the menu was made with, so a new creator makes the menu again.
	 */
	private SwipeMenuCreator creator;
	private int itemPosition;
	/**
	 * How far the row is slid left, from 0 (closed) to the menu's width (open).
	 */
	private int offset;

	SwipeMenuLayout(Context context, View content) {
		super(context);
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		this.content = content;
		addView(content);
		menuView = new LinearLayout(context);
		menuView.setOrientation(LinearLayout.HORIZONTAL);
		addView(menuView);
	}

	View getContent() {
		return content;
	}

	void setContent(View content) {
		if (content != this.content) {
			removeView(this.content);
			this.content = content;
			addView(content, 0);
		}
	}

	/**
	 * Shows the row for the adapter position, closed.
	 */
	void bind(int itemPosition, SwipeMenuCreator creator, final SwipeMenuListView listView) {
		this.itemPosition = itemPosition;
		if (menu == null || creator != this.creator) {
			this.creator = creator;
			menu = new SwipeMenu();
			if (creator != null) {
				creator.create(menu);
			}
			menuView.removeAllViews();
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				ImageView button = new ImageView(getContext());
				button.setBackground(item.getBackground());
				if (item.getIcon() != 0) {
					button.setImageResource(item.getIcon());
				}
				button.setScaleType(ImageView.ScaleType.CENTER);
				final int index = i;
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listView.onMenuButtonClick(SwipeMenuLayout.this, index);
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
						LayoutParams.MATCH_PARENT));
			}
		}
		setOffset(0);
	}

	int getItemPosition() {
		return itemPosition;
	}

	SwipeMenu getMenu() {
		return menu;
	}

	int getMenuWidth() {
		return menuView.getMeasuredWidth();
	}

	int getOffset() {
		return offset;
	}

	/**
	 * The row jumps straight to the clamped offset, while the SwipeMenuListView library slides
	 * rows open and closed with a scroller animation.
	 */
	void setOffset(int offset) {
		this.offset = Math.max(0, Math.min(offset, getMenuWidth()));
		content.setTranslationX(-this.offset);
		menuView.setTranslationX(-this.offset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		LayoutParams lp = content.getLayoutParams();
		int contentHeightSpec = lp != null && lp.height >= 0
				? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: heightMeasureSpec;
		content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				contentHeightSpec);
		int height = content.getMeasuredHeight();
		menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		content.layout(0, 0, width, height);
		// The menu lies just right of the row and comes into view as the row slides left.
		menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
	}
}
