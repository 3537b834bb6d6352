package menu;

import core.GCanvas;
import core.RM;
import core.Rect;
import core.graphics.ITBGraphics;

import game.Menus;
import game.MenusItems;
import game.Softkeys;

import gui.Widget;

import localization.Text;

import resources.Res;

/**
 * Menu system on top of the canvas: builds each menu from the menu tables (DATA_MENU and the
 * tables it points to, see src/main/data/330.txt), keeps the menu callers, the options store, the
 * language, and handles key, softkey and touch input on menus.
 */
public abstract class Menu extends GCanvas {

    /** Entries of the DATA_MENU index table. */
    private static final int MENU_DEF_MENUS = 0;
    private static final int MENU_DEF_ITEMS = 1;
    private static final int MENU_DEF_SOFTKEYS = 2;
    private static final int MENU_DEF_TYPES = 3;
    private static final int MENU_DEF_WIDGETS = 4;

    private static final int MENUS_COUNT = 32;

    /** Option slots kept by the menu: the language (-1 until chosen) and the sound. */
    private static final int OPTION_LANGUAGE = 3;
    private static final int OPTION_SOUND = 4;
    private static final int OPTIONS_COUNT = 8;

    private static final int NO_SELECTION = Integer.MIN_VALUE;

    /** Transition progress per tick, in 1/1024. */
    private static final int TRANSITION_STEP = 256;

    protected int mMenuDefinition;
    protected Rect mMenuViewPort = new Rect();
    protected Rect mViewPort = new Rect();
    protected String[] mMidletInfo;

    private int mTextMapping;
    private int mVisualOptions;
    private int mOptionsStore;
    private int[] mOptions;
    private int mSoundApplied = -1;
    private int mHoverLanguage;
    private boolean mLoaded;

    private int mCurrentMenu = -1;
    private int mPreviousMenu = -1;
    private int mHiddenMenu = -1;
    private int[] mMenuCaller = new int[MENUS_COUNT];
    private int[] mInitialSelection = new int[MENUS_COUNT];
    private int mTransitionTime = 1024;
    private int mTransitionDir;
    private boolean mBuilding;

    private Widget mGuiRoot;
    private Widget mSelected;
    private Widget[] mSoftkeys = new Widget[2];
    private Widget[] mItems;
    private int mNumItems;
    private long mItemsVisible;

    private Widget mPressed;
    private int mPressedSoftkey = -1;
    private int mDragY;
    private boolean mDragged;

    public Menu() {
        for (int i = 0; i < MENUS_COUNT; ++i) {
            mMenuCaller[i] = -1;
            mInitialSelection[i] = NO_SELECTION;
        }
    }

    // *************************************************************************
    // hooks

    protected abstract void createCustomMenu(Widget aRoot, int aMenu, int aID);

    protected void onMenuCreated(Widget aRoot, int aMenu) {
    }

    protected abstract void onPostMenuChanged(int aNewMenu);

    protected void onMenuTransitionFinished(int aCurrentMenu, int aNewMenu) {
    }

    protected abstract void predrawMenu(ITBGraphics aG, Widget aMenuRoot, int aMenu);

    protected abstract void drawSelection(ITBGraphics aG, Widget aSelected);

    /**
     * Slides the menu in from the side it comes from while aTime runs from 0 to 1024.
     */
    protected void drawTransition(ITBGraphics aG, int aTime) {
        aG.translate((mTransitionDir * (1024 - aTime) * mMenuViewPort.getWidth()) >> 10, 0);
    }

    protected void itemCreated(Widget aItem) {
    }

    protected void itemActivated(Widget aItem) {
    }

    protected void itemDeactivated(Widget aItem) {
    }

    protected abstract Widget getContainerFor(Widget aMenuRoot, Widget aItem);

    protected abstract Widget getSoftkeyArea(Widget aRoot);

    protected abstract int getSoftkeyWidgetType(int aIndex);

    protected void languageChanged() {
    }

    protected void setInitialOptions(boolean aDefaults) {
        if (aDefaults) {
            setOption(OPTION_LANGUAGE, -1);
            setOption(OPTION_SOUND, 1);
        }
    }

    protected abstract void initRMS();

    protected void setViewPort(int aX, int aY, int aWidth, int aHeight) {
        mViewPort.set(aX, aY, aWidth, aHeight);
    }

    // *************************************************************************
    // set-up

    protected void setMenuDefinitions(int aResID) {
        mMenuDefinition = aResID;
    }

    protected void setTextMapping(int aResID) {
        mTextMapping = aResID;
    }

    protected void setVisualOptions(int aResID) {
        mVisualOptions = aResID;
    }

    protected void setOptionsStoreIndex(int aStore) {
        mOptionsStore = aStore;
    }

    @Override
    protected void initialize() {
        mMidletInfo = new String[] {
            getTinlet().getAppProperty("MIDlet-Name"),
            getTinlet().getAppProperty("MIDlet-Version"),
            getTinlet().getAppProperty("MIDlet-Vendor"),
        };

        initRMS();
        loadOptions();
        mHoverLanguage = Math.max(getLanguage(), 0);

        // the start-up pack holds the menu tables, so the splash menus show while RM.load() runs
        RM.loadPack(Res.PACK_STARTUP);

        if (mViewPort.isEmpty()) {
            screenSizeChanged(getScreenWidth(), getScreenHeight());
        }
    }

    @Override
    protected void screenSizeChanged(int aWidth, int aHeight) {
        setViewPort(0, 0, aWidth, aHeight);
        mMenuViewPort.set(mViewPort);

        if (mGuiRoot != null) {
            layout();
        }
    }

    // *************************************************************************
    // options

    private void loadOptions() {
        final int[] stored = RM.getRMSInts(mOptionsStore);

        mOptions = new int[OPTIONS_COUNT];

        if (stored == null) {
            setInitialOptions(true);
        } else {
            System.arraycopy(stored, 0, mOptions, 0, Math.min(stored.length, OPTIONS_COUNT));
            setInitialOptions(false);
        }
    }

    protected int getOption(int aOption) {
        return mOptions[aOption];
    }

    /** Sets an option and writes the options store. */
    protected void setOption(int aOption, int aValue) {
        mOptions[aOption] = aValue;
        saveStore(mOptionsStore, RM.intsToBytes(mOptions));
    }

    protected void saveStore(int aStore, byte[] aData) {
        RM.setRMS(aStore, aData);
        RM.saveStore(aStore);
    }

    /** The current language index, -1 while none has been chosen. */
    protected int getLanguage() {
        return mOptions[OPTION_LANGUAGE];
    }

    /**
     * Lets the options take effect: each row of the visual options table fills a variable text
     * with the string for its option's value, and the sound follows its option.
     */
    protected void updateVisualOptions() {
        final int rows = RM.getHeight(mVisualOptions);

        for (int i = 0; i < rows; ++i) {
            final int value = getOption(RM.getValue(mVisualOptions, i, 0));
            final int text = RM.getValue(mVisualOptions, i, value != 0 ? 3 : 2);

            Text.prepareVarText(RM.getValue(mVisualOptions, i, 1), Text.t(text));
        }

        final int sound = getOption(OPTION_SOUND);
        if (sound != mSoundApplied) {
            mSoundApplied = sound;
            setSoundEnabled(sound != 0);
        }
    }

    private void setLanguage(int aLanguage) {
        Text.setLocale(aLanguage);
        Text.mapText(0, aLanguage, mTextMapping);
    }

    /** Ends loading: fonts, then the chosen language (English while none is chosen). */
    private void loadingFinished() {
        mLoaded = true;

        Text.setFontDefinition(Res.DATA_FONTS);
        setLanguage(Math.max(getLanguage(), 0));

        if (getLanguage() >= 0) {
            languageChanged();
        }
    }

    // *************************************************************************
    // menu stack

    protected int getCurrentMenu() {
        return mCurrentMenu;
    }

    protected int getPreviousMenu() {
        return mPreviousMenu;
    }

    protected int getMenuCaller(int aMenu) {
        return aMenu >= 0 && aMenu < MENUS_COUNT ? mMenuCaller[aMenu] : -1;
    }

    protected void setMenuCaller(int aMenu, int aCaller) {
        mMenuCaller[aMenu] = aCaller;
    }

    protected void setMenuInitialSelection(int aMenu, int aSelection) {
        mInitialSelection[aMenu] = aSelection;
    }

    protected Widget getGuiRoot() {
        return mGuiRoot;
    }

    protected int getMenuTransitionTime() {
        return mTransitionTime;
    }

    protected boolean isMenuFlagSet(int aMenu, int aFlag) {
        return (RM.getValue(menuTable(MENU_DEF_MENUS), aMenu, Menus.MENUS_FLAGS) & aFlag) != 0;
    }

    /** Shows aMenu over the current one, which becomes its caller. Ids outside 0..31 are ignored. */
    protected void pushMenu(int aMenu) {
        if (aMenu < 0 || aMenu >= MENUS_COUNT) {
            return;
        }

        final int caller = mHiddenMenu >= 0 ? mHiddenMenu : mCurrentMenu;
        mHiddenMenu = -1;

        if (caller != aMenu) {
            mMenuCaller[aMenu] = caller;
        }
        showMenu(aMenu, 1);
    }

    /** Puts aMenu under the current one without showing it: the next pushed menu returns to it. */
    protected void pushHiddenMenu(int aMenu) {
        mMenuCaller[aMenu] = mCurrentMenu;
        mHiddenMenu = aMenu;
    }

    /** Returns to the caller of the current menu, if it has one. */
    protected void popMenu() {
        final int caller = getMenuCaller(mCurrentMenu);

        if (caller >= 0) {
            showMenu(caller, -1);
        }
    }

    /** Shows aMenu in place of the current one; aDirection 1 is forward, -1 back. */
    protected void changeMenu(int aMenu, int aDirection) {
        if (aMenu >= 0 && aMenu < MENUS_COUNT) {
            showMenu(aMenu, aDirection);
        }
    }

    private int menuTable(int aIndex) {
        return RM.getValue(mMenuDefinition, aIndex);
    }

    /**
     * Adds a menu item to the container that getContainerFor picks and gives it the menu item id;
     * returns the next id.
     */
    protected int addWidget(Widget aRoot, Widget aItem, int aMenuItemID) {
        getContainerFor(aRoot, aItem).addChild(aItem);
        aItem.setMenuItemID(aMenuItemID);
        itemCreated(aItem);

        return aMenuItemID + 1;
    }

    private boolean isTrue(int aCondition) {
        return aCondition == 0 || evaluateCondition(aCondition);
    }

    private void showMenu(int aMenu, int aDirection) {
        final int menus = menuTable(MENU_DEF_MENUS);
        final int items = menuTable(MENU_DEF_ITEMS);
        final int softkeys = menuTable(MENU_DEF_SOFTKEYS);
        final int types = menuTable(MENU_DEF_TYPES);
        final int widgets = menuTable(MENU_DEF_WIDGETS);

        if (mCurrentMenu >= 0) {
            // coming back, the menu selects the item that was selected when it was left
            if (mSelected != null) {
                mInitialSelection[mCurrentMenu] = mSelected.getMenuItemID();
            }

            final int exit = RM.getValue(menus, mCurrentMenu, Menus.MENUS_EXIT);
            if (exit != 0) {
                executeAction(exit);
            }
        }

        mPreviousMenu = mCurrentMenu;
        mCurrentMenu = aMenu;
        mSelected = null;
        mPressed = null;
        mPressedSoftkey = -1;
        mBuilding = true;

        final Widget root = new Widget();
        root.initWidget(types, widgets, RM.getValue(menus, aMenu, Menus.MENUS_WIDGET));

        // items from the items table
        mItems = new Widget[RM.getHeight(items)];
        mNumItems = 0;
        int id = 0;
        for (int i = 0, n = RM.getHeight(items); i < n; ++i) {
            if (RM.getValue(items, i, MenusItems.ITEMS_PARENT) == aMenu) {
                final Widget item = new Widget();
                item.initWidget(types, widgets, RM.getValue(items, i, MenusItems.ITEMS_WIDGET));

                final int text = RM.getValue(items, i, MenusItems.ITEMS_TEXT);
                final Widget label = item.findByType(1);
                if (text != -1 && label != null) {
                    label.setText(text);
                }

                final int image = RM.getValue(items, i, MenusItems.ITEMS_IMAGE);
                final Widget picture = item.findByType(0);
                if (image != -1 && picture != null) {
                    picture.setImage(image);
                }

                item.setActivateAction(RM.getValue(items, i, MenusItems.ITEMS_ACTIVATE));
                item.setDeactivateAction(RM.getValue(items, i, MenusItems.ITEMS_DEACTIVATE));
                item.setClickAction(RM.getValue(items, i, MenusItems.ITEMS_CLICK));
                item.setEnabled(isTrue(RM.getValue(items, i, MenusItems.ITEMS_ENABLED)));
                item.setVisibleCondition(RM.getValue(items, i, MenusItems.ITEMS_VISIBLE));

                mItems[mNumItems++] = item;
                id = addWidget(root, item, id);
            }
        }

        // softkeys: slot 0 left, slot 1 right; a back softkey shows only where there is a caller
        for (int slot = 0; slot < 2; ++slot) {
            final int key = RM.getValue(menus, aMenu, Menus.MENUS_OK + slot);
            mSoftkeys[slot] = null;

            if (key >= 0) {
                final int action = RM.getValue(softkeys, key, Softkeys.SOFTKEYS_ACTION);

                if (getAction(action) != 19 || mMenuCaller[aMenu] >= 0) {
                    final int type = RM.getValue(softkeys, key, Softkeys.SOFTKEYS_TYPE);
                    final Widget softkey = new Widget();
                    softkey.initFromType(types, getSoftkeyWidgetType(type));
                    softkey.setImage(RM.getValue(softkeys, key, Softkeys.SOFTKEYS_IMAGE));
                    softkey.setText(RM.getValue(softkeys, key, Softkeys.SOFTKEYS_TEXT));
                    softkey.setClickAction(action);
                    softkey.setVisibleCondition(RM.getValue(softkeys, key, Softkeys.SOFTKEYS_VISIBLE_CONDITION));
                    softkey.setSelectable(false);

                    Widget area = getSoftkeyArea(root);
                    if (area == null) {
                        area = root;
                    }
                    area.addChild(softkey);
                    mSoftkeys[type] = softkey;
                }
            }
        }

        final int custom = RM.getValue(menus, aMenu, Menus.MENUS_CREATE);
        if (custom > 0) {
            createCustomMenu(root, aMenu, custom);
        }

        onMenuCreated(root, aMenu);

        mGuiRoot = root;
        mBuilding = false;
        mItemsVisible = itemsVisible();

        final int enter = RM.getValue(menus, aMenu, Menus.MENUS_ENTER);
        if (enter != 0) {
            executeAction(enter);
        }

        if (mCurrentMenu != aMenu) {
            // the enter action went on to another menu
            return;
        }

        root.validate(mMenuViewPort, this);

        final int initial = mInitialSelection[aMenu];
        Widget first = null;
        if (initial != NO_SELECTION) {
            first = root.findByMenuItemID(initial < 0 ? -1 - initial : initial);
        }
        if (first == null || !first.isSelectable()) {
            first = nextSelectable(null, 1);
        }
        select(first);

        if (mCurrentMenu != aMenu) {
            return;
        }

        layout();
        onPostMenuChanged(aMenu);

        mTransitionDir = aDirection;
        mTransitionTime = 0;
    }

    /** Lays the current menu out and scrolls the selection into view. */
    private void layout() {
        mGuiRoot.validate(mMenuViewPort, this);

        if (mSelected != null && mGuiRoot.scrollTo(mSelected)) {
            mGuiRoot.validate(mMenuViewPort, this);
        }
    }

    /** One bit per item of the current menu: whether its visible condition holds. */
    private long itemsVisible() {
        long bits = 0;

        for (int i = 0; i < mNumItems && i < 64; ++i) {
            if (isTrue(mItems[i].getVisibleCondition())) {
                bits |= 1L << i;
            }
        }

        return bits;
    }

    // *************************************************************************
    // selection

    private void select(Widget aItem) {
        if (aItem == mSelected) {
            return;
        }

        final Widget old = mSelected;
        mSelected = aItem;

        if (old != null) {
            itemDeactivated(old);
            if (old.getDeactivateAction() != 0) {
                executeAction(old.getDeactivateAction());
            }
        }

        if (aItem != null) {
            itemActivated(aItem);
            if (aItem.getActivateAction() != 0) {
                executeAction(aItem.getActivateAction());
            }
        }

        if (mGuiRoot != null && !mBuilding) {
            layout();
        }
    }

    private void click(Widget aItem) {
        if (aItem.isEnabled() && aItem.getClickAction() != 0) {
            executeAction(aItem.getClickAction());
        }
    }

    private Widget[] selectables() {
        final Widget[] all = new Widget[64];
        final int n = collectSelectables(mGuiRoot, all, 0);
        final Widget[] result = new Widget[n];
        System.arraycopy(all, 0, result, 0, n);
        return result;
    }

    private int collectSelectables(Widget aWidget, Widget[] aOut, int aCount) {
        if (aWidget.isSelectable() && aWidget.isVisible() && aCount < aOut.length) {
            aOut[aCount++] = aWidget;
        }
        for (int i = 0; i < aWidget.getNumChildren(); ++i) {
            aCount = collectSelectables(aWidget.getChild(i), aOut, aCount);
        }
        return aCount;
    }

    /** The selectable widget aStep places after aFrom (wrapping), or the first one. */
    private Widget nextSelectable(Widget aFrom, int aStep) {
        final Widget[] list = selectables();

        if (list.length == 0) {
            return null;
        }

        for (int i = 0; i < list.length; ++i) {
            if (list[i] == aFrom) {
                return list[(i + aStep + list.length) % list.length];
            }
        }

        return list[0];
    }

    // *************************************************************************
    // input

    /**
     * Keys: up/left and down/right move the selection, fire clicks it. Where nothing can be
     * selected, up and down scroll a list that does not fit; other keys are left to the game.
     */
    protected void handleInput() {
        if (mGuiRoot == null) {
            return;
        }

        if (mSelected == null) {
            final int step = mMenuViewPort.getHeight() / 8;

            if (isUP() && scroll(-step)) {
                consumeUP();
            } else if (isDOWN() && scroll(step)) {
                consumeDOWN();
            }
            return;
        }

        if (consumeUP() || consumeLEFT()) {
            select(nextSelectable(mSelected, -1));
        } else if (consumeDOWN() || consumeRIGHT()) {
            select(nextSelectable(mSelected, 1));
        } else if (consumeFIRE()) {
            click(mSelected);
        }
    }

    /** The left and right softkeys run the actions of the menu's softkeys; back is the right one. */
    protected void handleSoftkeyInput() {
        if (consumeSoftkey(262144)) {
            pressSoftkey(0);
        }
        if (consumeSoftkey(524288 | 2097152)) {
            pressSoftkey(1);
        }
    }

    private boolean scroll(int aDelta) {
        if (mGuiRoot.scrollAt(mMenuViewPort.getCenterX(), mMenuViewPort.getCenterY(), aDelta)) {
            mGuiRoot.validate(mMenuViewPort, this);
            return true;
        }
        return false;
    }

    private void pressSoftkey(int aSlot) {
        final Widget softkey = mSoftkeys[aSlot];

        if (mGuiRoot != null && softkey != null && softkey.isVisible()) {
            executeAction(softkey.getClickAction());
        }
    }

    /**
     * A press on an item selects it and a release on it clicks it; a press on a softkey runs it on
     * release; a drag scrolls. Touches that hit nothing of the menu are left to the game.
     */
    @Override
    protected boolean handleTouchscreenEvent(int aEvent, int aX, int aY) {
        if (mGuiRoot == null) {
            return false;
        }

        switch (aEvent) {
            case TOUCHSCREEN_EVENT_PRESS:
                mDragged = false;
                mDragY = aY;

                for (int slot = 0; slot < 2; ++slot) {
                    final Widget softkey = mSoftkeys[slot];
                    if (softkey != null && softkey.isVisible() && softkey.getBounds().contains(aX, aY)) {
                        mPressedSoftkey = slot;
                        return true;
                    }
                }

                mPressed = mGuiRoot.findSelectableAt(aX, aY);
                if (mPressed != null) {
                    select(mPressed);
                    return true;
                }
                return false;

            case TOUCHSCREEN_EVENT_DRAG:
                if (mPressedSoftkey >= 0) {
                    return true;
                }
                if (Math.abs(aY - mDragY) > 4 && mGuiRoot.scrollAt(aX, aY, mDragY - aY)) {
                    mDragged = true;
                    mDragY = aY;
                    mGuiRoot.validate(mMenuViewPort, this);
                    return true;
                }
                return mPressed != null;

            case TOUCHSCREEN_EVENT_RELEASE:
                if (mPressedSoftkey >= 0) {
                    final int slot = mPressedSoftkey;
                    mPressedSoftkey = -1;
                    if (mSoftkeys[slot] != null && mSoftkeys[slot].getBounds().contains(aX, aY)) {
                        pressSoftkey(slot);
                    }
                    return true;
                }
                if (mPressed != null) {
                    final Widget pressed = mPressed;
                    mPressed = null;
                    if (!mDragged && pressed == mSelected && pressed.getBounds().contains(aX, aY)) {
                        click(pressed);
                    }
                    return true;
                }
                return false;
        }

        return false;
    }

    // *************************************************************************
    // actions and conditions

    @Override
    public boolean evaluateCondition(int aCondition) {
        switch (getCondition(aCondition)) {
            case 5:
                // every resource is loaded
                return mLoaded;

            case 6:
                // the language is still to be chosen
                return getLanguage() < 0;

            default:
                return super.evaluateCondition(aCondition);
        }
    }

    @Override
    public void executeAction(int aAction) {
        final int param = getActionParam(aAction);

        switch (getAction(aAction)) {
            case 1:
                pushMenu(param);
                break;

            case 9: {
                // One loading step. RM.load() reads one resource per call, so the step loads for
                // up to 40 ms of the frame: the 331 resources take a few frames, not 331.
                final long start = currentTimeMillis();
                boolean more;

                do {
                    more = RM.load();
                } while (more && currentTimeMillis() - start < 40);

                if (!more && !mLoaded) {
                    loadingFinished();
                }
                break;
            }

            case 10:
                changeMenu(param, 1);
                break;

            case 11:
                // exit the game
                stop();
                break;

            case 12:
                // toggle an option
                setOption(param, getOption(param) != 0 ? 0 : 1);
                updateVisualOptions();
                executeAction(23);
                break;

            case 13:
                // click the selected item
                if (mSelected != null) {
                    click(mSelected);
                }
                break;

            case 15:
                // sound: 0 off, 1 on, 2 toggles
                setOption(OPTION_SOUND, param == 2 ? (getOption(OPTION_SOUND) != 0 ? 0 : 1) : param);
                updateVisualOptions();
                executeAction(23);
                break;

            case 16:
                // take the language shown by the language menu
                setOption(OPTION_LANGUAGE, mHoverLanguage);
                setLanguage(mHoverLanguage);
                updateVisualOptions();
                languageChanged();
                break;

            case 17:
                // a language of the language menu is shown: its headers follow it
                mHoverLanguage = param;
                Text.mapText(0, param, mTextMapping);
                executeAction(23);
                break;

            case 19:
                popMenu();
                break;

            case 23:
                // widgets changed: lay the menu out again
                if (mGuiRoot != null && !mBuilding) {
                    layout();
                }
                break;

            default:
                super.executeAction(aAction);
                break;
        }
    }

    // *************************************************************************
    // frame

    @Override
    protected void draw(ITBGraphics aG) {
        if (mGuiRoot == null) {
            return;
        }

        predrawMenu(aG, mGuiRoot, mCurrentMenu);

        aG.pushTranslation();

        if (mTransitionTime < 1024) {
            drawTransition(aG, mTransitionTime);
        }

        mGuiRoot.draw(aG);

        if (mSelected != null) {
            drawSelection(aG, mSelected);
        }

        aG.popTranslation();
    }

    @Override
    protected void tick() {
        handleInput();
        handleSoftkeyInput();

        if (mGuiRoot == null) {
            return;
        }

        if (mTransitionTime < 1024) {
            mTransitionTime += TRANSITION_STEP;

            if (mTransitionTime >= 1024) {
                mTransitionTime = 1024;
                onMenuTransitionFinished(mPreviousMenu, mCurrentMenu);
            }
        }

        // items whose visible condition changed show or hide
        final long visible = itemsVisible();
        if (visible != mItemsVisible) {
            mItemsVisible = visible;

            layout();
            if (mSelected != null && !mSelected.isVisible()) {
                select(nextSelectable(null, 1));
            }
        }
    }
}
