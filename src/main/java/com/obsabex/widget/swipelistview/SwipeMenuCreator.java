/*
 * Single-method callback: create receives a SwipeMenu for the implementation to build on.
 */
package com.obsabex.widget.swipelistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
