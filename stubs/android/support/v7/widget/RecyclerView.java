// Stand-in for the Android support library's RecyclerView: a horizontal scrolling row of adapter items.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends HorizontalScrollView {
	public abstract static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class Adapter<VH extends ViewHolder> {
		private RecyclerView view;

		public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(VH holder, int position);

		public abstract int getItemCount();

		public final void notifyDataSetChanged() {
			if (view != null) {
				view.refresh();
			}
		}
	}

	private final LinearLayout row;
	private final List<ViewHolder> holders = new ArrayList<ViewHolder>();
	private Adapter<?> adapter;

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(Adapter<?> adapter) {
		if (this.adapter != null) {
			this.adapter.view = null;
		}
		row.removeAllViews();
		holders.clear();
		this.adapter = adapter;
		if (adapter != null) {
			adapter.view = this;
			refresh();
		}
	}

	@SuppressWarnings("unchecked")
	private void refresh() {
		Adapter<ViewHolder> a = (Adapter<ViewHolder>) adapter;
		int count = a.getItemCount();
		while (holders.size() > count) {
			ViewHolder last = holders.remove(holders.size() - 1);
			row.removeView(last.itemView);
		}
		// Unlike the support library's RecyclerView, which needs a LayoutManager and recycles
		// views, this stub creates and binds one holder for every item and puts them all in one
		// horizontal row.
		while (holders.size() < count) {
			ViewHolder holder = a.onCreateViewHolder(row, 0);
			holders.add(holder);
			row.addView(holder.itemView);
		}
		for (int i = 0; i < count; i++) {
			a.onBindViewHolder(holders.get(i), i);
		}
	}
}
