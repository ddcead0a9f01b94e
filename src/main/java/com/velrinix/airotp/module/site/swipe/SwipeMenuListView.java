/*
 * Wraps the list's adapter so that each row is a horizontal layout of the adapter's own view
 * followed by a hidden strip of buttons built by the menu creator. A leftward drag past the touch
 * slop that is more horizontal than vertical takes over the gesture. On release it shows that
 * row's strip, after hiding the one held in openMenu. A button click goes to the item-click
 * listener, whose answer decides whether the strip closes.
 */
package com.velrinix.airotp.module.site.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * A ListView whose rows each carry a menu built by the SwipeMenuCreator. Swiping a row to the left
 * shows its menu beside the row's own view, which stays in the list as the first child of the row.
 */
public class SwipeMenuListView extends ListView {

	public interface OnSwipeListener {
		void onSwipeStart(int position);
		void onSwipeEnd(int position);
	}

	public interface OnMenuItemClickListener {
		/** Returns false to close the menu after the click, true to keep it open. */
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator menuCreator;
	private OnSwipeListener onSwipeListener;
	private OnMenuItemClickListener onMenuItemClickListener;
	private final int touchSlop;
	private float downX;
	private float downY;
	private int touchPosition = INVALID_POSITION;
	private boolean swiping = false;
	private View openMenu;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
		this.onSwipeListener = onSwipeListener;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// The row under the finger; a touch outside every row gives INVALID_POSITION, and then
			// no swipe can start.
			touchPosition = pointToPosition((int) downX, (int) downY);
			swiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = downX - ev.getX();
			// dx is leftward travel: a touch down at x 300 and now at 280 gives 20, which with a
			// 16 px slop starts a swipe if the vertical drift is under 20 px; rightward drags give
			// a negative dx and never start one.
			if (!swiping && touchPosition != INVALID_POSITION && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				swiping = true;
				// The list stops treating the gesture as a tap or a scroll.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				if (onSwipeListener != null)
					onSwipeListener.onSwipeStart(touchPosition);
			}
			// Once swiping, moves are consumed so the list neither scrolls nor presses the row.
			if (swiping)
				return true;
			break;
		case MotionEvent.ACTION_UP:
			if (swiping) {
				swiping = false;
				// The menu appears on release rather than following the finger; gestures that
				// never became swipes fall through to ListView.
				openMenu(touchPosition);
				if (onSwipeListener != null)
					onSwipeListener.onSwipeEnd(touchPosition);
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void openMenu(int position) {
		// Rows are children indexed by their visible offset: position 12 with first visible
		// position 10 is child 2; a row scrolled away gives null, and nothing opens.
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null)
			return;
		closeMenu();
		// Index 1 is the menu view that MenuAdapter.getView adds after the content.
		openMenu = ((ViewGroup) row).getChildAt(1);
		openMenu.setVisibility(VISIBLE);
	}

	private void closeMenu() {
		if (openMenu != null)
			openMenu.setVisibility(GONE);
		openMenu = null;
	}

	private View createMenuView(final int position) {
		// A new menu is built on each call, so each row gets its own items and click handlers
		// bound to its position.
		final SwipeMenu menu = new SwipeMenu();
		if (menuCreator != null)
			menuCreator.create(menu);
		LinearLayout menuView = new LinearLayout(getContext());
		menuView.setVisibility(GONE);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			final int index = i;
			ImageView itemView = new ImageView(getContext());
			itemView.setBackground(items.get(i).getBackground());
			itemView.setImageDrawable(items.get(i).getIcon());
			itemView.setScaleType(ImageView.ScaleType.CENTER);
			itemView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (onMenuItemClickListener == null || !onMenuItemClickListener.onMenuItemClick(position, menu, index))
						closeMenu();
				}
			});
			menuView.addView(itemView, new LinearLayout.LayoutParams(items.get(i).getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
		}
		return menuView;
	}

	/** Puts each row of the given adapter beside its menu; the data and its observers stay the adapter's. */
	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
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

		/**
		 * Observers are registered on the wrapped adapter, so its notifyDataSetChanged reaches the
		 * list directly.
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			// The recycled row's first child is the old content view, handed back to the wrapped
			// adapter for reuse.
			View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
			if (row == null)
				row = new LinearLayout(getContext());
			else
				row.removeAllViews();
			// Zero width with weight 1 gives the content all the width the menu's buttons leave.
			row.addView(content, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			row.addView(createMenuView(position), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
			return row;
		}
	}
}
