// Stand-in for the Android-wheel library's WheelView: a vertical picker showing the adapter's texts around the current item; dragging moves the current item and the changing listeners are told each change.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {

	private ArrayWheelAdapter<?> viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private final int itemHeight;
	private float lastY;
	/**
	 * The drag not yet turned into a change of the current item, in pixels.
	 */
	private float dragOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		textPaint.setTextSize(16 * scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> viewAdapter) {
		this.viewAdapter = viewAdapter;
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to the item (kept within the adapter's items) and tells the listeners if it changed.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Clamps an out-of-range index to the first or last item, whereas the library's non-cyclic
		// wheel ignores such an index and a cyclic one wraps it around.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (viewAdapter == null) {
			return;
		}
		float textShift = (textPaint.descent() + textPaint.ascent()) / 2f;
		int half = visibleItems / 2 + 1;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			if (i < 0 || i >= viewAdapter.getItemsCount()) {
				continue;
			}
			float y = centerY + (i - currentItem) * itemHeight + dragOffset;
			textPaint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
			canvas.drawText(viewAdapter.getItemText(i).toString(), getWidth() / 2f, y - textShift,
					textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging down brings the earlier items to the middle.
			dragOffset += event.getY() - lastY;
			lastY = event.getY();
			int count = viewAdapter.getItemsCount();
			while (dragOffset > itemHeight / 2f && currentItem > 0) {
				dragOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (dragOffset < -itemHeight / 2f && currentItem < count - 1) {
				dragOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			dragOffset = Math.max(-itemHeight / 2f, Math.min(dragOffset, itemHeight / 2f));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing simply drops the leftover drag and redraws, with no fling; the library
			// instead keeps scrolling after a fling and settles on the nearest item.
			dragOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
