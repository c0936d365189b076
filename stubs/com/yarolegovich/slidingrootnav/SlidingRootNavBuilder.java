/*
 * A stand-in for the outside library com.yarolegovich.slidingrootnav (not served by any registry here),
 * written from the app's calls (MainActivity): builds the side menu and puts it into the activity's window.
 */
package com.yarolegovich.slidingrootnav;

import android.app.Activity;
import android.app.Application;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;

/** Collects the settings, then inject() puts the menu layout beside the activity's content. */
public class SlidingRootNavBuilder {

    /** The key under which the open state is kept in the activity's saved instance state. */
    private static final String KEY_MENU_OPENED = "com.yarolegovich.slidingrootnav.menu_opened";

    private final Activity activity;
    private Toolbar toolbar;
    private boolean menuOpened;
    private boolean contentClickableWhenOpened = true;
    private Bundle savedState;
    private SlideGravity gravity = SlideGravity.LEFT;
    private int menuLayoutRes;

    public SlidingRootNavBuilder(Activity activity) {
        this.activity = activity;
    }

    /** The toolbar's navigation icon opens and closes the menu (an icon is set if it has none). */
    public SlidingRootNavBuilder withToolbarMenuToggle(Toolbar toolbar) {
        this.toolbar = toolbar;
        return this;
    }

    public SlidingRootNavBuilder withMenuOpened(boolean opened) {
        this.menuOpened = opened;
        return this;
    }

    public SlidingRootNavBuilder withContentClickableWhenMenuOpened(boolean clickable) {
        this.contentClickableWhenOpened = clickable;
        return this;
    }

    /** A state saved by an earlier instance of the activity; its open state wins over withMenuOpened. */
    public SlidingRootNavBuilder withSavedState(Bundle state) {
        this.savedState = state;
        return this;
    }

    public SlidingRootNavBuilder withGravity(SlideGravity gravity) {
        this.gravity = gravity;
        return this;
    }

    public SlidingRootNavBuilder withMenuLayout(int layoutRes) {
        this.menuLayoutRes = layoutRes;
        return this;
    }

    /**
     * Takes the activity's content view out of android.R.id.content and puts it back on top of the
     * inflated menu layout, so the menu's views are found by the activity's findViewById.
     */
    public SlidingRootNav inject() {
        ViewGroup contentParent = activity.findViewById(android.R.id.content);
        View content = contentParent.getChildAt(0);
        contentParent.removeView(content);
        if (content.getBackground() == null) {
            // The menu lies underneath, so the content is given the window's background to hide it.
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            content.setBackground(a.getDrawable(0));
            a.recycle();
        }

        SlidingRootNavLayout root = new SlidingRootNavLayout(activity, gravity, contentClickableWhenOpened);
        View menu = LayoutInflater.from(activity).inflate(menuLayoutRes, root, false);
        root.addView(menu);
        root.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setViews(menu, content);
        contentParent.addView(root, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        boolean opened = savedState != null ? savedState.getBoolean(KEY_MENU_OPENED, menuOpened) : menuOpened;
        if (opened) root.openMenu(false); else root.closeMenu(false);

        if (toolbar != null) {
            // In the library the toggle's arrow follows the slide progress. Here the icon never
            // animates and only opens or closes the menu.
            if (toolbar.getNavigationIcon() == null) toolbar.setNavigationIcon(new DrawerArrowDrawable(activity));
            toolbar.setNavigationOnClickListener(v -> {
                if (root.isMenuClosed()) root.openMenu(true); else root.closeMenu(true);
            });
        }
        keepStateOnSave(root);
        return root;
    }

    /** Puts the open state into the activity's saved instance state, for withSavedState after recreation. */
    private void keepStateOnSave(SlidingRootNav nav) {
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                if (a == activity) outState.putBoolean(KEY_MENU_OPENED, !nav.isMenuClosed());
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }
        });
    }
}
