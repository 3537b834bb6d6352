/*
 * Builds and lays out a tree of menu widgets: initWidget reads a definitions row, styles it from
 * its types row, then follows the row's child and sibling links to build the subtree. validate
 * runs two recursive passes in a fixed order: measure works bottom-up, deciding each widget's
 * visibility (from the menu's conditions and its parent's hidden child) and its preferred size;
 * place then works top-down, handing each visible child a box and sharing spare length among
 * expanding children. place also leaves mContentHeight and mScroll behind, which scrollTo,
 * scrollAt and draw read to scroll and clip columns that overflow. draw needs bounds from an
 * earlier validate and paints the fill, then the image or text, then the children.
 */
package gui;

import core.RM;
import core.Rect;
import core.graphics.ITBGraphics;

import javax.microedition.lcdui.Graphics;

import localization.Text;

import menu.Menu;

/**
 * One node of a menu's widget tree: a box, a text or an image, styled from a row of the widget
 * types table (DATA_WIDGET_TYPES, 244) and built from the widget definitions table (DATA_WIDGETS,
 * 245). Both tables are described in src/main/data/244.txt and 245.txt.
 */
public class Widget {

    /** Columns of a widget types row. */
    private static final int TYPE_KIND = 0;
    private static final int TYPE_LAYOUT = 1;
    private static final int TYPE_ANCHOR = 2;
    private static final int TYPE_ALIGN = 3;
    private static final int TYPE_SIZEFLAGS = 4;
    private static final int TYPE_WIDTH = 5;
    private static final int TYPE_HEIGHT = 6;
    private static final int TYPE_FONT = 7;
    private static final int TYPE_COLOR = 8;
    private static final int TYPE_FILL = 9;
    private static final int TYPE_SELECTABLE = 10;
    private static final int TYPE_SPACING_X = 11;
    private static final int TYPE_SPACING_Y = 12;
    private static final int TYPE_IMAGE = 13;
    private static final int TYPE_TEXT = 14;
    private static final int TYPE_GAP = 15;
    /**
     * Padding insets the content on all four sides inside the widget's own bounds, while spacing
     * is a margin kept outside them.
     */
    private static final int TYPE_PADDING = 16;
    private static final int TYPE_MIN_HEIGHT = 17;
    private static final int TYPE_MIN_WIDTH = 18;

    /** Columns of a widget definitions row. */
    private static final int DEF_TYPE = 0;
    /**
     * DEF_CHILD names the first child row and DEF_NEXT the next sibling row; a negative value ends
     * the chain.
     */
    private static final int DEF_CHILD = 1;
    private static final int DEF_NEXT = 2;
    private static final int DEF_TEXT = 3;
    private static final int DEF_IMAGE = 4;
    /**
     * When both the width and height columns are 0, the type's fixed size stays.
     */
    private static final int DEF_WIDTH = 5;
    private static final int DEF_HEIGHT = 6;

    /** Kinds, as asked for by findByType. */
    private static final int KIND_IMAGE = 0;
    private static final int KIND_TEXT = 1;

    /** Layout 2 places the children side by side, any other value one below the other. */
    private static final int LAYOUT_HORIZONTAL = 2;

    /** Size flags: 4 or 8 take the parent's whole width, 16 takes a share of its spare length. */
    private static final int SIZE_FILL_WIDTH = 12;
    private static final int SIZE_EXPAND = 16;

    /**
     * Counter shared by all widgets and restarted by globalStaticReset; find searches by the value
     * it hands out.
     */
    private static int sNextUniqueID;

    private int mUniqueID;
    /**
     * initFromType sets this to the type row, and initWidget then replaces it with the definition
     * row.
     */
    private int mWidgetID = -1;
    private int mWidgetType = -1;
    /**
     * 2 is a box, the kind a widget has until initFromType reads a kind from its types row.
     */
    private int mKind = 2;
    private int mMenuItemID = -1;

    private Widget mParent;
    private Widget[] mChildren;
    private int mNumChildren;

    private int mText = -1;
    private int mImage = -1;
    private int mFont = -1;
    private int mColor;
    private boolean mFill;
    private int mLayout;
    private int mAnchor;
    private int mAlign;
    private int mSizeFlags;
    private int mFixedWidth;
    private int mFixedHeight;
    private int mSpacingX;
    private int mSpacingY;
    private int mGap;
    private int mPadding;
    private int mMinWidth;
    private int mMinHeight;

    private boolean mSelectable;
    private boolean mEnabled = true;
    private boolean mVisible = true;
    /**
     * Index into this widget's own children; measure hides the child at that index, and -1 hides
     * none.
     */
    private int mHiddenChild = -1;

    /**
     * Action and condition ids; 0 means no action, and for the visible condition it means always
     * shown.
     */
    private int mActivateAction;
    private int mDeactivateAction;
    private int mClickAction;
    private int mVisibleCondition;

    /**
     * Set by place: the widget's outer box with padding included and spacing excluded.
     */
    private final Rect mBounds = new Rect();
    /**
     * Set by measure, with padding included and spacing excluded.
     */
    private int mPrefWidth;
    private int mPrefHeight;
    /**
     * Total length of a column's children when the column scrolls; set to the inner height for
     * rows and for shrinking columns.
     */
    private int mContentHeight;
    private int mScroll;
    /**
     * Line breaks of the text, or null when it fits on one line.
     */
    private short[] mLines;

    public Widget() {
        mUniqueID = sNextUniqueID++;
    }

    public static void globalStaticReset() {
        sNextUniqueID = 0;
    }

    /**
     * Styles this widget from row widgetType of the widget types table.
     */
    public void initFromType(int typesRes, int widgetType) {
        mWidgetType = widgetType;
        // A widget built from a type alone, such as a softkey, carries the type row as its id.
        mWidgetID = widgetType;
        mKind = RM.getValue(typesRes, widgetType, TYPE_KIND);
        mLayout = RM.getValue(typesRes, widgetType, TYPE_LAYOUT);
        mAnchor = RM.getValue(typesRes, widgetType, TYPE_ANCHOR);
        mAlign = RM.getValue(typesRes, widgetType, TYPE_ALIGN);
        mSizeFlags = RM.getValue(typesRes, widgetType, TYPE_SIZEFLAGS);
        mFixedWidth = RM.getValue(typesRes, widgetType, TYPE_WIDTH);
        mFixedHeight = RM.getValue(typesRes, widgetType, TYPE_HEIGHT);
        mFont = RM.getValue(typesRes, widgetType, TYPE_FONT);
        mColor = RM.getValue(typesRes, widgetType, TYPE_COLOR);
        mFill = RM.getValue(typesRes, widgetType, TYPE_FILL) != 0;
        mSelectable = RM.getValue(typesRes, widgetType, TYPE_SELECTABLE) != 0;
        mSpacingX = RM.getValue(typesRes, widgetType, TYPE_SPACING_X);
        mSpacingY = RM.getValue(typesRes, widgetType, TYPE_SPACING_Y);
        mImage = RM.getValue(typesRes, widgetType, TYPE_IMAGE);
        mText = RM.getValue(typesRes, widgetType, TYPE_TEXT);
        mGap = RM.getValue(typesRes, widgetType, TYPE_GAP);
        mPadding = RM.getValue(typesRes, widgetType, TYPE_PADDING);
        mMinHeight = RM.getValue(typesRes, widgetType, TYPE_MIN_HEIGHT);
        mMinWidth = RM.getValue(typesRes, widgetType, TYPE_MIN_WIDTH);
    }

    /**
     * Builds this widget and its subtree from row defId of the widget definitions table.
     */
    public void initWidget(int typesRes, int widgetsRes, int defId) {
        // The type is applied first so that the definition row's values can override it.
        initFromType(typesRes, RM.getValue(widgetsRes, defId, DEF_TYPE));
        mWidgetID = defId;

        // -1 keeps the type's text, -2 clears it
        final int text = RM.getValue(widgetsRes, defId, DEF_TEXT);
        if (text != -1) {
            // Any value below -1 becomes -1, which hasText reads as no text.
            mText = Math.max(text, -1);
        }

        final int image = RM.getValue(widgetsRes, defId, DEF_IMAGE);
        if (image != -1) {
            // Values other than -1 replace the type's image, and negative ones are encoded
            // sprites.
            mImage = image;
        }

        final int w = RM.getValue(widgetsRes, defId, DEF_WIDTH);
        final int h = RM.getValue(widgetsRes, defId, DEF_HEIGHT);
        // Both sides are replaced together, so a row with width 40 and height 0 gets a fixed width
        // of 40 and a height from its content, even if the type had a fixed height.
        if (w != 0 || h != 0) {
            setFixedSize(w, h);
        }

        // Each child row is built recursively, in chain order; the links must form a tree for the
        // loop to end.
        for (int row = RM.getValue(widgetsRes, defId, DEF_CHILD); row >= 0; row = RM.getValue(widgetsRes, row, DEF_NEXT)) {
            final Widget child = new Widget();
            child.initWidget(typesRes, widgetsRes, row);
            addChild(child);
        }
    }

    public int getWidgetType() {
        return mWidgetType;
    }

    public int getWidgetID() {
        return mWidgetID;
    }

    public int getMenuItemID() {
        return mMenuItemID;
    }

    public void setMenuItemID(int id) {
        mMenuItemID = id;
    }

    // *************************************************************************
    // tree

    public void addChild(Widget aChild) {
        addChild(mNumChildren, aChild);
    }

    public void addChild(int aIndex, Widget aChild) {
        // The array is allocated lazily with 4 slots and doubles when full, so adding a fifth
        // child grows it to 8.
        if (mChildren == null) {
            mChildren = new Widget[4];
        } else if (mNumChildren == mChildren.length) {
            final Widget[] grown = new Widget[mNumChildren * 2];
            System.arraycopy(mChildren, 0, grown, 0, mNumChildren);
            mChildren = grown;
        }

        // Shifts the children at aIndex and after one slot to the right; aIndex must lie in
        // 0..mNumChildren.
        System.arraycopy(mChildren, aIndex, mChildren, aIndex + 1, mNumChildren - aIndex);
        mChildren[aIndex] = aChild;
        mNumChildren++;
        aChild.mParent = this;
    }

    public void removeChild(Widget aChild) {
        for (int i = 0; i < mNumChildren; ++i) {
            if (mChildren[i] == aChild) {
                // Only the first occurrence is removed, and the freed last slot is nulled.
                System.arraycopy(mChildren, i + 1, mChildren, i, mNumChildren - i - 1);
                mChildren[--mNumChildren] = null;
                aChild.mParent = null;
                return;
            }
        }
    }

    public Widget getChild(int aIndex) {
        return mChildren[aIndex];
    }

    public int getNumChildren() {
        return mNumChildren;
    }

    public int getChildIndex() {
        // Needs a parent; returns -1 if this widget is not among the parent's children.
        for (int i = 0; i < mParent.mNumChildren; ++i) {
            if (mParent.mChildren[i] == this) {
                return i;
            }
        }
        return -1;
    }

    public int getParentUniqueID() {
        return mParent != null ? mParent.mUniqueID : -1;
    }

    /**
     * Gives every child the height of the tallest one.
     */
    public void ensureEvenChildHeight() {
        // Reads heights from mBounds, so a validate must come first; the new minimum only takes
        // effect at the next measure.
        int h = 0;
        for (int i = 0; i < mNumChildren; ++i) {
            h = Math.max(h, mChildren[i].mBounds.getHeight());
        }
        for (int i = 0; i < mNumChildren; ++i) {
            mChildren[i].mMinHeight = h;
        }
    }

    // *************************************************************************
    // lookup (this widget included, depth first)

    public Widget find(int aUniqueID) {
        // Depth-first pre-order search that returns the first match, checking this widget before
        // its children.
        if (mUniqueID == aUniqueID) {
            return this;
        }
        for (int i = 0; i < mNumChildren; ++i) {
            final Widget w = mChildren[i].find(aUniqueID);
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** Finds by widget definition id. */
    public Widget findByID(int aID) {
        if (mWidgetID == aID) {
            return this;
        }
        for (int i = 0; i < mNumChildren; ++i) {
            final Widget w = mChildren[i].findByID(aID);
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    public Widget findByMenuItemID(int aID) {
        if (mMenuItemID == aID) {
            return this;
        }
        for (int i = 0; i < mNumChildren; ++i) {
            final Widget w = mChildren[i].findByMenuItemID(aID);
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    /** Finds by kind: 0 image, 1 text, 2 box. */
    public Widget findByType(int aKind) {
        // Menu calls this with 1 to find an item's label and with 0 to find its picture.
        if (mKind == aKind) {
            return this;
        }
        for (int i = 0; i < mNumChildren; ++i) {
            final Widget w = mChildren[i].findByType(aKind);
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    public Widget findByWidgetType(int aType) {
        return findFirst(aType, -1);
    }

    /**
     * First widget of the type at most aDepth levels below this one; -1 searches the whole tree.
     */
    public Widget findFirst(int aType, int aDepth) {
        // A depth of 0 checks only this widget and 1 adds its children; a negative depth never
        // reaches 0 as it is decremented, so the whole tree is searched.
        if (mWidgetType == aType) {
            return this;
        }
        if (aDepth != 0) {
            for (int i = 0; i < mNumChildren; ++i) {
                final Widget w = mChildren[i].findFirst(aType, aDepth - 1);
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /**
     * Stores the widgets of the type into aOut from aStart on, as far as it reaches, and returns
     * the new count.
     */
    public int findWidgetsByWidgetType(int aType, Widget[] aOut, int aStart) {
        // Once aOut is full, further matches are dropped while the walk goes on, so the returned
        // count never exceeds aOut.length.
        if (mWidgetType == aType && aStart < aOut.length) {
            aOut[aStart++] = this;
        }
        for (int i = 0; i < mNumChildren; ++i) {
            aStart = mChildren[i].findWidgetsByWidgetType(aType, aOut, aStart);
        }
        return aStart;
    }

    /**
     * The deepest visible selectable widget at the point, or null.
     */
    public Widget findSelectableAt(int aX, int aY) {
        // A hidden widget, or a point outside the widget, ends the search without looking into its
        // children, even ones drawn outside its bounds.
        if (!mVisible || !mBounds.contains(aX, aY)) {
            return null;
        }
        for (int i = 0; i < mNumChildren; ++i) {
            final Widget w = mChildren[i].findSelectableAt(aX, aY);
            if (w != null) {
                return w;
            }
        }
        // Children are tried first, so the deepest match wins, and among siblings the lowest index
        // wins; mEnabled is not consulted here.
        return mSelectable ? this : null;
    }

    // *************************************************************************
    // actions and state

    public int getActivateAction() {
        return mActivateAction;
    }

    public void setActivateAction(int aAction) {
        mActivateAction = aAction;
    }

    public int getDeactivateAction() {
        return mDeactivateAction;
    }

    public void setDeactivateAction(int aAction) {
        mDeactivateAction = aAction;
    }

    public int getClickAction() {
        return mClickAction;
    }

    public void setClickAction(int aAction) {
        mClickAction = aAction;
    }

    /** Condition that shows the widget, 0 for always; evaluated on each layout. */
    public void setVisibleCondition(int aCondition) {
        mVisibleCondition = aCondition;
    }

    public int getVisibleCondition() {
        return mVisibleCondition;
    }

    public boolean isSelectable() {
        // Reads only this widget's own visibility flag, unlike isVisible, which also walks up
        // through the parents.
        return mSelectable && mVisible && mEnabled;
    }

    public void setSelectable(boolean aSelectable) {
        mSelectable = aSelectable;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean aEnabled) {
        mEnabled = aEnabled;
    }

    public boolean isVisible() {
        // True only when this widget and every ancestor are visible.
        return mVisible && (mParent == null || mParent.isVisible());
    }

    /** Hides the child at aIndex of this list. */
    public void setHiddenChild(int aIndex) {
        // Takes effect at the next validate, when measure runs.
        mHiddenChild = aIndex;
    }

    // *************************************************************************
    // content and appearance

    public void setText(int aStringId) {
        mText = aStringId;
        // Old line breaks belong to the old text; measure recomputes them.
        mLines = null;
    }

    public int getText() {
        return mText;
    }

    /** Sets the text of every text widget of the subtree. */
    public void setTextRecursive(int aStringId) {
        if (mKind == KIND_TEXT) {
            setText(aStringId);
        }
        for (int i = 0; i < mNumChildren; ++i) {
            mChildren[i].setTextRecursive(aStringId);
        }
    }

    /** An image resource id, or a sprite encoded by RM.encodeSprite; -1 for none. */
    public void setImage(int aImage) {
        mImage = aImage;
    }

    public void setFont(int aFont) {
        mFont = aFont;
    }

    public int getFont() {
        return mFont;
    }

    public void setLayout(int aLayout) {
        mLayout = aLayout;
    }

    public void setAnchor(int aAnchor) {
        mAnchor = aAnchor;
    }

    public void setAlignment(int aAlign) {
        mAlign = aAlign;
    }

    public void setSizeFlags(int aFlags) {
        mSizeFlags = aFlags;
    }

    /** 0 leaves that side to the content. */
    public void setFixedSize(int aWidth, int aHeight) {
        mFixedWidth = aWidth;
        mFixedHeight = aHeight;
    }

    /** Margins left and right, top and bottom. */
    public void setSpacing(int aX, int aY) {
        mSpacingX = aX;
        mSpacingY = aY;
    }

    public void setColor(int aColor) {
        mColor = aColor;
    }

    public void setFill(boolean aFill) {
        mFill = aFill;
    }

    public Rect getBounds() {
        return mBounds;
    }

    // *************************************************************************
    // layout

    /**
     * Lays this widget and its subtree out inside aBounds; the menu decides which widgets with a
     * visible condition show.
     */
    public void validate(Rect aBounds, Menu aMenu) {
        final int x = aBounds.left;
        final int y = aBounds.top;
        final int w = aBounds.getWidth();
        final int h = aBounds.getHeight();

        // measure must run first, because place reads each child's mVisible and preferred size.
        // The root takes all of aBounds whatever its own preferred size is.
        measure(w, aMenu);
        place(x, y, w, h);
    }

    private boolean hasText() {
        // Text shows only with a string id, a font and a string that Text resolves.
        return mText != -1 && mFont >= 0 && Text.t(mText) != null;
    }

    private int imageWidth() {
        if (mImage < 0) {
            // A negative id is an encoded sprite, sized 0 when there is no sprite cache. A
            // resource id measures 0 until it is loaded, and draw loads it, so its size appears at
            // the next validate.
            return RM.getSpriteCache() == null ? 0 : RM.getSpriteWidth(RM.decodeSprite(mImage));
        }
        return RM.isLoaded(mImage) ? RM.getWidth(mImage) : 0;
    }

    private int imageHeight() {
        if (mImage < 0) {
            return RM.getSpriteCache() == null ? 0 : RM.getSpriteHeight(RM.decodeSprite(mImage));
        }
        return RM.isLoaded(mImage) ? RM.getHeight(mImage) : 0;
    }

    /**
     * Works out the preferred size, margins excluded, for an available width.
     */
    private void measure(int aAvailable, Menu aMenu) {
        // Visibility is recomputed on each measure, and a parent's hidden child overrides the
        // condition.
        mVisible = mVisibleCondition == 0 || aMenu.evaluateCondition(mVisibleCondition);
        if (mParent != null && mParent.mHiddenChild >= 0 && mParent.mHiddenChild < mParent.mNumChildren
                && mParent.mChildren[mParent.mHiddenChild] == this) {
            mVisible = false;
        }

        // Example: available 240, spacing 4 and padding 6 give an inner width of 240 - 8 - 12 =
        // 220; a fixed width replaces the available width minus spacing.
        final int inner = (mFixedWidth > 0 ? mFixedWidth : aAvailable - 2 * mSpacingX) - 2 * mPadding;
        int w = 0;
        int h = 0;

        if (mImage != -1) {
            w = imageWidth();
            h = imageHeight();
        }

        mLines = null;
        if (hasText()) {
            int tw = Text.getStringWidth(mText, mFont);
            // Text is broken into lines when it is wider than the inner width or holds a newline;
            // Math.max keeps the width passed to breakLine at 1 or more.
            if (tw > inner || Text.t(mText).indexOf('\n') >= 0) {
                mLines = Text.breakLine(mText, mFont, Math.max(inner, 1));
                tw = Text.getTextWidth(mText, mLines, mFont);
            }
            w = Math.max(w, tw);
            h = Math.max(h, Text.getTextHeight(mText, mLines, mFont));
        }

        final boolean horizontal = mLayout == LAYOUT_HORIZONTAL;
        int cw = 0;
        int ch = 0;
        int shown = 0;
        for (int i = 0; i < mNumChildren; ++i) {
            final Widget c = mChildren[i];
            // In a row, each child is offered what the earlier children left, so with an inner
            // width of 200 and a first child 80 wide, the second is offered 120. Hidden children
            // are still measured so that their visibility updates, but they add no size.
            c.measure(horizontal ? inner - cw : inner, aMenu);
            if (c.mVisible) {
                final int ow = c.mPrefWidth + 2 * c.mSpacingX;
                final int oh = c.mPrefHeight + 2 * c.mSpacingY;
                // Gaps only separate shown children: a column of heights 20, 30 and 10 with gap 5
                // and no spacing gives 20 + 35 + 15 = 70.
                final int gap = shown > 0 ? mGap : 0;
                if (horizontal) {
                    cw += ow + gap;
                    ch = Math.max(ch, oh);
                } else {
                    cw = Math.max(cw, ow);
                    ch += oh + gap;
                }
                ++shown;
            }
        }

        // Padding is added to the larger of the own content and the children; a fixed size then
        // replaces the result, padding included.
        w = Math.max(w, cw) + 2 * mPadding;
        h = Math.max(h, ch) + 2 * mPadding;

        if (mFixedWidth > 0) {
            w = mFixedWidth;
        }
        if (mFixedHeight > 0) {
            h = mFixedHeight;
        }
        // The minimum comes last, so it beats a fixed size: fixed 30 with minimum 40 gives 40.
        mPrefWidth = Math.max(w, mMinWidth);
        mPrefHeight = Math.max(h, mMinHeight);
    }

    /**
     * Places this widget at the given box (margins excluded) and its children inside it.
     */
    private void place(int aX, int aY, int aW, int aH) {
        mBounds.set(aX, aY, aW, aH);

        final int left = aX + mPadding;
        final int top = aY + mPadding;
        final int iw = aW - 2 * mPadding;
        final int ih = aH - 2 * mPadding;
        final boolean horizontal = mLayout == LAYOUT_HORIZONTAL;

        // total length of the children along the layout direction, and the expanding ones
        int total = 0;
        int expanding = 0;
        int shown = 0;
        for (int i = 0; i < mNumChildren; ++i) {
            final Widget c = mChildren[i];
            if (c.mVisible) {
                total += horizontal ? c.mPrefWidth + 2 * c.mSpacingX : c.mPrefHeight + 2 * c.mSpacingY;
                total += shown > 0 ? mGap : 0;
                // Hidden children take no length, and a gap is counted only before the second
                // shown child and after.
                if ((c.mSizeFlags & (horizontal ? SIZE_FILL_WIDTH | SIZE_EXPAND : SIZE_EXPAND)) != 0) {
                    ++expanding;
                }
                ++shown;
            }
        }

        // a column too long for its box shrinks its expanding children, else it scrolls
        final int spare = (horizontal ? iw : ih) - total;
        final boolean shrink = !horizontal && spare < 0 && expanding > 0;
        mContentHeight = horizontal || shrink ? ih : total;
        // Example: a column with inner height 100, total 160 and no expanding children has spare
        // -60, so mContentHeight is 160 and mScroll is clamped to 0..60.
        mScroll = horizontal || shrink ? 0 : Math.max(0, Math.min(mScroll, -spare));

        // A column starts mScroll pixels above its top, which moves its children up.
        int pos = horizontal ? left : top - mScroll;
        // A centered row with no expanding child starts spare/2 in, for example 20 of a spare of
        // 41.
        if (horizontal && expanding == 0 && spare > 0 && (mAlign & 1) != 0) {
            pos += spare / 2;
        }

        boolean right = false;
        for (int i = 0; i < mNumChildren; ++i) {
            final Widget c = mChildren[i];
            if (!c.mVisible) {
                continue;
            }

            int cw = c.mPrefWidth;
            int ch = c.mPrefHeight;
            final boolean expands = (c.mSizeFlags & (horizontal ? SIZE_FILL_WIDTH | SIZE_EXPAND : SIZE_EXPAND)) != 0;

            if (horizontal) {
                if (expands && spare > 0) {
                    // Each expanding child gets spare/expanding, and the division leaves the
                    // remainder unused: a spare of 50 over 3 children gives 16 each, with 2 pixels
                    // left.
                    cw += spare / expanding;
                }
                // The first child anchored right (bit 8) moves itself and every later child to the
                // right end; after a centering offset it adds only the rest, 21 of the 41 in the
                // example above.
                if (!right && expanding == 0 && spare > 0 && (c.mAnchor & 8) != 0) {
                    pos += (mAlign & 1) != 0 ? spare - spare / 2 : spare;
                    right = true;
                }
                // The height stretches to the inner height minus spacing when the child expands or
                // would be too tall.
                if ((c.mSizeFlags & SIZE_EXPAND) != 0 || ch + 2 * c.mSpacingY > ih) {
                    ch = ih - 2 * c.mSpacingY;
                }
                int cy = top + c.mSpacingY;
                // Bit 2 centers the child vertically, ignoring its spacing, and bit 32 puts it at
                // the bottom.
                if ((c.mAnchor & 2) != 0) {
                    cy = top + (ih - ch) / 2;
                } else if ((c.mAnchor & 32) != 0) {
                    cy = top + ih - ch - c.mSpacingY;
                }
                c.place(pos + c.mSpacingX, cy, cw, ch);
                // The gap is added after each child, including the last, where it goes unused.
                pos += cw + 2 * c.mSpacingX + mGap;
            } else {
                if (expands && (spare > 0 || shrink)) {
                    // In a shrinking column, spare is negative, so each expanding child loses a
                    // share, floored at 0: spare -30 over 2 children takes 15 from each.
                    ch = Math.max(0, ch + spare / expanding);
                }
                if ((c.mSizeFlags & SIZE_FILL_WIDTH) != 0 || cw + 2 * c.mSpacingX > iw) {
                    cw = iw - 2 * c.mSpacingX;
                }
                int cx = left + c.mSpacingX;
                // Bit 1 centers the child horizontally and bit 8 puts it at the right.
                if ((c.mAnchor & 1) != 0) {
                    cx = left + (iw - cw) / 2;
                } else if ((c.mAnchor & 8) != 0) {
                    cx = left + iw - cw - c.mSpacingX;
                }
                c.place(cx, pos + c.mSpacingY, cw, ch);
                pos += ch + 2 * c.mSpacingY + mGap;
            }
        }
    }

    /**
     * Scrolls the scrolling boxes above aChild so that it shows, and returns true if any moved.
     */
    public boolean scrollTo(Widget aChild) {
        boolean moved = false;
        for (Widget p = aChild.mParent; p != null; p = p.mParent) {
            final Rect view = p.mBounds;
            // Only ancestors whose content is taller than their inner height scroll, each one
            // judged by aChild's own bounds.
            if (p.mContentHeight > view.getHeight() - 2 * p.mPadding) {
                final Rect r = aChild.mBounds;
                int delta = 0;
                // First the bottom is brought into view; if that would push the top above the
                // view, the top is aligned instead. Example: inner view 10..110 and child 100..130
                // give a delta of 20, and the top lands at 80.
                if (r.bottom > view.bottom - p.mPadding) {
                    delta = r.bottom - (view.bottom - p.mPadding);
                }
                if (r.top - delta < view.top + p.mPadding) {
                    delta = r.top - (view.top + p.mPadding);
                }
                if (delta != 0) {
                    // Only mScroll changes, without clamping; place clamps it, and bounds move
                    // only at the next validate.
                    p.mScroll += delta;
                    moved = true;
                }
            }
        }
        return moved;
    }

    /**
     * Scrolls the scrolling box at the point by aDelta pixels; returns true if there is one.
     */
    public boolean scrollAt(int aX, int aY, int aDelta) {
        if (!mVisible || !mBounds.contains(aX, aY)) {
            return false;
        }
        // The deepest scrolling box under the point takes the scroll.
        for (int i = 0; i < mNumChildren; ++i) {
            if (mChildren[i].scrollAt(aX, aY, aDelta)) {
                return true;
            }
        }
        if (mContentHeight > mBounds.getHeight() - 2 * mPadding) {
            // Clamped to 0..content minus inner height: content 160, height 112 and padding 6
            // allow up to 60. It returns true for any scrolling box, even when the scroll is
            // already at a limit.
            mScroll = Math.max(0, Math.min(mScroll + aDelta, mContentHeight - mBounds.getHeight() + 2 * mPadding));
            return true;
        }
        return false;
    }

    // *************************************************************************
    // drawing

    public void draw(ITBGraphics aG) {
        // Returning here skips the whole subtree, since children are drawn only from this method.
        if (!mVisible) {
            return;
        }

        final Rect r = mBounds;

        if (mFill) {
            // setColor returns the previous color, which is restored after the fill.
            final int last = aG.setColor(mColor);
            aG.fillRect(r.left, r.top, r.getWidth(), r.getHeight());
            aG.setColor(last);
        }

        // Align bit 4 anchors the content left inside the padding, bit 8 right, and otherwise at
        // the center.
        final int ax = (mAlign & 4) != 0 ? r.left + mPadding : ((mAlign & 8) != 0 ? r.right - mPadding : r.getCenterX());
        final int hAnchor = (mAlign & 4) != 0 ? Graphics.LEFT : ((mAlign & 8) != 0 ? Graphics.RIGHT : Graphics.HCENTER);

        // an image shows where no text does
        if (mImage != -1 && !hasText()) {
            if (mImage < 0) {
                if (RM.getSpriteCache() != null) {
                    // The sprite and its frame are both decoded from the same mImage value.
                    aG.drawSpriteAligned(RM.decodeSprite(mImage), ax, r.getCenterY(), RM.decodeSpriteFrame(mImage), hAnchor | Graphics.VCENTER);
                }
            } else {
                // A resource image is loaded on first draw and drawn only once it is loaded.
                if (!RM.isLoaded(mImage)) {
                    RM.load(mImage);
                }
                if (RM.isLoaded(mImage)) {
                    aG.drawImageAligned(mImage, ax, r.getCenterY(), hAnchor | Graphics.VCENTER);
                }
            }
        }

        if (hasText()) {
            aG.setFont(mFont);
            // Draws the lines found by the last measure, centered vertically.
            aG.drawText(mText, mLines, ax, r.getCenterY(), hAnchor | Graphics.VCENTER);
        }

        if (mNumChildren > 0) {
            // Children are clipped to the inner height only when the content overflows, and each
            // pushClip is matched by a popClip.
            final boolean clip = mContentHeight > r.getHeight() - 2 * mPadding;
            if (clip) {
                aG.pushClip();
                aG.clipRect(r.left, r.top + mPadding, r.getWidth(), r.getHeight() - 2 * mPadding);
            }
            for (int i = 0; i < mNumChildren; ++i) {
                mChildren[i].draw(aG);
            }
            if (clip) {
                aG.popClip();
            }
        }
    }
}
