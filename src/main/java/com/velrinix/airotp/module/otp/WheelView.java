/*
 * Draws an adapter's items as a wheel three rows tall, with the current item centred at full
 * opacity and its neighbours faded. setCurrentItem changes the item and tells the changing
 * listeners. scroll animates scrollOffset from 0 to a whole number of items, and onDraw adds that
 * offset to the current item; when the animation finishes, scroll commits the move through
 * setCurrentItem and tells the scrolling listeners. Cyclic mode wraps indexes both when selecting
 * and when drawing.
 */
package com.velrinix.airotp.module.otp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of its adapter's items, drawn with the current item in the middle and its neighbours
 * above and below; scroll turns it by whole items with an animation.
 */
public class WheelView extends View {
	/** Items shown: the current one and one on each side. */
	private static final int VISIBLE_ITEMS = 3;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private Interpolator interpolator = new DecelerateInterpolator();
	private ValueAnimator scroller;
	/** How far, in items, a running scroll has turned the wheel past the current item. */
	private float scrollOffset = 0;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(24 * context.getResources().getDisplayMetrics().density);
		setBackgroundColor(0xFF37474F);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes index current (wrapped round when cyclic) and tells the changing listeners. */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0)
			return;
		int count = adapter.getItemsCount();
		if (isCyclic)
			index = ((index % count) + count) % count;
		else if (index < 0 || index >= count)
			return;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners)
				listener.onChanged(this, old, currentItem);
			invalidate();
		}
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void setDpiTextSize(float size) {
		textPaint.setTextSize(size);
		requestLayout();
		invalidate();
	}

	public void setDpiPadding(int padding) {
		setPadding(padding, padding, padding, padding);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * Turns the wheel by items (negative turns back) over time ms; at the end the item that many
	 * places on is current. A scroll still running is first brought to its end.
	 */
	public void scroll(final int items, int time) {
		// Ending the previous scroll fires its end listener, which commits its target first, so
		// the new scroll starts from where the old one lands.
		if (scroller != null)
			scroller.end();
		final int start = currentItem;
		scroller = ValueAnimator.ofFloat(0, items);
		scroller.setDuration(time);
		scroller.setInterpolator(interpolator);
		scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				// Runs from 0 to items; onDraw adds it to currentItem, so the wheel is drawn
				// between whole items.
				scrollOffset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		scroller.addListener(new AnimatorListenerAdapter() {
			public void onAnimationEnd(Animator animation) {
				// The offset is cleared before the change is committed, so the frame drawn
				// afterwards does not count the turn twice.
				scrollOffset = 0;
				setCurrentItem(start + items);
				invalidate();
				for (OnWheelScrollListener listener : scrollingListeners)
					listener.onScrollingFinished(WheelView.this);
			}
		});
		for (OnWheelScrollListener listener : scrollingListeners)
			listener.onScrollingStarted(this);
		scroller.start();
	}

	private int getItemHeight() {
		// Each row is 1.3 times the text size, truncated: 48 px text gives rows of 62 px.
		return (int) (textPaint.getTextSize() * 1.3f);
	}

	private String getItemText(int index) {
		if (adapter == null || adapter.getItemsCount() == 0)
			return null;
		int count = adapter.getItemsCount();
		if (isCyclic)
			index = ((index % count) + count) % count;
		// For a non-cyclic wheel, indexes outside the range go to the adapter unchanged;
		// NumericWheelAdapter answers null for them.
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int length = adapter == null ? 1 : adapter.getMaximumLength();
		// The width fits the longest item, counted in widths of the digit 0: a two-character
		// adapter gives twice that width plus padding.
		int width = (int) Math.ceil(textPaint.measureText("0") * length) + getPaddingLeft() + getPaddingRight();
		// The height fits three rows, so 62 px rows give 186 px plus padding; resolveSize then
		// applies the parent's limits.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float position = currentItem + scrollOffset;
		float centerY = getPaddingTop() + itemHeight * VISIBLE_ITEMS / 2f;
		// Moves the baseline so that the middle of the text, not its baseline, falls on the row's
		// y.
		float baseline = -(textPaint.ascent() + textPaint.descent()) / 2;
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		// Drawing two rows past each side of the fractional position covers every row that can
		// reach the band: position 4.4 draws indexes 2 to 7.
		for (int index = (int) Math.floor(position) - 2; index <= (int) Math.ceil(position) + 2; index++) {
			String text = getItemText(index);
			if (text == null)
				continue;
			float offset = index - position;
			// Only an item within half a row of the centre is opaque: at position 4.4, item 4
			// (offset -0.4) is, and items 3 and 5 are faded.
			textPaint.setAlpha(Math.abs(offset) < 0.5f ? 0xFF : 0x60);
			canvas.drawText(text, getWidth() / 2f, centerY + offset * itemHeight + baseline, textPaint);
		}
		canvas.restore();
	}
}
