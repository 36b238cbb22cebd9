import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * MenuPanel - a menu holding groups of selectable items, drawn
 * according to its state.
 */
public final class MenuPanel {

    // ── Static members ──────────────────────────────────────────────────────── //

    public static String caption = null;
    public int[] ids;
    /**
     * scrollIndex and selectedIndex are static, so every MenuPanel shares one selection and one
     * scroll position.
     */
    private static int scrollIndex;
    /** Owning scene manager. */
    private SceneManager owner;
    /** Currently selected item index. */
    private static int selectedIndex;
    /** Item groups of this menu. */
    private Vector items;
    /** TileLayer entry data for this menu. */
    private TileLayer data;

    /** First button value, added to 3 for drawing; -1 when unset. */
    private int leftButton = -1;
    /** Second button value, added to 3 for drawing; -1 when unset. */
    private int rightButton = -1;
    /** Panel state; selects how draw() renders. */
    private int state = 0;
    /** Current level. */
    private int level = 0;
    /** Position cursor. */
    private int pos = 0;
    /** Whether menus are enabled. */
    private static boolean enabled = true;
    /** Running total. */
    private static int total = 0;

    // ── Static methods ──────────────────────────────────────────────────────── //

    /**
     * Configures the menus held by the given manager: their id arrays,
     * states and initial selection.
     */
    public static void buildMenu(SceneManager manager) {
        // Each menu needs at least one passable item before select(0); with no items elementAt
        // throws, and with none passable select() never returns.
        MenuPanel menuA;
        (menuA = manager.getTrack(4)).ids = GameScreen.levelZones;
        int stateA = 5;
        menuA.state = stateA;
        // The state is set before selecting.
        menuA.select(0);

        MenuPanel menuB;
        (menuB = manager.getTrack(6)).ids = GameScreen.levelSprites;
        int stateB = 5;
        menuB.state = stateB;
        menuB.select(0);

        MenuPanel menuC;
        (menuC = manager.getTrack(12)).ids = GameScreen.levelZones;
        int stateC = 5;
        menuC.state = stateC;
        menuC.select(0);

        MenuPanel menuD;
        (menuD = manager.getTrack(33)).ids = GameScreen.levelCosts;
        int stateD = 5;
        menuD.state = stateD;
        menuD.select(0);

        MenuPanel menuE;
        (menuE = manager.getTrack(11)).ids = GameScreen.levelHints;
        int stateE = 5;
        menuE.state = stateE;
        menuE.select(0);

        MenuPanel menuF;
        (menuF = manager.getTrack(36)).ids = GameScreen.levelHints;
        int stateF = 5;
        menuF.state = stateF;
        menuF.select(0);

        // Remaining menus only get their state; the last one also selects its first item
        MenuPanel menuG = manager.getTrack(15);
        int stateG = 6;
        menuG.state = stateG;

        MenuPanel menuH = manager.getTrack(37);
        int stateH = 6;
        menuH.state = stateH;

        MenuPanel menuI = manager.getTrack(17);
        int stateI = 7;
        menuI.state = stateI;

        MenuPanel menuJ = manager.getTrack(34);
        int stateJ = 7;
        menuJ.state = stateJ;

        MenuPanel menuK = manager.getTrack(19);
        int stateK = 8;
        menuK.state = stateK;
        // Because the selection is shared, this last select(0) decides the selection left once
        // buildMenu returns.
        menuK.select(0);
    }

    /** Constructs a new MenuPanel for the given manager. */
    public MenuPanel( SceneManager manager ) {
        owner = manager;
        items = new Vector();
        data = new TileLayer();
    }

    /** Enables menu rendering and interaction. */
    public static void enable() {
        enabled = true;
    }

    /** Disables menu rendering and interaction. */
    public static void disable() {
        enabled = false;
    }

    /** Returns whether menus are enabled. */
    public static boolean isEnabled() {
        return enabled;
    }

    /** Resets the running total to zero. */
    public static void resetTotal() {
        total = 0;
    }

    /** Adds the given amount to the running total. */
    public static void addTotal( int add ) {
        // No bounds check; the int total wraps past Integer.MAX_VALUE.
        total += add;
    }

    /** Returns the current running total. */
    public static int getTotal() {
        return total;
    }

    // ── Instance methods ────────────────────────────────────────────────────── //

    /** Resets the position cursor to zero. */
    public final void resetPos() {
        pos = 0;
    }

    /** Counts entries matching the given code. */
    public final int countOf( int code ) {
        int count = data.getCount( code );
        // The selection must also be below items.size(), because the shared index can come from
        // another panel.
        if( selectedIndex < 0 ) {
        } else if( selectedIndex >= items.size() ) {
        } else {
            count += ((TileLayer) items.elementAt( selectedIndex )).getCount( code );
        }
        return count;
    }

    /** Returns the selected item's count for code 7; the argument is unused. */
    public final int countItems( int skipCode ) {
        int count = 0;
        if( selectedIndex < 0 ) {
        } else if( selectedIndex >= items.size() ) {
        } else {
            // The code is always 7, whatever the argument.
            count = ((TileLayer) items.elementAt( selectedIndex )).getCount( 7 );
        }
        return count;
    }

    /** Returns the menu's own count for code 7; the argument is unused. */
    public final int countAll( int sentinel ) {
        return data.getCount( 7 );
    }

    /** Collects items matching the given code from the selected item and owned data. */
    public final Vector collectItems( int code ) {
        Vector result;
        // The selected item's entries come first and the menu's own entries are appended after
        // them.
        if( selectedIndex < items.size() && selectedIndex >= 0 ) {
            result = ((TileLayer) items.elementAt( selectedIndex )).getEntries( code );
        } else {
            result = new Vector();
        }
        int i1 = 0;
        while( i1 < data.getCount( code ) ) {
            result.addElement( data.getEntry( code, i1 ) );
            ++i1;
        }

        return result;
    }

    /** Returns owned items matching the given code filter. */
    public final Vector getOwnItems( int code ) {
        Vector result = new Vector();
        int i1 = 0;
        while( i1 < data.getCount( code ) )
        {
            result.addElement( data.getEntry( code, i1 ) );
            ++i1;
        }

        return result;
    }

    /** Returns the selected item's entries matching the given code filter. */
    public final Vector getSubItems( int code ) {
        Vector result;
        // Unlike collectItems, a negative selection is not checked here, so callers need a valid
        // selection whenever items exist.
        if( items.size() <= 0 ) {
            result = new Vector();
        } else {
            result = ((TileLayer) items.elementAt( selectedIndex )).getEntries( code );
        }
        return result;
    }

    /** Sets the owning scene manager reference. */
    public final void setOwner( SceneManager owner ) {
        this.owner = owner;
    }

    /** Returns the owning scene manager. */
    public final SceneManager getOwner() {
        return owner;
    }

    /** Sets the entry data. */
    public final void setData( TileLayer data ) {
        this.data = data;
    }

    /** Adds an item and returns the new item count. */
    public final int addItem( TileLayer entry ) {
        items.addElement( entry );
        // The first item added after clear(), which leaves -1, becomes the selection.
        if( selectedIndex == -1 ) {
            selectedIndex = 0;
        }
        return items.size();
    }

    /** Returns the item at the given index, or null past the end. */
    public final TileLayer getItem( int index ) {
        // Negative indexes are not caught here; elementAt throws for them.
        if( index < items.size() ) {
        } else {
            return null;
        }
        return (TileLayer) items.elementAt( index );
    }

    /** Returns the total item count. */
    public final int size() {
        return items.size();
    }

    /** Removes all items from the menu. */
    public final void clear() {
        items.removeAllElements();
        // Clearing any panel deselects for all panels, since the index is shared.
        selectedIndex = -1;
    }

    /** Advances selection to the next passable item. Returns true if moved. */
    public final boolean selectNext() {
        if( selectedIndex < 0 || items.size() == 0 ) {
            return false;
        }

        int nextSel = selectedIndex;
        // scrollIndex starts at the item before the selection and wraps, e.g. 5 items with
        // selection 0 give 4.
        scrollIndex = nextSel - 1;
        if( scrollIndex < 0 ) {
            scrollIndex = items.size() + scrollIndex;
        }
        do {
            ++nextSel;
            if( nextSel >= items.size() ) {
                // Wrap to the first item.
                nextSel = 0;
            }
            if( nextSel == selectedIndex ) {
                // A full cycle with nothing passable leaves the selection unchanged, though
                // scrollIndex has already moved.
                return false;
            }
        } while( !((TileLayer) items.elementAt( nextSel )).isPassable( owner ) );

        // This walk always ends, because going backwards it reaches nextSel, which is passable.
        while( !((TileLayer) items.elementAt( scrollIndex )).isPassable( owner ) ) {
            --scrollIndex;
            scrollIndex = scrollIndex < 0 ? items.size() + scrollIndex : scrollIndex;
        }
        selectedIndex = nextSel;
        return true;
    }

    /** Moves selection to the previous passable item. Returns true if moved. */
    public final boolean selectPrevious() {
        if( selectedIndex < 0 || items.size() == 0 ) {
            return false;
        }

        int prevSel = selectedIndex;
        do {
            if( --prevSel < 0 ) {
                prevSel = items.size() - 1;
            }
            // scrollIndex is recomputed on each step so it always trails the candidate by one,
            // wrapping.
            scrollIndex = prevSel - 1;
            if( scrollIndex < 0 ) {
                scrollIndex = items.size() + scrollIndex;
            }
            if( prevSel == selectedIndex ) {
                return false;
            }
        } while( !((TileLayer) items.elementAt( prevSel )).isPassable( owner ) );

        // This ends at the latest when the walk reaches prevSel, which is passable.
        while( !((TileLayer) items.elementAt( scrollIndex )).isPassable( owner ) ) {
            --scrollIndex;
            if( scrollIndex < 0 ) {
                scrollIndex = items.size() + scrollIndex;
            }
        }

        selectedIndex = prevSel;
        return true;
    }

    /**
     * Scans backward from the last item and selects the first passable one
     * found before reaching the current selection. Returns true if moved.
     */
    public final boolean moveBack() {
        if( selectedIndex < 0 || items.size() == 0 ) {
            return false;
        }

        // The first decrement wraps seek to the last item; e.g. 4 items with selection 1 checks 3,
        // then 2, then stops at 1.
        int seek = 0;
        for( ;; ) {
            --seek;
            if( seek < 0 ) {
                seek = items.size() - 1;
            }
            if( seek == selectedIndex ) {
                return false;
            }
            if( ((TileLayer) items.elementAt( seek )).isPassable( owner ) ) {
                break;
            }
        }
        // scrollIndex is not updated here, unlike selectNext and selectPrevious.
        selectedIndex = seek;
        return true;
    }

    /** Validates selection — clears the cursor, advances if unpassable, deselects if nothing fits. */
    public final void validateSelection() {
        pos = 0;
        if( selectedIndex < 0 ) {
            // A negative selection becomes 0 before the range and passability checks.
            selectedIndex = 0;
        }

        if( selectedIndex >= items.size() ) {
            selectedIndex = -1;
        } else if( !((TileLayer) items.elementAt( selectedIndex )).isPassable( owner ) && !selectNext() ) {
            selectedIndex = -1;
        }
    }

    /** Sets the selection index directly. */
    public final void select( int index ) {
        // No range check: items must be non-empty and at least one passable, or elementAt throws
        // or the loop below never ends.
        selectedIndex = index;
        scrollIndex = selectedIndex - 1;
        // With 3 items, select(0) starts the scroll search at index 2.
        scrollIndex = scrollIndex < 0 ? items.size() + scrollIndex : scrollIndex;
        while( !((TileLayer) items.elementAt( scrollIndex )).isPassable( owner ) ) {
            --scrollIndex;
            scrollIndex = scrollIndex < 0 ? items.size() + scrollIndex : scrollIndex;
        }
    }

    /** Returns the currently selected index. */
    public static int getSelected() {
        return selectedIndex;
    }

    /** Returns the first button value. */
    public final int getLeftButton() {
        return leftButton;
    }

    /** Sets the first button value. */
    public final void setLeftButton( int leftButton ) {
        this.leftButton = leftButton;
    }

    /** Returns the second button value. */
    public final int getRightButton() {
        return rightButton;
    }

    /** Sets the second button value. */
    public final void setRightButton( int rightButton ) {
        this.rightButton = rightButton;
    }

    /** Sets the panel state. */
    public final void setState( int state ) {
        this.state = state;
    }

    /** Returns the panel state. */
    public final int getState() {
        return state;
    }

    /** Sets the current level. */
    public final void setLevel( int level ) {
        this.level = level;
    }

    /** Returns the current level. */
    public final int getLevel() {
        return level;
    }

    // ── Drawing ─────────────────────────────────────────────────────────────── //

    /**
     * Draws this menu view, branching on panel state.
     * Each state delegates to the appropriate renderer.
     */
    public final void draw( Graphics g ) {
        GameScreen renderer;
        GameController game;
        switch( state ) {
            case 1:
                /* --- Paint the owner's view, then the buttons --- */
                owner.view.paintText( g );
                // Buttons are skipped when both values are unset, or when the owner is at index 3
                // or 15.
                if( leftButton == -1 && rightButton == -1 ) {
                } else if( owner.currentIndex() == 3 ) {
                } else if( owner.currentIndex() == 15 ) {
                } else if( leftButton == 0 && GameController.menuScreen.currentIndex() != 8 ) {
                    // With a first value of 0, the first slot is passed as -1 and the middle one
                    // as 83.
                    GameScreen.drawButtons( g, -1, false, 83, true, rightButton + 3, true );
                } else {
                    GameScreen.drawButtons( g, leftButton + 3, true, -1, false, rightButton + 3, true );
                }
                break;
            case 3: {
                g.setColor( 0xFFFFFF );
                g.fillRect( 0, 0, 240, 320 );
                GameController controller = GameController.getInstance();
                SpriteSheet splash = controller.background;
                // The art is centred on the 240x320 screen; a width of 100 gives x = 70.
                int bgOriginX = 120 - (splash.getCellWidth( 0, 0 ) >> 1);
                int bgOriginY = 160 - (splash.getCellHeight( 0, 0 ) >> 1);
                splash.drawCellAnimated( g, 0, 0, bgOriginX, bgOriginY, 0 );
                splash.drawCellAnimated( g, 1, 0, bgOriginX, bgOriginY, 0 );
                // The frame advances every 4 s and cycles; layer 2 must have at least one frame,
                // or the modulo throws.
                int frame = (GameController.getElapsedTenths() >> 2) % splash.getCellCount( 2 );
                splash.drawCellAnimated( g, 2, frame, bgOriginX, bgOriginY, 0 );

                if( caption != null ) {
                    FontRenderer font = GameController.getInstance().getFont();
                    GameController.selectFont( 0, 0 );
                    font.drawText( g, caption, 120, 240, 1 );
                }

                // This is the same button rule as state 1, but it tests menu index 2 instead of 8.
                if( leftButton == -1 && rightButton == -1 ) {
                } else if( owner.currentIndex() == 3 ) {
                } else if( owner.currentIndex() == 15 ) {
                } else if( leftButton == 0 && GameController.menuScreen.currentIndex() != 2 ) {
                    GameScreen.drawButtons( g, -1, false, 83, true, rightButton + 3, true );
                } else {
                    GameScreen.drawButtons( g, leftButton + 3, true, -1, false, rightButton + 3, true );
                }
                break;
            }
            case 4: {
                T9TextInput input = GameController.overlayView;
                g.setColor( 0xFFFFFF );
                g.fillRect( 0, 0, 240, 320 );
                SpriteSheet splash = GameController.getInstance().background;
                int bgOriginX = 120 - (splash.getCellWidth( 0, 0 ) >> 1);
                int bgOriginY = 160 - (splash.getCellHeight( 0, 0 ) >> 1);
                splash.drawCellAnimated( g, 0, 0, bgOriginX, bgOriginY, 0 );
                splash.drawCellAnimated( g, 1, 0, bgOriginX, bgOriginY, 0 );
                int frame = (GameController.getElapsedTenths() >> 2) % splash.getCellCount( 2 );
                splash.drawCellAnimated( g, 2, frame, bgOriginX, bgOriginY, 0 );

                GameController controller2 = GameController.getInstance();
                // The slide offset moves the bottom strip only while GameController.moving is set.
                int slideOffset = GameController.moveOffset + GameController.moveSpeed;

                if( !GameController.moving ) {
                    // Tiles are repeated across 240 px; the layer 2 tile width must be positive,
                    // or the loop never ends.
                    for( int ix2 = 0; ix2 < 240; ix2 += controller2.sprites.getCellWidth( 2, 0 ) ) {
                        controller2.sprites.drawCellAnimated( g, 2, 0, ix2, 320, 0 );
                    }
                } else {
                    for( int ix2 = 0; ix2 < 240; ix2 += controller2.sprites.getCellWidth( 2, 0 ) ) {
                        controller2.sprites.drawCellAnimated( g, 2, 0, ix2, 320 + slideOffset, 0 );
                    }
                }
                g.setClip( 0, 0, 240, 320 );
                if( input.getText().length() > 0 ) {
                    controller2.sprites.drawCellAnimated( g, 3, 1, 0, 320, 0 );
                }
                controller2.sprites.drawCellAnimated( g, 4, 1, 240, 320 + slideOffset, 0 );

                GameController.selectFont( 1, 0 );
                int fontH = GameController.getInstance().smallFontSprites.getHeight();
                // The title sits two font lines above the strip, e.g. 320 - 40 - 16 - 16 = 248,
                // and the input goes one line lower.
                int titleY = 320 - controller2.sprites.getCellHeight( 2, 0 ) - fontH - fontH;
                controller2.getFont().drawTextById( g, 18, 120, titleY, 1 );
                titleY += fontH;
                input.setAlign(1);
                input.setX( 120 );
                input.setY( titleY );
                input.paint( g );
                break;
            }
            case 5:
                game = GameController.getInstance();
                renderer = game.gameView.getRenderer();
                renderer.attachView( g, this );
                break;
            case 6: {
                owner.view.attach( owner.font.getFont( 18 ) );
                int overlayTop = owner.view.paintText( g );
                int contentH = TextView.getContentHeight();

                int bottomEdge = overlayTop + contentH;
                game = GameController.getInstance();
                T9TextInput input = GameController.overlayView;
                int slideOffset = GameController.moveOffset + GameController.moveSpeed;

                if( !GameController.moving ) {
                    for( int col = 0; col < 240; col += game.sprites.getCellWidth( 2, 0 ) ) {
                        game.sprites.drawCellAnimated( g, 2, 0, col, 320, 0 );
                    }
                } else {
                    for( int col = 0; col < 240; col += game.sprites.getCellWidth( 2, 0 ) ) {
                        game.sprites.drawCellAnimated( g, 2, 0, col, 320 + slideOffset, 0 );
                    }
                }

                if( input != null ) {
                    if( input.getText().length() > 0 ) {
                        game.sprites.drawCellAnimated( g, 3, 1, 0, 320, 0 );
                    }
                }
                game.sprites.drawCellAnimated( g, 4, 1, 240, 320 + slideOffset, 0 );

                int fontH = GameController.getInstance().smallFontSprites.getHeight();
                input.setAlign(1);
                // The clip keeps the input text inside x 20..220 and is restored to the full
                // screen right after painting.
                g.setClip( 20, 0, 200, 320 );
                input.setX( 120 );
                // The input sits one field line above overlayTop plus the content height.
                input.setY( bottomEdge - fontH );
                input.paint( g );
                g.setClip( 0, 0, 240, 320 );
                break;
            }
            case 7:
                game = GameController.getInstance();
                renderer = game.gameView.getRenderer();
                renderer.drawInfoPanel( g, game.gameView.getState() );
                break;
            case 8:
                game = GameController.getInstance();
                renderer = game.gameView.getRenderer();
                renderer.drawList( g );
                break;
            default:
                break;
        }
    }

    /** Counts passable (selectable) items in this menu. */
    public final int countSelectable() {
        int count = 0;
        int idx = 0;
        while( idx < items.size() )
        {
            // getItem cannot return null here, because idx stays below size().
            if( getItem( idx++ ).isPassable( owner ) ) {
                ++count;
            }
        }

        return count;
    }

    /** Returns the current scroll index. */
    public static int getScrollIndex() {
        return scrollIndex;
    }
}
