// Stand-in for the Android support library's ViewPager: a small working pager showing one page at a time.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
	public interface OnPageChangeListener {
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private PagerAdapter adapter;
	private OnPageChangeListener listener;
	private int current = -1;
	private Object currentPage;
	private float downX;
	private float downY;
	private boolean tracking;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagerAdapter adapter) {
		removePage();
		this.adapter = adapter;
		current = -1;
		if (adapter != null && adapter.getCount() > 0) {
			setCurrentItem(0);
		}
	}

	public void setOnPageChangeListener(OnPageChangeListener listener) {
		this.listener = listener;
	}

	public int getCurrentItem() {
		return Math.max(current, 0);
	}

	public void setCurrentItem(int item) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		int position = Math.max(0, Math.min(item, adapter.getCount() - 1));
		if (position == current) {
			return;
		}
		removePage();
		current = position;
		// Only one page exists at a time, unlike the support ViewPager, which by default also
		// keeps one neighbouring page on each side.
		currentPage = adapter.instantiateItem(this, position);
		if (listener != null) {
			listener.onPageScrolled(position, 0f, 0);
			listener.onPageSelected(position);
			listener.onPageScrollStateChanged(0);
		}
	}

	private void removePage() {
		if (adapter != null && currentPage != null) {
			adapter.destroyItem(this, current, currentPage);
		}
		currentPage = null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			tracking = true;
			return false;
		case MotionEvent.ACTION_MOVE:
			return tracking && Math.abs(event.getX() - downX) > threshold()
					&& Math.abs(event.getX() - downX) > Math.abs(event.getY() - downY);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			tracking = true;
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (tracking) {
				float dx = event.getX() - downX;
				if (Math.abs(dx) > threshold() && Math.abs(dx) > Math.abs(event.getY() - downY)) {
					tracking = false;
					// The page turns as soon as a move passes 24 dp, unlike the support ViewPager,
					// which decides on release from the distance and the fling speed.
					setCurrentItem(getCurrentItem() + (dx < 0 ? 1 : -1));
				}
			}
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				tracking = false;
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			return true;
		default:
			return true;
		}
	}

	private float threshold() {
		return 24 * getResources().getDisplayMetrics().density;
	}
}
