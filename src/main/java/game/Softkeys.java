/*
 * Softkey identifiers and the slot layout of a per-softkey record, all as compile-time int
 * constants that other code reads through this interface.
 */
package game;

/**
* Softkey definitions.
*
*/
public interface Softkeys {
	/**
	 * Ids run without gaps from 0x00 to 0x16, which is 23 values and matches SOFTKEYS_COUNT, so
	 * adding an id here also needs that count raised.
	 */
	public static final int SOFTKEY_SELECT					  = 0x00;
	public static final int SOFTKEY_SELECT_LANGUAGE		  = 0x01;
	public static final int SOFTKEY_SELECT_BIKE			  = 0x02;
	public static final int SOFTKEY_BACK					  = 0x03;
	public static final int SOFTKEY_BACK_TO_STAGE			  = 0x04;
	public static final int SOFTKEY_BACK_TO_GAME			  = 0x05;
	public static final int SOFTKEY_RESUME				  = 0x06;
	public static final int SOFTKEY_PAUSE_GAME			  = 0x07;
	public static final int SOFTKEY_START_GAME			  = 0x08;
	public static final int SOFTKEY_TUTORIAL_OK			  = 0x09;
	public static final int SOFTKEY_CONTINUE				  = 0x0A;
	public static final int SOFTKEY_CONTINUE_SPLASH		  = 0x0B;
	public static final int SOFTKEY_CONFIRM_RESULTS		  = 0x0C;
	public static final int SOFTKEY_EXIT					  = 0x0D;
	public static final int SOFTKEY_YES					  = 0x0E;
	public static final int SOFTKEY_NO					  = 0x0F;
	public static final int SOFTKEY_YES_RESET_GAME		  = 0x10;
	public static final int SOFTKEY_YES_REALLY_EXIT_PLEASE	  = 0x11;
	public static final int SOFTKEY_SOUND_YES				  = 0x12;
	public static final int SOFTKEY_SOUND_NO				  = 0x13;
	public static final int SOFTKEY_MGG_YES				  = 0x14;
	public static final int SOFTKEY_MGG_BACK				  = 0x15;
	public static final int SOFTKEY_RESUME_MENU			  = 0x16;
	/**
	 * Nine ids share -1, which lies outside the 0 to 22 range, so a comparison against one of them
	 * cannot tell it from the others, and none of them can index a record.
	 */
	public static final int SOFTKEY_SAVEGAME_SAVE_RETRY	  = -1;
	public static final int SOFTKEY_SAVEGAME_SAVE_SKIP	  = -1;
	public static final int SOFTKEY_SAVEGAME_LOAD_RETRY	  = -1;
	public static final int SOFTKEY_SAVEGAME_LOAD_SKIP	  = -1;
	public static final int SOFTKEY_SAVEGAME_CONTINUE		  = -1;
	public static final int SOFTKEY_SAVEGAME_DELETE		  = -1;
	public static final int SOFTKEY_GMG_GET_IT			  = -1;
	public static final int SOFTKEY_GMG_BACK				  = -1;
	public static final int SOFTKEY_OFFLINE_GMG_OK		  = -1;

	/*Struct layout*/
	public static final int SOFTKEYS_COUNT				= 23;
	/**
	 * The five field offsets below run from 0 to 4 and fill the stride exactly, so for
	 * SOFTKEY_BACK (3) the action slot sits at 3 * 5 + 3 = 18.
	 */
	public static final int SOFTKEYS_STRIDE					= 5;

	public static final int SOFTKEYS_TYPE					= 0;
	public static final int SOFTKEYS_IMAGE					= 1;
	public static final int SOFTKEYS_TEXT					= 2;
	public static final int SOFTKEYS_ACTION					= 3;
	public static final int SOFTKEYS_VISIBLE_CONDITION		= 4;
}
