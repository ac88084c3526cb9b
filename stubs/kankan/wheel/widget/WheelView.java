// Stand-in for the wheel picker library.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;
import android.widget.TextView;

import kankan.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the wheel picker library's wheel: hands on to the framework's NumberPicker,
 * showing the adapter's item texts.
 */
public class WheelView extends NumberPicker {
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChange(NumberPicker view, int scrollState) {
				for (OnWheelScrollListener l : scrollingListeners)
					if (scrollState == SCROLL_STATE_IDLE)
						l.onScrollingFinished(WheelView.this);
					else
						l.onScrollingStarted(WheelView.this);
			}
		});
		setOnValueChangedListener(new OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Called on every value change, while the library reports the end only when
				// scrolling stops.
				for (OnWheelScrollListener l : scrollingListeners)
					l.onScrollingFinished(WheelView.this);
			}
		});
	}

	/**
	 * Empty in this stub, unlike the library's wheel, which sets how many items it shows.
	 */
	public void setVisibleItems(int count) {
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		String[] texts = new String[adapter.getItemsCount()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = ((TextView) adapter.getItem(i, null, this)).getText().toString();
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(texts.length - 1);
		setDisplayedValues(texts);
	}

	public int getCurrentItem() {
		return getValue();
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}
}
