// Stand-in for the sliding side-menu library (own code written from the app's calls): the content slides aside to show a menu behind it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout menuFrame;
    private final FrameLayout contentFrame;
    private final Paint shadowPaint = new Paint();
    private final int touchSlop;
    private int mode = LEFT;
    private int touchMode = TOUCHMODE_MARGIN;
    private int behindOffset;
    private int shadowWidth;
    private boolean fadeEnabled = true;
    private float fadeDegree = 0.33f;
    /** 0 when the content covers the menu, 1 when the menu is fully open. */
    private float openFraction;
    private boolean menuShowing;
    private ValueAnimator animator;
    private OnClosedListener onClosedListener;
    private float downX, downY;
    private boolean dragging;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        menuFrame = new FrameLayout(context);
        contentFrame = new FrameLayout(context);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOpenFraction(0f);
    }

    /**
     * Puts this view in place of the activity's window content (SLIDING_WINDOW) or of its content
     * view (SLIDING_CONTENT), and takes that view as the sliding content.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (getParent() != null) throw new IllegalStateException("SlidingMenu is already attached");
        ViewGroup parent = slideStyle == SLIDING_WINDOW
                ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        View content = parent.getChildAt(0);
        parent.removeView(content);
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (content.getBackground() == null) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
            int background = a.getResourceId(0, 0);
            a.recycle();
            if (background != 0) content.setBackgroundResource(background);
        }
        setContent(content);
    }

    private void setContent(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        menuFrame.removeAllViews();
        if (view.getLayoutParams() == null) view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menuFrame.addView(view);
    }

    public void setMenu(int layoutRes) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutRes, menuFrame, false));
    }

    /** LEFT or RIGHT: the side the menu opens on. */
    public void setMode(int mode) {
        // Any value other than RIGHT behaves as LEFT here, while the library throws
        // IllegalStateException for a mode that is not one of its LEFT, RIGHT or LEFT_RIGHT.
        this.mode = mode;
        placeMenu();
    }

    /** How a swipe over the closed content opens the menu: from the edge, anywhere, or not at all. */
    public void setTouchModeAbove(int touchMode) {
        this.touchMode = touchMode;
    }

    /** Width of the content strip left visible while the menu is open, in pixels. */
    public void setBehindOffset(int offset) {
        behindOffset = offset;
        placeMenu();
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(getResources().getDimensionPixelSize(resId));
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
        setOpenFraction(openFraction);
    }

    /** How far the menu is faded while it is still closed (0 none, 1 full). */
    public void setFadeDegree(float degree) {
        // Any degree is accepted here, while the library throws IllegalStateException for a fade
        // degree below 0 or above 1.
        fadeDegree = degree;
        setOpenFraction(openFraction);
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void toggle() {
        if (menuShowing) showContent();
        else showMenu();
    }

    public void showMenu() {
        slideTo(true);
    }

    public void showContent() {
        slideTo(false);
    }

    private void placeMenu() {
        LayoutParams lp = (LayoutParams) menuFrame.getLayoutParams();
        lp.leftMargin = mode == RIGHT ? behindOffset : 0;
        lp.rightMargin = mode == RIGHT ? 0 : behindOffset;
        menuFrame.setLayoutParams(lp);
        setOpenFraction(openFraction);
    }

    private int menuWidth() {
        return Math.max(1, getWidth() - behindOffset);
    }

    private void setOpenFraction(float fraction) {
        openFraction = Math.max(0f, Math.min(1f, fraction));
        contentFrame.setTranslationX((mode == RIGHT ? -1 : 1) * openFraction * menuWidth());
        menuFrame.setVisibility(openFraction > 0 ? VISIBLE : INVISIBLE);
        // The menu is faded by lowering its own alpha, while the library keeps the menu opaque and
        // paints a black overlay over it whose opacity grows with fadeDegree as the menu closes.
        menuFrame.setAlpha(fadeEnabled ? 1f - fadeDegree * (1f - openFraction) : 1f);
        invalidate();
    }

    private void slideTo(final boolean open) {
        final boolean closing = !open && (menuShowing || openFraction > 0);
        menuShowing = open;
        if (animator != null) animator.cancel();
        if (!isShown() || getWidth() == 0) {
            setOpenFraction(open ? 1f : 0f);
            if (closing && onClosedListener != null) onClosedListener.onClosed();
            return;
        }
        animator = ValueAnimator.ofFloat(openFraction, open ? 1f : 0f);
        // The slide always takes 250 ms here, while the library's scroller works out the duration
        // from the distance and the fling speed, up to a cap.
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setOpenFraction((Float) a.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (cancelled) return;
                setOpenFraction(open ? 1f : 0f);
                if (closing && onClosedListener != null) onClosedListener.onClosed();
            }
        });
        animator.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setOpenFraction(openFraction);
    }

    private boolean onContent(float x) {
        float left = contentFrame.getLeft() + contentFrame.getTranslationX();
        return x >= left && x <= left + contentFrame.getWidth();
    }

    /** Whether a move over the closed content is a swipe that opens the menu. */
    private boolean opensMenu(MotionEvent ev) {
        float dx = ev.getX() - downX, margin = 48 * getResources().getDisplayMetrics().density;
        boolean fromEdge = touchMode == TOUCHMODE_FULLSCREEN || touchMode == TOUCHMODE_MARGIN
                && (mode == RIGHT ? downX > getWidth() - margin : downX < margin);
        return fromEdge && (mode == RIGHT ? dx < -touchSlop : dx > touchSlop) && Math.abs(dx) > Math.abs(ev.getY() - downY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return menuShowing && onContent(downX);
            case MotionEvent.ACTION_MOVE:
                dragging = !menuShowing && opensMenu(ev);
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                return menuShowing || touchMode != TOUCHMODE_NONE;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) dragging = menuShowing ? Math.abs(dx) > touchSlop : opensMenu(ev);
                if (dragging) setOpenFraction((menuShowing ? 1f : 0f) + (mode == RIGHT ? -dx : dx) / menuWidth());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release settles on whichever side the drag is past half of, with no regard
                // to fling speed, while the library also opens or closes on a fast enough fling.
                if (dragging) slideTo(openFraction > 0.5f);
                else if (menuShowing && onContent(downX)) showContent();
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadowWidth <= 0 || openFraction <= 0) return;
        float edge = mode == RIGHT ? contentFrame.getRight() + contentFrame.getTranslationX()
                : contentFrame.getLeft() + contentFrame.getTranslationX();
        float end = mode == RIGHT ? edge + shadowWidth : edge - shadowWidth;
        // A built-in dark gradient is drawn whenever a shadow width is set, while the library
        // draws only a shadow drawable given to it and draws nothing without one.
        shadowPaint.setShader(new LinearGradient(edge, 0, end, 0, 0x66000000, 0, Shader.TileMode.CLAMP));
        canvas.drawRect(Math.min(edge, end), 0, Math.max(edge, end), getHeight(), shadowPaint);
    }
}
