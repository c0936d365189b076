/*
 * A stand-in for the outside library com.yarolegovich.slidingrootnav (not served by any registry here),
 * written from the app's calls (MainActivity): the handle inject() returns.
 */
package com.yarolegovich.slidingrootnav;

/** An injected side menu: its open/closed state and the layout that holds menu and content. */
public interface SlidingRootNav {

    /** True once closeMenu was called (or the menu started closed), false once openMenu was called. */
    boolean isMenuClosed();

    void openMenu(boolean animated);

    void closeMenu(boolean animated);

    /** The layout holding the menu (underneath) and the content (on top). */
    SlidingRootNavLayout getLayout();
}
