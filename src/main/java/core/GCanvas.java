/*
 * Connects a MIDP Canvas to a tick-driven game loop. Platform callbacks for keys, pointer input
 * and size changes only record state or queue data. internalTick applies that data once per tick,
 * then draws, calls tick() and flushes the frame. Key input is kept as bit masks: presses and
 * releases collect in down and up masks, and updateInput folds them into mKeyStates, the per-tick
 * snapshot that the is and consume methods read. Touch events pass through a fixed-size queue
 * locked on its own array, and cheats run as ActionHandler action and condition codes. Sound calls
 * go to an ITBSound created by class name, and each call checks it for null.
 */
package core;

import core.concurrent.Semaphore;
import core.graphics.ITBGraphics;
import core.proxies.midp20.MIDP20Proxy;
import core.util.HashtableFast;

import debug.Debug;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import resources.Res;

import sensor.Accelerometer;

import sound.ITBSound;

public abstract class GCanvas
	extends ActionHandler
{
	/**
	 * Slot offsets within one multitap record of MULTITAP_DATA_STRIDE ints; the time is split into
	 * high and low halves.
	 */
	private static final int MULTITAP_DATA_ID = 0;
	public static final int MULTITAP_EVENT_BEGIN = 1;
	public static final int MULTITAP_EVENT_HOLD = 2;
	public static final int MULTITAP_EVENT_MOVED = 3;
	public static final int MULTITAP_EVENT_ENDED = 4;
	public static final int MULTITAP_EVENT_CANCELED = 5;
	private static final int MULTITAP_DATA_EVENT = 1;
	private static final int MULTITAP_DATA_TIME_HI = 2;
	private static final int MULTITAP_DATA_TIME_LO = 3;
	private static final int MULTITAP_DATA_X = 4;
	private static final int MULTITAP_DATA_Y = 5;
	private static final int MULTITAP_DATA_STRIDE = 6;

	/**
	 * Each queued touchscreen event takes three consecutive ints: event, x and y.
	 */
	private static final int TOUCHSCREEN_DATA_EVENT = 0;
	public static final int TOUCHSCREEN_EVENT_PRESS = 1;
	public static final int TOUCHSCREEN_EVENT_DRAG = 2;
	public static final int TOUCHSCREEN_EVENT_RELEASE = 3;
	private static final int TOUCHSCREEN_DATA_X = 1;
	private static final int TOUCHSCREEN_DATA_Y = 2;
	private static final int TOUCHSCREEN_DATA_STRIDE = 3;

	/**
	 * When 16 touch events are already waiting, queueTouchscreenEvent drops any further event
	 * until the next tick drains the queue.
	 */
	private static final int MAX_MULTITAP_EVENTS = 32;
	private static final int MAX_MULTITAPS_CONCURRENT = 16;
	private static final int MAX_TOUCHSCREEN_EVENTS = 16;

	static final int MBOOSTER_MAX_INSTANCES = 0;

	/**
	 * getMultitapID hands out ids from this counter on each BEGIN; globalStaticReset sets it back
	 * to 0.
	 */
	private static int mNextMultitapID;

	private static final int SIMTAP_SIZE = 21;

	public boolean mBackBufferEnabled = true;
	private Image mBackBuffer;

	public int mLastSoftkeyPressFrame = 0;

	private boolean mWasShown;
	protected boolean mIsShown = true;

	/**
	 * Down collects presses until a release clears them, up collects releases for this tick, and
	 * consumed masks bits out of the next snapshot.
	 */
	private int mKeyStates;
	private int mKeyStatesDown;
	private int mKeyStatesUp;
	private int mKeyStatesConsumed;
	private int mSoftKeyPressed;
	private int mKeyPresses;
	private int mVolumeKeyPressed;

	private int[] mCheatBuffer = new int[4];
	private int[] mCheatData;
	private int mCheatsResID = -1;
	private int mNumCheats;
	private long mCheatLastTap;
	private int mCheatTapCount;
	private int mCheats;
	private int mCheatPtr = -1;

	private int[] mMultiTapQueue;
	private int mMultiTapQueuePtr;

	/**
	 * Size cached by sizeChanged; a width of 0 means nothing is pending.
	 */
	private int mScreenSizeChangedWidth;
	private int mScreenSizeChangedHeight;

	private int mPhysicalScreenOrientation;
	private int mLogicalScreenOrientation;
	/**
	 * The size as the device reports it; mWidth and mHeight hold the size after orientation swaps
	 * it.
	 */
	private int mReportedWidth;
	private int mReportedHeight;

	private int mWidth;
	private int mHeight;

	private int[] mTouchscreenQueue = new int[ MAX_TOUCHSCREEN_EVENTS * TOUCHSCREEN_DATA_STRIDE ];
	private int mTouchscreenQueuePtr;

	private int[] mAccelerationData;
	private int[] mSimTapDrag;

	private Point mSimTapDragOffset;

	private Vector mSimMultitaps;

	private HashtableFast mActiveMultiTaps;

	private int mMultitapCount;

	private long mLastBacklightFlashTime;

	private Canvas mCanvas;
	private ITBGraphics mTargetGraphics;
	private Graphics mDeviceGraphics;
	private Graphics mOffscreenGraphics;
	private Backlight mBacklight;
	private Accelerometer mAccelerometer;

	private Semaphore mPaintDone;

	private ITBSound mSound;

	private boolean mSoftkeyBackClear;

	protected GCanvas()
	{
		// Created in the constructor, so sound calls work before init.
		createSoundImpl();
	}

	/**
	 * Asks the canvas for its graphics on every draw until it returns one, then reuses it; mCanvas
	 * must be an ITBCanvas and mTargetGraphics must already exist.
	 */
	private void acquireOffscreenGraphics()
	{
		if ( mDeviceGraphics == null )
		{
			mDeviceGraphics = ( (ITBCanvas)mCanvas ).getOffscreenGraphics();

			if ( mDeviceGraphics != null )
			{
				mTargetGraphics.setGraphics( mDeviceGraphics );
			}
		}
	}

	private void checkCheats( int key ) {}

	/**
	 * A press near an existing simulated tap grabs it for dragging; a press elsewhere adds a new
	 * tap and queues BEGIN. Without the key, a press on a tap removes it and queues ENDED.
	 */
	private void convertTouchEventToMultiTap( int event, int x, int y )
	{
		long time = currentTimeMillis();

		// while key 128 is held, touches place and drag simulated multitaps
		if ( isKeyPressed( 128 ) )
		{
			if ( event == TOUCHSCREEN_EVENT_PRESS )
			{
				int[] mt = pickSimTap( x, y );

				if ( mt != null )
				{
					// The offset keeps the grab point: a tap at (100,50) pressed at (105,48)
					// stores (5,-2), so a drag to (120,60) moves the tap to (115,62).
					mSimTapDragOffset.set( x - mt[ MULTITAP_DATA_X ], y - mt[ MULTITAP_DATA_Y ] );
					mSimTapDrag = mt;
				}
				else
				{
					int[] tap = new int[ MULTITAP_DATA_STRIDE ];
					int id = mMultitapCount++;

					tap[ MULTITAP_DATA_ID ] = id;
					tap[ MULTITAP_DATA_X ] = x;
					tap[ MULTITAP_DATA_Y ] = y;

					mSimMultitaps.addElement( tap );

					queueMultitapEvent( id, MULTITAP_EVENT_BEGIN, x, y, time, false );
				}
			}
			else if ( event == TOUCHSCREEN_EVENT_DRAG )
			{
				int[] drag = mSimTapDrag;

				if ( drag != null )
				{
					drag[ MULTITAP_DATA_X ] = x - mSimTapDragOffset.x;
					drag[ MULTITAP_DATA_Y ] = y - mSimTapDragOffset.y;

					queueMultitapEvent( drag[ MULTITAP_DATA_ID ], MULTITAP_EVENT_MOVED,
							drag[ MULTITAP_DATA_X ], drag[ MULTITAP_DATA_Y ], time, false );
				}
			}
			else if ( event == TOUCHSCREEN_EVENT_RELEASE )
			{
				// Release only ends the drag; the tap stays where it was left.
				mSimTapDrag = null;
			}
		}
		else if ( event == TOUCHSCREEN_EVENT_PRESS )
		{
			int[] mt = pickSimTap( x, y );

			if ( mt != null )
			{
				mSimMultitaps.removeElement( mt );

				queueMultitapEvent( mt[ MULTITAP_DATA_ID ], MULTITAP_EVENT_ENDED, x, y, time, false );

				mMultitapCount--;
			}
		}
	}

	/**
	 * A new image and Graphics are made only when there is no buffer or its size differs.
	 */
	private final void createBackbuffer( int width, int height )
	{
		if ( mBackBuffer == null
				|| mBackBuffer.getWidth() != width
				|| mBackBuffer.getHeight() != height )
		{
			mBackBuffer = Image.createImage( width, height );
			mOffscreenGraphics = mBackBuffer.getGraphics();
		}
	}

	private void createSoundImpl()
	{
		// If createClass returns null, every sound method below does nothing.
		mSound = (ITBSound)createClass( "sound.mmapi.Sound" );

		if ( mSound == null )
		{
			Debug.log( "Requested sound implementation not implemented!", Debug.LOGLEVEL_ERROR );
		}
	}

	/**
	 * A matching code always returns true, even when debounced. The bit is set only if more than 3
	 * ticks have passed since the last softkey press of any kind, so a press at tick 13 after one
	 * at tick 10 is swallowed, while tick 14 counts.
	 */
	private final boolean decodeSoftkey( int key, int softKeyCode, int softKeyBit )
	{
		if ( key == softKeyCode )
		{
			int frame = getTicks();

			if ( frame - mLastSoftkeyPressFrame > 3 )
			{
				mLastSoftkeyPressFrame = frame;

				mSoftKeyPressed |= softKeyBit;
			}

			return true;
		}

		return false;
	}

	/**
	 * A key that matches one of the three codes is not passed on to getVKey.
	 */
	private boolean decodeSoftkeys( int key )
	{
		boolean consumed = false;

		consumed |= decodeSoftkey( key, -6, 262144 );
		consumed |= decodeSoftkey( key, -7, 524288 );
		consumed |= decodeSoftkey( key, -74, 2097152 );

		return consumed;
	}

	/**
	 * Draws only while shown and running. Clip and translation are reset to the full logical
	 * screen so that state from the previous frame does not carry over; an exception while
	 * resetting them is logged and drawing still goes ahead.
	 */
	private void doDrawScene( Graphics graphics )
	{
		if ( mIsShown && isRunning() )
		{
			if ( graphics != null )
			{
				mDeviceGraphics = graphics;
				mTargetGraphics.setGraphics( graphics );

				ITBGraphics g = mTargetGraphics;

				try
				{
					g.setClip( 0, 0, mWidth, mHeight );
					g.setTranslation( 0, 0 );
				}
				catch ( Exception exception )
				{
					Debug.log( exception );
				}

				draw( g );
			}
		}
	}

	public static Canvas getCanvas()
	{
		return getGCanvasInstance().mCanvas;
	}

	public static GCanvas getGCanvasInstance()
	{
		return ( GCanvas )getInstance();
	}

	/**
	 * BEGIN always allocates a fresh id and overwrites any existing mapping. ENDED and CANCELED
	 * remove the mapping and return it, and other events look it up. An unknown identifier logs
	 * and yields 0.
	 */
	private final int getMultitapID( int identifier, int event )
	{
		switch ( event )
		{
		case MULTITAP_EVENT_BEGIN:
			if ( mActiveMultiTaps.get( identifier ) != null )
			{
				Debug.log( "Multitap begin with registered id!" );
			}

			int id = mNextMultitapID++;

			mActiveMultiTaps.put( identifier, new Integer( id ) );

			return id;

		case MULTITAP_EVENT_ENDED:
		case MULTITAP_EVENT_CANCELED:
			Integer storedID = ( Integer )mActiveMultiTaps.remove( identifier );

			if ( storedID != null )
			{
				return storedID.intValue();
			}

			Debug.log( "Multitap ended was not registered!" );

			break;

		default:
			storedID = ( Integer )mActiveMultiTaps.get( identifier );

			if ( storedID != null )
			{
				return storedID.intValue();
			}

			Debug.log( "Multitap event for unregistered id!" );

			break;
		}

		return 0;
	}

	private final int getVKey( int key )
	{
		// Mask 0 lets any table row for the key match.
		return mapVKey( Res.DATA_KEYMAPPING, key, 0 );
	}

	public static void globalStaticReset()
	{
		mNextMultitapID = 0;
	}

	/**
	 * Loads the cheat table on first use, with 8 ints per row. Column 5 runs whenever it holds an
	 * action. Then column 7 runs if the cheat is active, otherwise column 6; if that column is not
	 * itself the toggle action, the toggle runs first so the cheat bit still flips.
	 */
	private void handleCheatEntered( int index )
	{
		if ( mCheatsResID >= 0
				&& mCheatData == null
				&& RM.isLoaded( mCheatsResID ) )
		{
			mNumCheats = RM.getHeight( mCheatsResID );
			mCheatData = RM.getInts( mCheatsResID );
		}

		// Row i starts at i*8, so cheat 2 reads ints 21, 22 and 23.
		int off = index * 8;

		int action = mCheatData[ off + 5 ];

		if ( getAction( action ) != 0 )
		{
			Debug.log( "Cheat " + index + " action " + action );
			executeAction( action );
		}

		if ( isCheatActive( index ) )
		{
			action = getAction( mCheatData[ off + 7 ] );

			// 4: deactivate cheat
			if ( action != 0 && action != 4 )
			{
				executeAction( createAction( 4, index ) );
			}

			executeAction( mCheatData[ off + 7 ] );

		}
		else
		{
			action = getAction( mCheatData[ off + 6 ] );

			// 3: activate cheat
			if ( action != 0 && action != 3 )
			{
				executeAction( createAction( 3, index ) );
			}

			executeAction( mCheatData[ off + 6 ] );
		}
	}

	/**
	 * Rows are three ints: raw key, virtual key and flags. The first row whose key matches and
	 * whose flags contain every bit of mask wins. With no match, the key's game action chooses a
	 * fixed code, and the table is searched again for that code.
	 */
	private final int mapVKey( int vkc_id, int key, int mask )
	{
		if ( RM.isLoaded( vkc_id ) )
		{
			int[] data = RM.getInts( vkc_id );
			int count = RM.getHeight( vkc_id );
			int off = 0;

			int vkc = 0;

			for ( int i = 0; i < count; i++ )
			{
				if ( data[ off ] == key && ( data[ off + 2 ] & mask ) == mask )
				{
					vkc = data[ off + 1 ];

					break;
				}

				off += 3;
			}

			if ( vkc == 0 )
			{
				int gameAction;

				try
				{
					// Before init or after onExitGame there is no canvas, so nothing maps.
					if ( mCanvas == null )
					{
						return 0;
					}

					gameAction = mCanvas.getGameAction( key );
				}
				catch ( Exception e )
				{
					gameAction = 0;
				}

				int keyBit = 0;

				// fall back to the mapping of the key's game action
				switch ( gameAction )
				{
				case Canvas.UP:
					keyBit |= 232644061;
					break;
				case Canvas.LEFT:
					keyBit |= 178956970;
					break;
				case Canvas.RIGHT:
					keyBit |= 214748364;
					break;
				case Canvas.DOWN:
					keyBit |= 196852667;
					break;
				case Canvas.FIRE:
					keyBit |= 250539758;
					break;
				}

				if ( keyBit != 0 )
				{
					return mapVKey( vkc_id, keyBit, mask );
				}
			}

			return vkc;
		}

		return 0;
	}

	/**
	 * Hit test uses the larger axis distance: a tap at (100,100) is hit from (109,91) but not from
	 * (110,100). The first match in insertion order wins.
	 */
	private int[] pickSimTap( int x, int y )
	{
		int count = mSimMultitaps.size();

		for ( int i = 0; i < count; i++ )
		{
			int[] mt = ( int[] )mSimMultitaps.elementAt( i );
			int diffX = ( x - mt[ MULTITAP_DATA_X ] );
			int diffY = ( y - mt[ MULTITAP_DATA_Y ] );

			if ( Math.max( Math.abs( diffX ), Math.abs( diffY ) ) < 10 )
			{
				return mt;
			}
		}

		return null;
	}

	/**
	 * Runs on the tick. Handlers run while the queue lock is held, so pointer callbacks wait until
	 * draining ends. A pending width of 0 is never applied.
	 */
	private final void processCachedEvents()
	{
		if ( mScreenSizeChangedWidth != 0 )
		{
			mReportedWidth = mScreenSizeChangedWidth;
			mReportedHeight = mScreenSizeChangedHeight;

			mScreenSizeChangedWidth = 0;
			mScreenSizeChangedHeight = 0;

			// Uses the reported size as is, without the orientation swap.
			setScreenSize( mReportedWidth, mReportedHeight );
		}

		int[] queue = mTouchscreenQueue;
		int off = 0;

		synchronized ( queue )
		{
			for ( int i = 0; i < mTouchscreenQueuePtr; i++ )
			{
				handleTouchscreenEvent(
						queue[ off + TOUCHSCREEN_DATA_EVENT ],
						queue[ off + TOUCHSCREEN_DATA_X ],
						queue[ off + TOUCHSCREEN_DATA_Y ] );

				off += TOUCHSCREEN_DATA_STRIDE;
			}

			mTouchscreenQueuePtr = 0;
		}
	}

	private final void queueMultitapEvent( int identifier, int event, int x, int y, long time, boolean simulated ) {}

	/**
	 * Called from the platform's pointer callbacks. When the queue is full the event is lost.
	 */
	private final void queueTouchscreenEvent( int event, int x, int y )
	{
		synchronized ( mTouchscreenQueue )
		{
			if ( mTouchscreenQueuePtr < MAX_TOUCHSCREEN_EVENTS )
			{
				// Slot n starts at n*3, so the third event goes at offset 6.
				int queueOff = mTouchscreenQueuePtr
						* TOUCHSCREEN_DATA_STRIDE;

				int[] queue = mTouchscreenQueue;

				// An event equal to the one queued before it in this tick is dropped.
				int prevOff = queueOff - TOUCHSCREEN_DATA_STRIDE;

				if ( mTouchscreenQueuePtr > 0
						&& queue[ prevOff
						+ TOUCHSCREEN_DATA_EVENT ]
						== event
						&& queue[ prevOff + TOUCHSCREEN_DATA_X ] == x
						&& queue[ prevOff + TOUCHSCREEN_DATA_Y ] == y
				   )
				{
				}
				else
				{
					queue[ queueOff + TOUCHSCREEN_DATA_EVENT ] = event;
					queue[ queueOff + TOUCHSCREEN_DATA_X ] = x;
					queue[ queueOff + TOUCHSCREEN_DATA_Y ] = y;

					mTouchscreenQueuePtr++;
				}
			}
		}

	}

	/**
	 * Always stores the size, but notifies RM and the subclass only when it differs.
	 */
	private final void setScreenSize( int width, int height )
	{
		boolean changed = !( width == mWidth && height == mHeight );

		mWidth = width;
		mHeight = height;

		if ( changed )
		{
			RM.screenSizeChanged( mWidth, mHeight );
			screenSizeChanged( mWidth, mHeight );
		}
	}

	/**
	 * Orientations 0 and 3 keep the reported size, while 2 and 4 swap it, so 320x240 becomes
	 * 240x320. Any other value logs and leaves the size unchanged.
	 */
	private void setScreenSize( int orientation, int reportedWidth, int reportedHeight )
	{
		switch ( orientation )
		{
		case 0:
		case 3:
			setScreenSize( reportedWidth, reportedHeight );
			break;
		case 2:
		case 4:
			setScreenSize( reportedHeight, reportedWidth );
			break;
		default:
			Debug.log( "Illegal screen orientation!", Debug.LOGLEVEL_ERROR );
			break;
		}
	}

	private void tickSound()
	{
		if ( mSound != null )
		{
			mSound.tick();
		}
	}

	/**
	 * A key pressed and released within one tick has its bit in both down and up: the snapshot
	 * shows it once, then the release clears it from down. Consumed bits are hidden from this
	 * snapshot only.
	 */
	private final void updateInput()
	{
		mKeyStates = mKeyStatesDown & ~mKeyStatesConsumed;

		mKeyStatesDown &= ~mKeyStatesUp;
		mKeyStatesUp = 0;
		mKeyStatesConsumed = 0;
	}

	public final boolean anyKey()
	{
		return mKeyStates != 0;
	}

	/**
	 * Any held key clears all input, softkeys included; otherwise pending softkeys are taken.
	 */
	public final boolean consumeAnyKey()
	{
		if ( anyKey() )
		{
			resetKeys();

			return true;
		}

		if ( consumeSoftkeys() != 0 )
		{
			return true;
		}

		return false;
	}

	/**
	 * Clears the filtered bits from the snapshot, marks them released so down drops them, and
	 * marks them consumed so the next snapshot hides them. The other direction and FIRE methods do
	 * the same with their own filters.
	 */
	public final boolean consumeDOWN()
	{
		final int filter = 0x4008;

		if ( isDOWN() )
		{
			int k = mKeyStates & filter;

			mKeyStates &= ~k;
			mKeyStatesUp |= k;
			mKeyStatesConsumed |= k;

			return true;
		}

		return false;
	}

	public final boolean consumeFIRE()
	{
		final int filter = 0x820;

		if ( isFIRE() )
		{
			int k = mKeyStates & filter;

			mKeyStates &= ~k;
			mKeyStatesUp |= k;
			mKeyStatesConsumed |= k;

			return true;
		}

		return false;
	}

	/**
	 * Clears every bit of keyCode and returns true if any of them was set.
	 */
	public final boolean consumeKey( int keyCode )
	{
		if ( isKeyPressed( keyCode ) )
		{
			mKeyStates &= ~keyCode;
			mKeyStatesUp |= keyCode;
			mKeyStatesConsumed |= keyCode;

			return true;
		}

		return false;
	}

	public final boolean consumeLEFT()
	{
		final int filter = 0x410;

		if ( isLEFT() )
		{
			int k = mKeyStates & filter;

			mKeyStates &= ~k;
			mKeyStatesUp |= k;
			mKeyStatesConsumed |= k;

			return true;
		}

		return false;
	}

	public final boolean consumeRIGHT()
	{
		final int filter = 0x1004;

		if ( isRIGHT() )
		{
			int k = mKeyStates & filter;

			mKeyStates &= ~k;
			mKeyStatesUp |= k;
			mKeyStatesConsumed |= k;

			return true;
		}

		return false;
	}

	public final boolean consumeSoftkey( int softkeyCode )
	{
		if ( ( mSoftKeyPressed & softkeyCode ) != 0 )
		{
			mSoftKeyPressed &= ~softkeyCode;

			return true;
		}

		return false;
	}

	/**
	 * Returns and clears every pending softkey bit at once.
	 */
	public final int consumeSoftkeys()
	{
		int oldSoftkey = mSoftKeyPressed;

		mSoftKeyPressed = 0;

		return oldSoftkey;
	}

	public final boolean consumeUP()
	{
		final int filter = 0x102;

		if ( isUP() )
		{
			int k = mKeyStates & filter;

			mKeyStates &= ~k;
			mKeyStatesUp |= k;
			mKeyStatesConsumed |= k;

			return true;
		}

		return false;
	}

	protected abstract void draw( ITBGraphics g );

	/**
	 * Any Throwable from drawing is logged, so the tick goes on.
	 */
	public final void drawScene( Graphics graphics )
	{
		try
		{
			acquireOffscreenGraphics();
			doDrawScene( graphics );
		}
		catch ( Throwable t )
		{
			Debug.log( t );
		}
	}

	protected void drawSimTaps( ITBGraphics g ) {}

	public boolean evaluateCondition( int condition )
	{
		int param = getConditionParam( condition );

		boolean ret;

		switch ( getCondition( condition ) )
		{
		// Condition 4 tests the cheat bit named by its parameter.
		case 4:
			ret = isCheatActive( param );
			break;

		default:
			ret = super.evaluateCondition( condition );
			break;
		}

		return ret;
	}

	/**
	 * Actions 3 and 4 set or clear a cheat bit, and 5 enters a cheat. Action 6 counts taps, and 7
	 * and 8 inject key bits into the down and up masks. Other codes go to the superclass.
	 */
	public void executeAction( int action )
	{
		int param = getActionParam( action );

		switch ( getAction( action ) )
		{
		case 3:
			mCheats |= 1 << param;
			Debug.log( "Cheat " + param + " activated" );
			break;

		case 4:
			mCheats &= ~( 1 << param );
			Debug.log( "Cheat " + param + " deactivated" );
			break;

		case 5:
			handleCheatEntered( param );
			break;

		case 6:
		{
			long time = currentTimeMillis();

			// Each tap must come within the timeout of the one before; at 21 taps cheat 0 is
			// entered and the count restarts, and a slower tap resets the count to 1.
			if ( time - mCheatLastTap < Debug.CHEAT_TOUCH_TIMEOUT )
			{
				mCheatTapCount++;

				if ( mCheatTapCount >= SIMTAP_SIZE )
				{
					handleCheatEntered( 0 );
					mCheatTapCount = 0;
				}
			}
			else
			{
				mCheatTapCount = 1;
			}

			mCheatLastTap = time;
		}
		break;

		case 7:
			mKeyStatesDown |= param;
			break;

		case 8:
			mKeyStatesUp |= param;
			break;

		default:
			super.executeAction( action );
			break;
		}
	}

	public void externalPause()
	{
		forceStopSound();

		super.externalPause();
	}

	protected void flashBacklight() {}

	public void forceSound( int id )
	{
		if ( mSound != null )
		{
			mSound.forcePlay( id );
		}
	}

	public void forceStopSound()
	{
		if ( mSound != null )
		{
			mSound.externalPause();
		}
	}

	public final Image getBackBuffer()
	{
		throw new IllegalArgumentException( "No backbuffer configured!" );
	}

	public final int getKeyStates()
	{
		return mKeyStates;
	}

	public final int getLogicalScreenOrientation()
	{
		return mLogicalScreenOrientation;
	}

	public final int getPhysicalScreenOrientation()
	{
		return mPhysicalScreenOrientation;
	}

	public int getPreferredLogicalScreenOrientation( int physicalWidth, int physicalHeight )
	{
		return getLogicalScreenOrientation();
	}

	public int getScreenHeight()
	{
		return mHeight;
	}

	public int getScreenWidth()
	{
		return mWidth;
	}

	protected ITBSound getSound()
	{
		return mSound;
	}

	protected ITBGraphics getTargetGraphics()
	{
		return mTargetGraphics;
	}

	/**
	 * Returns the pending volume keys and clears them.
	 */
	public final int getVolumekeys()
	{
		int volumekeys = mVolumeKeyPressed;

		mVolumeKeyPressed = 0;

		return volumekeys;
	}

	protected boolean handleAcceleration( int[] data )
	{
		return false;
	}

	protected boolean handleMultitapEvent( int identifier, int event, int x, int y, long time )
	{
		return false;
	}

	protected boolean handleTouchscreenEvent( int event, int x, int y )
	{
		return false;
	}

	/**
	 * Only the first hide suspends and pauses; later hides while suspended do nothing.
	 */
	public final void hideNotify()
	{
		if ( !isSuspended() )
		{
			suspend();
			externalPause();
		}
	}

	/**
	 * The canvas is created and made current before the target graphics exists. Graphics acquired
	 * earlier are attached, a size reported before init is applied, and initialize runs last.
	 */
	protected void init()
	{
		mCanvas = (Canvas)createClass( "core.canvas.midp20.CanvasMIDP20GameTouchscreen" );
		((ITBCanvas)mCanvas).setListener( this );

		Display.getDisplay( getTinlet() ).setCurrent( mCanvas );

		mTargetGraphics = (ITBGraphics)createClass( "core.graphics.MIDP20Graphics" );

		if (mDeviceGraphics != null) {
			  mTargetGraphics.setGraphics(mDeviceGraphics);
		}

		if ( mCanvas == null )
		{
			Debug.log( "NO CANVAS CONFIGURED!", Debug.LOGLEVEL_ERROR );
		}

		processCachedEvents();

		initialize();
	}

	protected void initGraphics( ITBGraphics g ) {}

	protected abstract void initialize();

	protected void initializeCachedResources() {}

	/**
	 * Order per tick: sound, input snapshot, cached events. Then, while running, draw, tick and
	 * flush, so a frame shows state from before this tick's logic.
	 */
	protected final void internalTick()
	{
		tickSound();

		updateInput();
		processCachedEvents();

		if
				( isRunning() )
		{
			drawScene( mDeviceGraphics );

			try
			{
				tick();
			}
			catch ( Throwable t )
			{
				Debug.log( t );
			}

			onFlush();
		}
	}

	public boolean isCheatActive( int index )
	{
		// Index must be 0 to 31 to select a distinct bit of the int.
		return ( mCheats & ( 1 << index ) ) != 0;
	}

	public final boolean isDOWN()
	{
		final int filter = 0x4008;

		return ( mKeyStates & filter ) != 0;
	}

	public final boolean isFIRE()
	{
		final int filter = 0x820;

		return ( mKeyStates & filter ) != 0;
	}

	public final boolean isKeyPressed( int keyCode )
	{
		return ( mKeyStates & keyCode ) != 0;
	}

	public final boolean isLEFT()
	{
		final int filter = 0x410;

		return ( mKeyStates & filter ) != 0;
	}

	public final boolean isLandscape()
	{
		// Any nonzero orientation counts as landscape.
		return mLogicalScreenOrientation != 0;
	}

	public final boolean isRIGHT()
	{
		final int filter = 0x1004;

		return ( mKeyStates & filter ) != 0;
	}

	public final boolean isSingleKeyPressed( int keyCode )
	{
		// Needs the snapshot to equal keyCode exactly, so any other held key makes this false.
		return mKeyStates == keyCode;
	}

	public final boolean isUP()
	{
		final int filter = 0x102;

		return ( mKeyStates & filter ) != 0;
	}

	/**
	 * Codes that map to 0 or 1 leave the down mask unchanged.
	 */
	public void keyPressed( int keyCode )
	{
		checkCheats( keyCode );

		if ( !decodeSoftkeys( keyCode ) )
		{
			int key = getVKey( keyCode );

			if ( key != 0 && key != 1 )
			{
				mKeyStatesDown |= key;
			}
		}
	}

	/**
	 * Softkey codes are not filtered here, and a code that maps to 0 adds no bits.
	 */
	public void keyReleased( int keyCode )
	{
		int key = getVKey( keyCode );

		if ( key != 1 )
		{
			mKeyStatesUp |= key;
		}
	}

	public final void multiTapEvent( int identifier, int event, int x, int y, long time )
	{
		queueMultitapEvent( identifier, event, x, y, time, true );
	}

	public void muteSound( int id, boolean mute )
	{
		if ( mSound != null )
		{
			mSound.mute( id, mute );
		}
	}

	/**
	 * Sound is shut down and the canvas dropped before the superclass exits.
	 */
	protected void onExitGame()
	{
		soundShutdown();

		mCanvas = null;

		super.onExitGame();

	}

	protected void onFlush()
	{
		// The frame drawn this tick goes to the screen.
		MIDP20Proxy.flushCanvas( mCanvas );
	}

	public void pauseSound()
	{
		if ( mSound != null )
		{
			mSound.pause();
		}
	}

	public void pauseSound( int id )
	{
		if ( mSound != null )
		{
			mSound.pause( id );
		}
	}

	public void playSound( int id )
	{
		if ( mSound != null )
		{
			mSound.play( id );
		}
	}

	public void playSoundSolo( int id )
	{
		if ( mSound != null )
		{
			mSound.playSolo( id );
		}
	}

	public final void pointerDragged( int x, int y )
	{
		queueTouchscreenEvent( TOUCHSCREEN_EVENT_DRAG, x, y );
	}

	public final void pointerPressed( int x, int y )
	{
		queueTouchscreenEvent( TOUCHSCREEN_EVENT_PRESS, x, y );
	}

	public final void pointerReleased( int x, int y )
	{
		queueTouchscreenEvent( TOUCHSCREEN_EVENT_RELEASE, x, y );
	}

	/**
	 * Draws and flushes at once, without updating input or calling tick.
	 */
	public final void redraw()
	{
		drawScene( mDeviceGraphics );
		MIDP20Proxy.flushCanvas( mCanvas );
	}

	public void reinitSound( int id, int stride )
	{
		if ( mSound != null )
		{
			mSound.reinitialize( id, stride );
		}
	}

	/**
	 * Held keys are forgotten as well, so they count again only after a new press.
	 */
	public final void resetKeys()
	{
		mKeyStatesConsumed = 0;
		mSoftKeyPressed = 0;
		mKeyStatesUp = 0;
		mKeyStatesDown = 0;
		mKeyStates = 0;
	}

	protected void screenSizeChanged( int width, int height ) {}

	protected void setCheats( int resID )
	{
		mCheatsResID = resID;
	}

	/**
	 * Recomputes the logical size from the last reported size.
	 */
	protected final void setScreenOrientation( int orientation )
	{
		mPhysicalScreenOrientation = orientation;
		mLogicalScreenOrientation = orientation;

		setScreenSize( orientation, mReportedWidth, mReportedHeight );
	}

	public void setSoundData( int resID )
	{
		if ( mSound != null )
		{
			mSound.initialize( resID );
		}
	}

	public void setSoundEnabled( boolean enabled )
	{
		if ( mSound != null )
		{
			mSound.setMute( !enabled );
		}
	}

	/**
	 * Returns the previous target so the caller can restore it.
	 */
	protected ITBGraphics setTargetGraphics( ITBGraphics newGraphics )
	{
		ITBGraphics prev = mTargetGraphics;
		mTargetGraphics = newGraphics;

		initGraphics( newGraphics );

		return prev;
	}

	public final void showNotify()
	{
		if ( isSuspended() )
		{
			externalPauseResume();
		}
	}

	public final void simulateKeyPress( int keyCode )
	{
		keyPressed( keyCode );
		keyReleased( keyCode );
	}

	/**
	 * Sets down and up together, so the key shows in exactly one snapshot; the Touch variants
	 * instead hold it down until released.
	 */
	public final void simulateVKeyPress( int key )
	{
		mKeyStatesDown |= key;
		mKeyStatesUp |= key;
	}

	public final void simulateVKeyPressTouch( int key )
	{
		mKeyStatesDown |= key;
	}

	public final void simulateVKeyReleaseTouch( int key )
	{
		mKeyStatesUp |= key;
	}

	/**
	 * Cached and applied on the next tick by processCachedEvents.
	 */
	public final void sizeChanged( int w, int h )
	{
		mScreenSizeChangedWidth = w;
		mScreenSizeChangedHeight = h;
	}

	public final void softkeyPressed( int softkeyCode )
	{
		mSoftKeyPressed |= softkeyCode;
	}

	protected void soundShutdown()
	{
		if ( mSound != null )
		{
			mSound.shutDown();
			// Later sound calls become no-ops because of the null checks.
			mSound = null;
		}
	}

	public void stopSound()
	{
		if ( mSound != null )
		{
			mSound.stop();
		}
	}

	public void stopSound( int id )
	{
		if ( mSound != null )
		{
			mSound.stop( id );
		}
	}

	protected abstract void tick();

}
