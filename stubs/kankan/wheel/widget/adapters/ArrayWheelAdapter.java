// Stand-in for the wheel picker library.
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Stand-in for the wheel picker library: an item per array entry.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, android.R.layout.simple_list_item_1, NO_RESOURCE);
		this.items = items;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// Unlike the library, no range check: an out-of-range index throws.
		return items[index].toString();
	}

	public int getItemsCount() {
		return items.length;
	}
}
