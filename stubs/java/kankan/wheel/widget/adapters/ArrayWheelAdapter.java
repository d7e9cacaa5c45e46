// Stand-in for the Android-wheel library's ArrayWheelAdapter: the texts of a WheelView, from an array.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		// An out-of-range index throws here; the library returns null.
		return String.valueOf(items[index]);
	}
}
