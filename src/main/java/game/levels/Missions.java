/*
 * Mission ids, the slot offsets of a sixteen-slot mission record, sixteen track-section codes and
 * six mission-type codes, all as int constants. Ids run from 0 to 49 in one unbroken sequence
 * under MISSION_x_y names, and the slot comments mark which slots hold int, boolean or string
 * content.
 */
package game.levels;

//--------------------------------------------------------------------------
//Level info

public interface Missions {
	
	/**
	 * Each id is its position in the flat run, so the name's second number does not fix the value:
	 * MISSION_1_1 is 8 because the first group takes 0 to 7.
	 */
	public static final int MISSION_0_1		= 0;			//tutorial
	public static final int MISSION_0_2		= 1;			//tutorial
	public static final int MISSION_0_3		= 2;			//tutorial
	public static final int MISSION_0_4		= 3;			//tutorial
	public static final int MISSION_0_5		= 4;			//tutorial
	public static final int MISSION_0_6		= 5;			//tutorial
	public static final int MISSION_0_7		= 6;			//tutorial
	public static final int MISSION_0_8		= 7;			//tutorial
	
	public static final int MISSION_1_1		= 8;			//amsterdam
	public static final int MISSION_1_2		= 9;			//amsterdam
	public static final int MISSION_1_3		= 10;			//amsterdam
	public static final int MISSION_1_4		= 11;			//amsterdam
	public static final int MISSION_1_5		= 12;			//amsterdam
	public static final int MISSION_1_6		= 13;			//amsterdam
	public static final int MISSION_1_7		= 14;			//amsterdam
	public static final int MISSION_1_8		= 15;			//amsterdam
	
	/**
	 * This group and the next have nine ids each and the others have eight, which is how the run
	 * reaches 50.
	 */
	public static final int MISSION_2_1		= 16;			//rome
	public static final int MISSION_2_2		= 17;			//rome
	public static final int MISSION_2_3		= 18;			//rome
	public static final int MISSION_2_4		= 19;			//rome
	public static final int MISSION_2_5		= 20;			//rome
	public static final int MISSION_2_6		= 21;			//rome
	public static final int MISSION_2_7		= 22;			//rome
	public static final int MISSION_2_8		= 23;			//rome
	public static final int MISSION_2_9		= 24;			//rome
	
	public static final int MISSION_3_1		= 25;			//Madrid
	public static final int MISSION_3_2		= 26;			//Madrid
	public static final int MISSION_3_3		= 27;			//Madrid
	public static final int MISSION_3_4		= 28;			//Madrid
	public static final int MISSION_3_5		= 29;			//Madrid
	public static final int MISSION_3_6		= 30;			//Madrid
	public static final int MISSION_3_7		= 31;			//Madrid
	public static final int MISSION_3_8		= 32;			//Madrid
	public static final int MISSION_3_9		= 33;			//Madrid
	
	public static final int MISSION_4_1		= 34;			//Athens
	public static final int MISSION_4_2		= 35;			//Athens
	public static final int MISSION_4_3		= 36;			//Athens
	public static final int MISSION_4_4		= 37;			//Athens
	public static final int MISSION_4_5		= 38;			//Athens
	public static final int MISSION_4_6		= 39;			//Athens
	public static final int MISSION_4_7		= 40;			//Athens
	public static final int MISSION_4_8		= 41;			//Athens
	
	public static final int MISSION_5_1		= 42;			//Paris
	public static final int MISSION_5_2		= 43;			//Paris
	public static final int MISSION_5_3		= 44;			//Paris
	public static final int MISSION_5_4		= 45;			//Paris
	public static final int MISSION_5_5		= 46;			//Paris
	public static final int MISSION_5_6		= 47;			//Paris
	public static final int MISSION_5_7		= 48;			//Paris
	public static final int MISSION_5_8		= 49;			//Paris

	/**
	 * MISSIONS_COUNT must equal the last id plus one (49 + 1), and adding a mission anywhere but
	 * the end shifts every later id.
	 */
	public static final int MISSIONS_COUNT  = 50;
	/**
	 * With sixteen slots per record, a mission's field lands at id * 16 + offset; for example, the
	 * gold slot of MISSION_2_1 is at 16 * 16 + 4 = 260.
	 */
	public static final int MISSIONS_STRIDE = 16;
	
	public static final int MISSIONS_TYPE   = 0;		//int
	public static final int MISSIONS_TRACK	= 1;		//int
	public static final int MISSIONS_STAGE	= 2;		//int
	public static final int MISSIONS_EVENT	= 3;		//int
	public static final int MISSIONS_GOLD 	= 4;		//int
	public static final int MISSIONS_SILVER = 5;		//int
	public static final int MISSIONS_BRONZE = 6;		//int
	/**
	 * Offset 7 is skipped here and filled by MISSIONS_SECTION further down, so each offset from 0
	 * to 15 is used exactly once.
	 */
	public static final int MISSIONS_GOLD_TRICKS 	= 8;		//int		
	public static final int MISSIONS_SILVER_TRICKS 	= 9;		//int		
	public static final int MISSIONS_BRONZE_TRICKS 	= 10;		//int		
	public static final int MISSIONS_DEMO			= 11;		//boolean
	public static final int MISSIONS_INTRO_TEXT		= 12;		//string
	public static final int MISSIONS_INTRO_TIP_TEXT = 13;		//string
	public static final int MISSIONS_UNLOCK_RANK	= 14;		//string
	public static final int MISSIONS_TUTORIAL_NAME	= 15;		//string
	/**
	 * Declared out of order, but still the only constant with offset 7; giving it another offset
	 * would make two names share a slot.
	 */
	public static final int MISSIONS_SECTION	    = 7;		//int
	
	/**
	 * Sixteen codes from 0x00 to 0x0F, one per value with no gaps, so they fit in four bits.
	 */
	public static final int TRACK_SECTION_01  = 0x00;	
	public static final int TRACK_SECTION_02  = 0x01;	
	public static final int TRACK_SECTION_03  = 0x02;	
	public static final int TRACK_SECTION_04  = 0x03;	
	public static final int TRACK_SECTION_05  = 0x04;	
	public static final int TRACK_SECTION_06  = 0x05;	
	public static final int TRACK_SECTION_07  = 0x06;	
	public static final int TRACK_SECTION_08  = 0x07;	
	public static final int TRACK_SECTION_09  = 0x08;	
	public static final int TRACK_SECTION_10  = 0x09;	
	public static final int TRACK_SECTION_11  = 0x0A;	
	public static final int TRACK_SECTION_12  = 0x0B;	
	public static final int TRACK_SECTION_13  = 0x0C;	
	public static final int TRACK_SECTION_14  = 0x0D;	
	public static final int TRACK_SECTION_15  = 0x0E;	
	public static final int TRACK_SECTION_16  = 0x0F;	

	/**
	 * Six distinct codes from 0 to 5 with no gaps, so a new type given the value 6 leaves the
	 * others unchanged.
	 */
	public static final int TYPE_TIMEATTACK = 0;
	public static final int TYPE_TIMETRIAL = 1;
	public static final int TYPE_SHOWOFF = 2;	
	public static final int TYPE_PERFORMER = 3;	
	public static final int TYPE_WHEELIE = 4;
	public static final int TYPE_FLIPPER = 5;
	
	
}
