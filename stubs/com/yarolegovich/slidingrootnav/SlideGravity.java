/*
 * A stand-in for the outside library com.yarolegovich.slidingrootnav (not served by any registry here),
 * written from the app's calls (MainActivity): the side the menu is on.
 */
package com.yarolegovich.slidingrootnav;

/** The side of the window the menu lies on; the content moves aside toward the other side. */
public enum SlideGravity {
    LEFT, RIGHT
}
