/*
 * Offsets 0 to 8 within a menu item's record, with MENUSITEMS_STRIDE 9 ints per item and
 * MENUSITEMS_COUNT 169 items.
 */
package game;

public interface MenusItems {
    static final int ITEMS_WIDGET = 0;
    static final int ITEMS_IMAGE = 1;
    static final int ITEMS_TEXT = 2;
    static final int ITEMS_ACTIVATE = 3;
    static final int ITEMS_DEACTIVATE = 4;
    static final int ITEMS_CLICK = 5;
    static final int ITEMS_ENABLED = 6;
    static final int ITEMS_VISIBLE = 7;
    static final int ITEMS_PARENT = 8;
    static final int MENUSITEMS_STRIDE = 9;
    static final int MENUSITEMS_COUNT = 169;
}
