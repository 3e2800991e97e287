package com.obbedor.app.core.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.android.tongyi.zhangguibaoshouyin.report.R;

/**
 * The main screen's left side menu. Its one child in the layout is the screen's content; the menu
 * (layout main_sliding_menu) is put to the left of it, as wide as the screen less
 * main_slidingmenu_offset, and is shown by scrolling it in. The menu starts hidden; a drag opens
 * or closes it by where it is let go.
 */
public class MainSlidingMenu extends HorizontalScrollView {

	private final int rightPadding;
	private View menu;
	private View content;
	private int menuWidth;
	private boolean showing = false;
	private ValueAnimator slide;

	public MainSlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		rightPadding = getResources().getDimensionPixelSize(R.dimen.main_slidingmenu_offset);
		setHorizontalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout's only child is taken out and put back after the menu in one horizontal row,
		// since the scroll view holds a single child.
		content = getChildAt(0);
		removeView(content);
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		menu = LayoutInflater.from(getContext()).inflate(R.layout.main_sliding_menu, row, false);
		row.addView(menu);
		row.addView(content);
		addView(row, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The menu is the screen width less the offset, never negative: e.g. 480 wide with a 60
		// offset gives 420.
		menuWidth = Math.max(0, width - rightPadding);
		menu.getLayoutParams().width = menuWidth;
		// The content is a whole screen wide, so scrolling by menuWidth hides the menu exactly.
		content.getLayoutParams().width = width;
		// The widths are set before super measures, so they take effect in this same pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// After a new layout the scroll jumps to match showing: 0 shows the menu, menuWidth
			// hides it.
			scrollTo(showing ? 0 : menuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// ends the drag without the scroll view's own fling, then settles open or closed
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			// Let go left of halfway opens: e.g. menuWidth 420 and scrollX 200, below 210, opens
			// the menu.
			showing = getScrollX() < menuWidth / 2;
			slideTo(showing ? 0 : menuWidth);
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void slideTo(int x) {
		// A running slide is cancelled so two animations never set the scroll position at once.
		if (slide != null) {
			slide.cancel();
		}
		slide = ValueAnimator.ofInt(getScrollX(), x);
		slide.setDuration(250);
		slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		slide.start();
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * Opens the menu when it is hidden, hides it when it is shown.
	 */
	public void toggle() {
		showing = !showing;
		slideTo(showing ? 0 : menuWidth);
	}
}
