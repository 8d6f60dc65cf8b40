/*
 * Stand-in for PageIndicatorView's DrawController (see com.rd.PageIndicatorView): only its click
 * listener, which this app calls.
 */
package com.rd.draw.controller;

public class DrawController {

    /** Told the index of the dot the user tapped. */
    public interface ClickListener {
        void onIndicatorClicked(int position);
    }
}
