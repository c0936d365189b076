/*
 * A stand-in for the outside library com.yarolegovich.slidingrootnav (not served by any registry here),
 * written from the app's calls (MainActivity): the layout put into the window by SlidingRootNavBuilder.
 */
package com.yarolegovich.slidingrootnav;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the menu underneath and the content on top. Opening moves the content aside by 70% of the
 * width, toward the side opposite the menu, and shows the menu; closing brings it back and hides it.
 * Dragging by finger is not done; the drag listeners hear the progress of openMenu/closeMenu.
 */
public class SlidingRootNavLayout extends FrameLayout implements SlidingRootNav {

    /** Told the progress, 0 (closed) to 1 (open), on each step of opening or closing. */
    public interface DragListener {
        void onDrag(float progress);
    }

    /**
     * The library moves the content by a drag distance (180dp by default) and scales it down. Here
     * it moves by 70% of the width with no scaling.
     */
    private static final float OPEN_FRACTION = 0.7f;
    private static final long DURATION_MS = 200;

    private final SlideGravity gravity;
    private final boolean contentClickableWhenOpened;
    private final List<DragListener> dragListeners = new ArrayList<>();
    private View menu;
    private View content;
    private boolean opened;
    private float progress;
    private ValueAnimator animator;

    SlidingRootNavLayout(Context context, SlideGravity gravity, boolean contentClickableWhenOpened) {
        super(context);
        this.gravity = gravity;
        this.contentClickableWhenOpened = contentClickableWhenOpened;
    }

    void setViews(View menu, View content) {
        this.menu = menu;
        this.content = content;
    }

    public void addDragListener(DragListener listener) {
        dragListeners.add(listener);
    }

    @Override
    public boolean isMenuClosed() {
        return !opened;
    }

    @Override
    public void openMenu(boolean animated) {
        moveTo(true, animated);
    }

    @Override
    public void closeMenu(boolean animated) {
        moveTo(false, animated);
    }

    @Override
    public SlidingRootNavLayout getLayout() {
        return this;
    }

    private void moveTo(boolean open, boolean animated) {
        opened = open;
        if (animator != null) animator.cancel();
        float target = open ? 1f : 0f;
        if (!animated) {
            setProgress(target);
            return;
        }
        animator = ValueAnimator.ofFloat(progress, target).setDuration(DURATION_MS);
        animator.addUpdateListener(a -> setProgress((Float) a.getAnimatedValue()));
        animator.start();
    }

    private void setProgress(float p) {
        progress = p;
        applyTranslation();
        menu.setVisibility(p > 0f ? VISIBLE : INVISIBLE);
        for (DragListener listener : new ArrayList<>(dragListeners)) listener.onDrag(p);
    }

    private void applyTranslation() {
        float sign = gravity == SlideGravity.LEFT ? 1f : -1f;
        content.setTranslationX(sign * getWidth() * OPEN_FRACTION * progress);
    }

    /** The width is known only after layout, so the content is moved again then. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyTranslation();
    }

    /** With withContentClickableWhenMenuOpened(false), a touch on the moved content closes the menu. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return blocksContent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!blocksContent(ev)) return super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) closeMenu(true);
        return true;
    }

    private boolean blocksContent(MotionEvent ev) {
        return opened && !contentClickableWhenOpened
                && ev.getX() >= content.getX() && ev.getX() < content.getX() + content.getWidth();
    }
}
