/*
 * Stand-in for the baoyz SwipeMenuListView library's SwipeMenuCreator: fills the menu of a row
 * (the menu carries the row's adapter view type).
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
