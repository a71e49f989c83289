// Stand-in for SlideAndDragListView (com.yydcdut.sdlv.Menu): the slide menu of a row. The app adds
// no menu items, so a row has nothing to slide open; the menu only carries its wannaOver flag.
package com.yydcdut.sdlv;

public class Menu {

    private final boolean mWannaOver;

    public Menu(boolean wannaOver) {
        mWannaOver = wannaOver;
    }
}
