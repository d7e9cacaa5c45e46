// Stand-in for the SwipeMenuListView library's SwipeMenuListView: a ListView whose rows slide left on a horizontal swipe to show the menu the SwipeMenuCreator made; a tapped menu item is reported as (position, menu, index).
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * The position reported is the position in the adapter given to setAdapter, without header rows.
 * One row is open at a time; touching another row closes it, and so does a tap on a menu item.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private OnSwipeListener onSwipeListener;

	private final int touchSlop;
	private float downX;
	private float downY;
	private int downOffset;
	/**
	 * The row under the finger, and the row whose menu is shown.
	 */
	private SwipeMenuLayout touchedRow;
	private SwipeMenuLayout openRow;
	private boolean swiping;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
		// Rows already shown get their menus on the next getView.
		invalidateViews();
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		onMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		onSwipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		openRow = null;
		touchedRow = null;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	void onMenuButtonClick(SwipeMenuLayout row, int index) {
		row.setOffset(0);
		if (openRow == row) {
			openRow = null;
		}
		if (onMenuItemClickListener != null) {
			onMenuItemClickListener.onMenuItemClick(row.getItemPosition(), row.getMenu(), index);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchDown(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
			// Takes the gesture from a row's own buttons once it is a swipe.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!swiping && isHorizontalSwipe(ev)) {
				swiping = true;
				if (onSwipeListener != null) {
					onSwipeListener.onSwipeStart(touchedRow.getItemPosition());
				}
				// The list forgets the press, so the swipe is no item click.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				touchedRow.setOffset(downOffset + (int) (downX - ev.getX()));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only the distance slid decides here; the SwipeMenuListView library also opens the
			// row on a fast fling, whatever the distance.
			if (swiping) {
				swiping = false;
				// Opens when slid past half the menu, else closes.
				if (touchedRow.getOffset() > touchedRow.getMenuWidth() / 2) {
					touchedRow.setOffset(touchedRow.getMenuWidth());
					openRow = touchedRow;
				} else {
					touchedRow.setOffset(0);
					if (openRow == touchedRow) {
						openRow = null;
					}
				}
				if (onSwipeListener != null) {
					onSwipeListener.onSwipeEnd(touchedRow.getItemPosition());
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void touchDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		swiping = false;
		int position = pointToPosition((int) downX, (int) downY);
		View child = position == INVALID_POSITION ? null
				: getChildAt(position - getFirstVisiblePosition());
		touchedRow = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
		if (openRow != null && openRow != touchedRow) {
			openRow.setOffset(0);
			openRow = null;
		}
		downOffset = touchedRow == null ? 0 : touchedRow.getOffset();
	}

	private boolean isHorizontalSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		return touchedRow != null && touchedRow.getMenuWidth() > 0 && dx > touchSlop && dx > dy;
	}

	/**
	 * Puts each row of the app's adapter into a SwipeMenuLayout with its menu.
	 */
	private class MenuAdapter implements WrapperListAdapter {

		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeMenuLayout row = convertView instanceof SwipeMenuLayout
					? (SwipeMenuLayout) convertView : null;
			View content = adapter.getView(position, row == null ? null : row.getContent(),
					parent);
			if (row == null) {
				row = new SwipeMenuLayout(getContext(), content);
			} else {
				row.setContent(content);
			}
			if (openRow == row) {
				openRow = null;
			}
			row.bind(position, menuCreator, SwipeMenuListView.this);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}
}
