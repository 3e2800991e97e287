package com.obbedor.app.core.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.android.tongyi.zhangguibaoshouyin.report.adapter.WheelAdapter;
import com.obbedor.app.core.listener.OnWheelChangedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items: the middle row is the current item, dragging or flinging turns
 * the wheel, and it always comes to rest on a whole item. The current item is kept inside the
 * adapter's range, so a shorter adapter (a shorter month) moves it to the last item.
 */
public class WheelView extends View {

	/** Extra pixels added to the text height of every row; shared by all wheels. */
	public static int ADDITIONAL_ITEM_HEIGHT = 15;

	private static final int VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_DURATION = 300;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private String label;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final TextPaint itemPaint;
	private final TextPaint valuePaint;
	private final Paint centerPaint;
	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	/** How far, in pixels, the rows are moved down from their resting place. */
	private int scrollingOffset = 0;
	private int lastScrollY = 0;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics());
		itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setTextSize(textSize);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		centerPaint = new Paint();
		// A translucent black band marks the middle row.
		centerPaint.setColor(0x22000000);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling, so the finger holds the wheel.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the old position less the new one, so it is negated: a finger
				// moving down gives a positive delta and moves the rows down.
				doScroll(Math.round(-distanceY));
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The fling starts at 0; scrollStep scrolls by the change of getCurrY from frame
				// to frame.
				lastScrollY = 0;
				// Bounds of half the int range are never reached, and frame differences cannot
				// overflow.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postOnAnimation(scrollStep);
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = getItemsCount();
		// Only an item past the new end is moved, to the last item; with no items currentItem is
		// left as it was.
		if (count > 0 && currentItem >= count) {
			setCurrentItem(count - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes are held at the ends, on a cyclic wheel too (day 31 of a 30-day month
	 * is day 30); with no items the call does nothing. Changing listeners hear of every change.
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// The offset is dropped so the new item rests exactly in the middle.
		scrollingOffset = 0;
		changeItem(Math.max(0, Math.min(index, count - 1)));
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeItem(int index) {
		// The same item again calls no listeners.
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private static int wrap(int index, int count) {
		// Java's % can be negative, hence the + count: e.g. wrap(-1, 12) is 11 and wrap(13, 12) is
		// 1.
		return ((index % count) + count) % count;
	}

	private int getItemHeight() {
		Paint.FontMetricsInt fm = valuePaint.getFontMetricsInt();
		// At least 1, so divisions by the row height never divide by zero.
		return Math.max(1, fm.descent - fm.ascent + ADDITIONAL_ITEM_HEIGHT);
	}

	/** Moves the rows by delta pixels, turning the current item once a whole row has passed. */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// Division truncates toward zero, so what is left keeps its sign and stays under one row:
		// e.g. height 40 and offset 95 give 2 steps, item current - 2 and 15 px left.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (cyclic) {
			pos = wrap(pos, count);
			scrollingOffset -= steps * itemHeight;
		} else if (pos < 0 || pos >= count) {
			pos = Math.max(0, Math.min(pos, count - 1));
			scrollingOffset = 0;
		} else {
			scrollingOffset -= steps * itemHeight;
		}
		changeItem(pos);
		invalidate();
	}

	/** Scrolls the rows to the nearest resting place. */
	private void justify() {
		if (scrollingOffset == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		int target = 0;
		// More than half a row goes on to the next item: e.g. height 40 and offset 25 scroll 15 px
		// more, and doScroll then turns one item and leaves 0.
		if (scrollingOffset > itemHeight / 2) {
			target = itemHeight;
		} else if (scrollingOffset < -itemHeight / 2) {
			target = -itemHeight;
		}
		// The scroller starts at 0, so the frame differences start from 0 too.
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, target - scrollingOffset, JUSTIFY_DURATION);
		postOnAnimation(scrollStep);
	}

	/** One animation frame of a fling or of justify; at the end of a fling the wheel justifies. */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollY);
				lastScrollY = y;
				// After justify's own scroll the offset is 0, so the justify called here returns
				// at once and the frames stop.
				if (scroller.isFinished()) {
					justify();
				} else {
					postOnAnimation(this);
				}
			}
		}
	};

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items the touch is taken and nothing moves.
		if (getItemsCount() == 0) {
			return true;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Keeps a parent scroll view from taking the drag away from the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// Only a lift with no fling running justifies here; a fling justifies when it ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	private float getMaxItemWidth() {
		int length = adapter == null ? 0 : adapter.getMaximumLength();
		// The widest item is taken as maximum length times the width of "0"; at least one digit.
		return valuePaint.measureText("0") * Math.max(length, 1);
	}

	private float getLabelWidth() {
		return label == null ? 0 : valuePaint.measureText(label);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int padding = (int) valuePaint.getTextSize();
		// Padding of one text size goes on each side.
		int width = (int) (getMaxItemWidth() + getLabelWidth()) + 2 * padding;
		// Five whole rows tall, with the current one in the middle.
		int height = getItemHeight() * VISIBLE_ITEMS;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		int itemHeight = getItemHeight();
		int centerTop = (getHeight() - itemHeight) / 2;
		canvas.drawRect(0, centerTop, getWidth(), centerTop + itemHeight, centerPaint);
		if (count == 0) {
			return;
		}
		float textX = (getWidth() - getLabelWidth()) / 2;
		Paint.FontMetricsInt fm = valuePaint.getFontMetricsInt();
		// Centres the text in a row: ascent is negative, e.g. height 65, ascent -40 and descent 10
		// give (65 - 10 + 40) / 2 = 47.
		int baseline = (itemHeight - fm.descent - fm.ascent) / 2;
		// Three rows each side, one more than five visible rows need, so rows are drawn as they
		// slide in.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int k = -half; k <= half; k++) {
			int index = currentItem + k;
			if (cyclic) {
				index = wrap(index, count);
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			int top = centerTop + k * itemHeight + scrollingOffset;
			canvas.drawText(text, textX, top + baseline, k == 0 ? valuePaint : itemPaint);
		}
		if (label != null) {
			// The label is drawn left-aligned to the right of the widest item, in the middle row
			// only.
			valuePaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, textX + getMaxItemWidth() / 2 + valuePaint.measureText(" "),
					centerTop + baseline, valuePaint);
		}
		// valuePaint is shared, so centre alignment is put back for the next frame's items.
		valuePaint.setTextAlign(Paint.Align.CENTER);
	}
}
