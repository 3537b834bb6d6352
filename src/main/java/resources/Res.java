/*
 * Gives each named image, sound and data resource a fixed int id, plus a few pack-level counts, as
 * constants of an interface that other classes can reference or implement. Interface fields are
 * implicitly public, static and final, and these are constant expressions, so the compiler inlines
 * them into the code that reads them; a changed number here takes effect there only after that
 * code is recompiled. The non-negative resource ids listed reach at most 330, one below
 * RESOURCE_COUNT, while many entries hold -1, which lies outside that range. The numbering does
 * not follow the names, so the id of one numbered resource cannot be worked out from its
 * neighbour's by arithmetic.
 */
package resources;

/**
 * Defines resource identifiers for all defined resources.
 */
public interface Res {

	/******* Packs *******/

	/**
	 * Resource type configuration.
	 */
	static final int TYPECONF 						= 134788380;

	/**
	 * Resource pack index type.
	 */
	static final int RESPACK_INDEX_TYPE				= 0;

	/**
	 * Total number of chunks.
	 */
	static final int NUM_CHUNKS 					= 2;

	/**
	 * Total number of subpacks.
	 */
	static final int NUM_SUBPACKS 					= 1;

	/***** Subpack STARTUP *****/
	static final int PACK_STARTUP 					= 0;

	/***** RESOURCE LIST *****/
	static final int RESOURCE_COUNT					= 331;

	static final int IDS_INCLUDED					= 0;

	/**
	 * Holds -1, outside the 0 to 330 span, while the similarly named IMG_MENU_BACKGROUND below has
	 * 319.
	 */
	static final int IMG_MENU_BACKGROUND_NDS 		= -1;

	/**
	 * Starts the run 318 to 321 shared with the menu background and the two splash images that
	 * follow; the data entries near the end of the list carry on from 322 up to 330.
	 */
	static final int IMG_SPLASH_GAME 				= 318;

	/**
	 * Menu background.
	 */
	static final int IMG_MENU_BACKGROUND 			= 319;

	/**
	 * Splash for the developer.
	 */
	static final int IMG_SPLASH_DEVELOPER 			= 320;

	/**
	 * Splash for the publisher.
	 */
	static final int IMG_SPLASH_PUBLISHER 			= 321;

	/**
	 * Sound ids share one numbering with image and data ids, so 57 is not part of a block set
	 * aside for sounds.
	 */
	static final int SND_SOUND_ON 					= 57;

	/**
	 * Unlike the other sound constants this one is -1, so it matches no slot from 0 to 330.
	 */
	static final int SND_SILENCE 					= -1;

	/**
	 * Tune 01 is 90 and tune 02 is 89, so SND_TUNE_01 + 1 gives 91, not the id of the second tune.
	 */
	static final int SND_TUNE_01 					= 90;

	static final int SND_TUNE_02 					= 89;

	/**
	 * At 330 this is the highest resource id in the list, RESOURCE_COUNT minus one; its items and
	 * menus entries take 328 and 329 just below it.
	 */
	static final int DATA_MENU 						= 330;

	static final int DATA_MENU_ITEMS 				= 328;

	static final int DATA_MENU_MENUS 				= 329;

	/**
	 * Each of the four backgrounds has 00, 10, MOVING and TRACK_25 entries, scattered over 274 to
	 * 292 with no per-background pattern; for background 04 they are 286, 287, 292 and 283.
	 */
	static final int DATA_BACKGROUND_04_BACKGROUND_00 = 286;

	static final int DATA_BACKGROUND_04_BACKGROUND_10 = 287;

	static final int DATA_BACKGROUND_04_BACKGROUND_MOVING = 292;

	/**
	 * Background 03 is the only one of the four whose TRACK_25 entry is -1; backgrounds 01, 02 and
	 * 04 have 291, 284 and 283.
	 */
	static final int DATA_BACKGROUND_03_TRACK_25 	= -1;

	static final int DATA_BACKGROUND_01_TRACK_25 	= 291;

	static final int DATA_BACKGROUND_03_BACKGROUND_00 = 290;

	static final int DATA_BACKGROUND_03_BACKGROUND_10 = 289;

	static final int DATA_BACKGROUND_03_BACKGROUND_MOVING = 281;

	static final int DATA_BACKGROUND_04_TRACK_25 	= 283;

	static final int DATA_BACKGROUND_02_TRACK_25 	= 284;

	static final int DATA_BACKGROUND_02_BACKGROUND_00 = 285;

	static final int DATA_BACKGROUND_01_BACKGROUND_00 = 275;

	static final int DATA_BACKGROUND_02_BACKGROUND_10 = 282;

	static final int DATA_BACKGROUND_01_BACKGROUND_10 = 274;

	static final int DATA_BACKGROUND_02_BACKGROUND_MOVING = 288;

	static final int DATA_BACKGROUND_01_BACKGROUND_MOVING = 278;

	/**
	 * The ghost bike skins 01 to 04 take 248 to 251 in suffix order, one of the few numbered
	 * groups here whose ids are consecutive.
	 */
	static final int DATA_BIKE_SKIN_GHOST_01_3D 	= 248;

	static final int DATA_BIKE_SKIN_GHOST_02_3D 	= 249;

	static final int DATA_RAGDOLL_SKIN_GHOST_01_3D 	= 255;

	/**
	 * Sits in the block 240 to 247, which holds sprites, medals, fonts, cheats, widget types,
	 * widgets, this entry and the 3D objects in that order.
	 */
	static final int DATA_BACKGROUNDS_3D 			= 246;

	static final int DATA_BIKE_PARAMS 				= 300;

	/**
	 * Body parts come as a GEOMETRY and a SPHERE id each, and limbs also get an RC entry; for the
	 * head these are 31, 160 and 33, with no numeric link between them.
	 */
	static final int DATA_OBJECT_TORSO_01_GEOMETRY 	= 127;

	static final int DATA_OBJECT_TORSO_01_SPHERE 	= 29;

	static final int DATA_OBJECT_UPPERARM_LEFT_01_GEOMETRY = 27;

	static final int DATA_OBJECT_UPPERARM_LEFT_01_SPHERE = 144;

	static final int DATA_OBJECT_UPPERARM_RIGHT_01_GEOMETRY = 87;

	static final int DATA_OBJECT_UPPERARM_RIGHT_01_SPHERE = 174;

	static final int DATA_RC_HEAD 					= 33;

	static final int DATA_OBJECT_HEAD_01_GEOMETRY 	= 31;

	static final int DATA_OBJECT_HEAD_01_SPHERE 	= 160;

	/**
	 * The 2D RC entries, this one and the SHANK2D, HAND2D, THIGH2D and UPPERARM2D entries, are all
	 * -1, while every RC entry without the 2D suffix has a non-negative id.
	 */
	static final int DATA_RC_HEAD2D 				= -1;

	/**
	 * There is a single shank RC id, while hands, thighs and upper arms each have one id per side.
	 */
	static final int DATA_RC_SHANK 					= 49;

	static final int DATA_OBJECT_SHANK_LEFT_01_GEOMETRY = 39;

	static final int DATA_OBJECT_SHANK_LEFT_01_SPHERE = 161;

	static final int DATA_OBJECT_SHANK_RIGHT_01_GEOMETRY = 219;

	static final int DATA_OBJECT_SHANK_RIGHT_01_SPHERE = 216;

	static final int DATA_RC_SHANK2D 				= -1;

	static final int DATA_RC_HAND_LEFT 				= 88;

	static final int DATA_OBJECT_HAND_LEFT_01_GEOMETRY = 36;

	static final int DATA_OBJECT_HAND_LEFT_01_SPHERE = 196;

	static final int DATA_RC_HAND2D 				= -1;

	static final int DATA_RC_HAND_RIGHT 			= 85;

	static final int DATA_OBJECT_HAND_RIGHT_01_GEOMETRY = 54;

	static final int DATA_OBJECT_HAND_RIGHT_01_SPHERE = 40;

	static final int DATA_RC_THIGH_LEFT 			= 15;

	static final int DATA_OBJECT_THIGH_LEFT_01_GEOMETRY = 13;

	static final int DATA_OBJECT_THIGH_LEFT_01_SPHERE = 112;

	static final int DATA_RC_THIGH_RIGHT 			= 60;

	static final int DATA_OBJECT_THIGH_RIGHT_01_GEOMETRY = 221;

	static final int DATA_OBJECT_THIGH_RIGHT_01_SPHERE = 91;

	static final int DATA_RC_THIGH2D 				= -1;

	/**
	 * For the ragdoll reachcones, parts, sticks, vparts, geometries, orientations, animations and
	 * skins, the 3D entry has an id and its 2D twin is -1.
	 */
	static final int DATA_RAGDOLL_REACHCONES_3D 	= 325;

	static final int DATA_RAGDOLL_REACHCONES_2D 	= -1;

	static final int DATA_RAGDOLL_PARTS_3D 			= 252;

	static final int DATA_RAGDOLL_PARTS_2D 			= -1;

	/**
	 * The ragdoll animation ids fill 256 to 270 without gaps, with the start animation at 254; 255
	 * between them is DATA_RAGDOLL_SKIN_GHOST_01_3D. Declaration order does not follow this
	 * sequence: the won animation (257) comes before failed (256).
	 */
	static final int DATA_ANIM_RAGDOLL_WON_ON_BIKE 	= 257;

	static final int DATA_RAGDOLL_VPARTS_3D 		= 310;

	static final int DATA_RAGDOLL_STICKS_3D 		= 311;

	static final int DATA_RAGDOLL_GEOMETRIES_3D 	= 315;

	static final int DATA_RAGDOLL_STICKS_2D 		= -1;

	static final int DATA_RAGDOLL_VPARTS_2D 		= -1;

	static final int DATA_ANIM_RAGDOLL_FAILED_ON_BIKE = 256;

	/**
	 * Both ragdoll plane entries, these constraints and the separations further down, are -1 even
	 * though they carry the 3D suffix.
	 */
	static final int DATA_RAGDOLL_PLANE_CONSTRAINTS_3D = -1;

	static final int DATA_RAGDOLL_GEOMETRIES_2D 	= -1;

	static final int DATA_MEDALS 					= 241;

	static final int DATA_SPRITES 					= 240;

	static final int DATA_FONTS 					= 242;

	static final int DATA_OBJECTS_3D 				= 247;

	/**
	 * Vector font.
	 */
	static final int DATA_VECTORFONT 				= 9;

	/**
	 * Has no digit after TEXT_ and is -1; of the numbered text entries, 0 to 4 have ids and 5 to 9
	 * are -1.
	 */
	static final int DATA_TEXT_ 					= -1;

	/**
	 * Text metrics are 42 and caption metrics 19, separate from the font images IMG_FNT_TEXT (55)
	 * and IMG_FNT_CAPTION (193).
	 */
	static final int DATA_FNT_TEXT_METRICS 			= 42;

	static final int DATA_WIDGETS 					= 245;

	static final int DATA_CHEATS 					= 243;

	static final int DATA_STAGES 					= 184;

	/**
	 * All tricks.
	 */
	static final int DATA_TRICKS 					= 272;

	static final int DATA_RAGDOLL_ANIMATIONS_3D 	= 271;

	static final int DATA_RAGDOLL_ORIENTATIONS_3D 	= 253;

	/**
	 * Text ids 0 to 4 are 228, 225, 231, 230 and 229, all within 225 to 231 but not in suffix
	 * order; DATA_TEXT_0 + 1 gives 229, which is DATA_TEXT_4.
	 */
	static final int DATA_TEXT_0 					= 228;

	static final int DATA_PARTICLE_EFFECTS_3D 		= 295;

	static final int DATA_RAGDOLL_ORIENTATIONS_2D 	= -1;

	static final int DATA_ANIM_RAGDOLL_START 		= 254;

	static final int DATA_RAGDOLL_SKIN_01_3D 		= 301;

	static final int DATA_BIKE_SKIN_02_3D 			= 297;

	static final int DATA_BIKE_SKIN_03_3D 			= 298;

	static final int DATA_BIKE_SKIN_04_3D 			= 299;

	static final int DATA_PARTICLES_3D 				= 294;

	/**
	 * The four 3D bike skins run 296 to 299 in suffix order, while all 2D bike skin and 2D ghost
	 * skin entries are -1.
	 */
	static final int DATA_BIKE_SKIN_01_3D 			= 296;

	static final int DATA_BIKE_SKIN_GHOST_03_3D 	= 250;

	static final int DATA_BIKE_SKIN_GHOST_04_3D 	= 251;

	static final int DATA_ANIM_RAGDOLL_LEAN 		= 258;

	static final int DATA_BIKE_SKIN_GHOST_01_2D 	= -1;

	static final int DATA_BIKE_SKIN_GHOST_02_2D 	= -1;

	static final int DATA_BIKE_SKIN_GHOST_03_2D 	= -1;

	static final int DATA_BIKE_SKIN_GHOST_04_2D 	= -1;

	static final int DATA_ANIM_RAGDOLL_TRICK_COFFIN = 260;

	static final int DATA_RAGDOLL_ANIMATIONS_2D 	= -1;

	static final int DATA_VISUAL_OPTIONS 			= 322;

	/**
	 * Sounds.
	 */
	static final int DATA_SOUNDS 					= 323;

	static final int DATA_SOFTKEYS 					= 324;

	static final int DATA_ANIM_RAGDOLL_TRICK_HEARTATTACK = 261;

	static final int DATA_ANIM_RAGDOLL_TRICK_TSUNAMI = 262;

	/**
	 * Heights 01 to 08 use 232 to 239 in the order 234, 232, 233, 237, 238, 235, 236, 239, so
	 * DATA_HEIGHTS_01 + 2 is 236, the id of DATA_HEIGHTS_07.
	 */
	static final int DATA_HEIGHTS_03 				= 233;

	static final int DATA_ANIM_RAGDOLL_TRICK_CLIFFHANGER = 259;

	static final int DATA_ANIM_RAGDOLL_TRICK_CORDOVA = 264;

	static final int DATA_HEIGHTS_01 				= 234;

	static final int DATA_TEXT_1 					= 225;

	static final int DATA_ANIM_RAGDOLL_TRICK_NACNAC = 265;

	static final int DATA_TRACKS 					= 293;

	/**
	 * Game missions.
	 */
	static final int DATA_MISSIONS 					= 303;

	static final int DATA_TEXT_2 					= 231;

	static final int DATA_ANIM_RAGDOLL_TRICK_HURRICANE = 266;

	static final int DATA_TEXT_9 					= -1;

	/**
	 * Sections 01 to 08 hold the low ids 8, 6, 7, 3, 2, 5, 4 and 1, so a section's suffix never
	 * equals its id.
	 */
	static final int DATA_SECTIONS_04 				= 3;

	static final int DATA_ANIM_RAGDOLL_TRICK_HOLYGRAB = 267;

	static final int DATA_BIKE_GEOMETRIES_3D 		= 317;

	static final int DATA_TEXT_3 					= 230;

	static final int DATA_ANIM_RAGDOLL_TRICK_DEATHWALKER = 268;

	static final int DATA_TEXT_8 					= -1;

	static final int DATA_BIKE_ORIENTATIONS_3D 		= 279;

	static final int DATA_BIKE_SKIN_01_2D 			= -1;

	static final int DATA_ANIM_RAGDOLL_TRICK_APOCALYPSE = 269;

	/**
	 * The crash entries exist only on the 3D side, spread over 305, 306, 309, 313 and 314 between
	 * other data ids.
	 */
	static final int DATA_CRASH_PARTS_3D 			= 305;

	static final int DATA_ANIM_RAGDOLL_TRICK_HELLSURFER = 270;

	static final int DATA_SECTIONS_03 				= 7;

	/**
	 * All achievements.
	 */
	static final int DATA_ACHIEVEMENTS 				= 308;

	/**
	 * Sine table.
	 */
	static final int DATA_SINE_TABLE 				= 135;

	static final int DATA_TEXT_4 					= 229;

	static final int DATA_TEXT_5 					= -1;

	static final int DATA_FNT_CAPTION_METRICS 		= 19;

	static final int DATA_SECTIONS_08 				= 1;

	static final int DATA_SECTIONS_07 				= 4;

	/**
	 * Arctan table.
	 */
	static final int DATA_ATAN_TABLE 				= 98;

	static final int DATA_SECTIONS_06 				= 5;

	static final int DATA_SECTIONS_05 				= 2;

	static final int DATA_SECTIONS_02 				= 6;

	static final int DATA_ANIM_RAGDOLL_TRICK_INDIANAIR = 263;

	static final int DATA_SECTIONS_01 				= 8;

	static final int DATA_CAMERAS 					= 21;

	/**
	 * Bike entries differ from ragdoll ones: parts, sticks, vparts and axis constraints have 2D
	 * ids (276, 277, 312, 307), while bike geometries and orientations have ids only on the 3D
	 * side (317 and 279).
	 */
	static final int DATA_BIKE_PARTS_2D 			= 276;

	static final int DATA_BIKE_GEOMETRIES_2D 		= -1;

	static final int DATA_BIKE_ORIENTATIONS_2D 		= -1;

	static final int DATA_BIKE_STICKS_2D 			= 277;

	static final int DATA_HEIGHTS_08 			= 239;

	static final int DATA_HEIGHTS_07			= 236;

	static final int DATA_HEIGHTS_06			= 235;

	static final int DATA_HEIGHTS_05			= 238;

	static final int DATA_HEIGHTS_02			= 232;

	static final int DATA_BIKE_AXIS_CONSTRAINTS_2D 	= 307;

	static final int DATA_HEIGHTS_04			= 237;

	static final int DATA_STATE_CACHE 				= 83;

	static final int DATA_MATERIALS 				= 226;

	static final int DATA_LIGHTS 					= 227;

	static final int DATA_FLASH_DIST 				= 220;

	static final int DATA_CHARACTER_PARAMS 			= 302;

	/**
	 * Is -1, so no resource in the 0 to 330 range carries this name.
	 */
	static final int DATA_STARS 					= -1;

	static final int DATA_TEXT_6 					= -1;

	static final int DATA_TEXT_7 					= -1;

	static final int DATA_CRASH_VPARTS_3D 			= 309;

	static final int DATA_RC_UPPERARM_LEFT 			= 131;

	static final int DATA_RC_UPPERARM_RIGHT 		= 188;

	static final int DATA_RC_UPPERARM2D 			= -1;

	static final int DATA_BIKE_SKIN_02_2D 			= -1;

	static final int DATA_BIKE_SKIN_03_2D 			= -1;

	static final int DATA_BIKE_SKIN_04_2D 			= -1;

	static final int DATA_BIKE_VPARTS_2D 			= 312;

	static final int DATA_CRASH_GEOMETRIES_3D 		= 314;

	static final int DATA_CRASH_ORIENTATIONS_3D 	= 306;

	static final int DATA_CRASH_STICKS_3D 			= 313;

	static final int DATA_KEYMAPPING 				= 316;

	/**
	 * Light hints for tracks 01 to 08 are 200, 202, 201, 204, 203, 206, 205 and 208: neighbouring
	 * pairs swapped, and 207 skipped because it is DATA_OBJECT_TRIBUNE_FLARE_02_GEOMETRY.
	 */
	static final int DATA_LIGHT_HINT_TRACK_01 		= 200;

	static final int DATA_LIGHT_HINT_TRACK_02 		= 202;

	static final int DATA_LIGHT_HINT_TRACK_03 		= 201;

	static final int DATA_LIGHT_HINT_TRACK_04 		= 204;

	static final int DATA_LIGHT_HINT_TRACK_05 		= 203;

	static final int DATA_LIGHT_HINT_TRACK_06 		= 206;

	static final int DATA_LIGHT_HINT_TRACK_07 		= 205;

	static final int DATA_LIGHT_HINT_TRACK_08 		= 208;

	/**
	 * The two object geometries per background are 151 and 37, 17 and 10, 22 and 102, then 210 and
	 * 217, with no fixed gap between them.
	 */
	static final int DATA_OBJECT_BACKGROUND_01_01_GEOMETRY = 151;

	static final int DATA_OBJECT_BACKGROUND_01_02_GEOMETRY = 37;

	static final int DATA_OBJECT_BACKGROUND_02_01_GEOMETRY = 17;

	static final int DATA_OBJECT_BACKGROUND_02_02_GEOMETRY = 10;

	static final int DATA_OBJECT_BACKGROUND_03_01_GEOMETRY = 22;

	static final int DATA_OBJECT_BACKGROUND_03_02_GEOMETRY = 102;

	static final int DATA_OBJECT_BACKGROUND_04_01_GEOMETRY = 210;

	static final int DATA_OBJECT_BACKGROUND_04_02_GEOMETRY = 217;

	/**
	 * These in-game bike geometries (152, 104, 110, 211) have ids apart from the menu bike images
	 * IMG_MENU_BIKE_01 to _04 (130, 128, 129, 126).
	 */
	static final int DATA_OBJECT_BIKE_01_GEOMETRY 	= 152;

	static final int DATA_OBJECT_BIKE_02_GEOMETRY 	= 104;

	static final int DATA_OBJECT_BIKE_03_GEOMETRY 	= 110;

	static final int DATA_OBJECT_BIKE_04_GEOMETRY 	= 211;

	static final int DATA_OBJECT_BIKE_RIDER_SHADOW_GEOMETRY = 92;

	static final int DATA_OBJECT_BIKE_SHADOW_GEOMETRY = 139;

	static final int DATA_OBJECT_FLAG_GEOMETRY 		= 194;

	static final int DATA_OBJECT_FLAG_SPHERE 		= 132;

	static final int DATA_OBJECT_HIP_01_GEOMETRY 	= 14;

	static final int DATA_OBJECT_HIP_01_SPHERE 		= 46;

	static final int DATA_OBJECT_MOVING_SPOT_01_GEOMETRY = 11;

	static final int DATA_OBJECT_NITRO_GEOMETRY 	= 16;

	static final int DATA_OBJECT_RIDER_SHADOW_GEOMETRY = 44;

	static final int DATA_OBJECT_SIGN_01_GEOMETRY 	= 137;

	static final int DATA_OBJECT_SIGN_01_SPHERE 	= 138;

	static final int DATA_OBJECT_SIGN_02_GEOMETRY 	= 80;

	static final int DATA_OBJECT_SIGN_02_SPHERE 	= 116;

	static final int DATA_OBJECT_SKY_SPOTS_01_GEOMETRY = 30;

	static final int DATA_OBJECT_SKY_SPOTS_02_GEOMETRY = 175;

	static final int DATA_OBJECT_SKY_SPOTS_03_GEOMETRY = 41;

	static final int DATA_OBJECT_SKY_SPOTS_04_GEOMETRY = 192;

	static final int DATA_OBJECT_SPOT_01_GEOMETRY 	= 58;

	static final int DATA_OBJECT_SPOT_02_GEOMETRY 	= 96;

	static final int DATA_OBJECT_SPOT_03_GEOMETRY 	= 93;

	static final int DATA_OBJECT_SUSPENSION_FRONT_01_GEOMETRY = 142;

	static final int DATA_OBJECT_SUSPENSION_REAR_01_GEOMETRY = 190;

	/**
	 * Track geometries 01 to 08 are 32, 56, 51, 20, 100, 154, 84 and 120, so the track number
	 * cannot be used as an offset from DATA_OBJECT_TRACK_01_GEOMETRY.
	 */
	static final int DATA_OBJECT_TRACK_01_GEOMETRY 	= 32;

	static final int DATA_OBJECT_TRACK_02_GEOMETRY 	= 56;

	static final int DATA_OBJECT_TRACK_03_GEOMETRY 	= 51;

	static final int DATA_OBJECT_TRACK_04_GEOMETRY 	= 20;

	static final int DATA_OBJECT_TRACK_05_GEOMETRY 	= 100;

	static final int DATA_OBJECT_TRACK_06_GEOMETRY 	= 154;

	static final int DATA_OBJECT_TRACK_07_GEOMETRY 	= 84;

	static final int DATA_OBJECT_TRACK_08_GEOMETRY 	= 120;

	static final int DATA_OBJECT_TRIBUNE_FLARE_01_GEOMETRY = 113;

	static final int DATA_OBJECT_TRIBUNE_FLARE_02_GEOMETRY = 207;

	static final int DATA_OBJECT_TRIBUNE_FLARE_03_GEOMETRY = 195;

	static final int DATA_OBJECT_TRIBUNE_FLARE_04_GEOMETRY = 178;

	static final int DATA_OBJECT_WHEEL_FRONT_01_GEOMETRY = 47;

	static final int DATA_OBJECT_WHEEL_REAR_01_GEOMETRY = 197;

	/**
	 * The 2D physics systems entry (327) sits just above the 3D one (326).
	 */
	static final int DATA_PHYSICS_SYSTEMS_2D 		= 327;

	static final int DATA_PHYSICS_SYSTEMS_3D 		= 326;

	static final int DATA_RAGDOLL_PLANE_SEPARATIONS_3D = -1;

	static final int DATA_RAGDOLL_SKIN_01_2D 		= -1;

	static final int DATA_RAGDOLL_SKIN_GHOST_01_2D 	= -1;

	/**
	 * Fifty replay ids, 0 to 49, with no arithmetic pattern: DATA_REPLAY_0 + 3 is 66, which is
	 * DATA_TEXTURE_BASE_07, not DATA_REPLAY_3 (75).
	 */
	static final int DATA_REPLAY_0 					= 63;

	static final int DATA_REPLAY_1 					= 62;

	static final int DATA_REPLAY_2 					= 61;

	static final int DATA_REPLAY_3 					= 75;

	static final int DATA_REPLAY_4 					= 77;

	static final int DATA_REPLAY_5 					= 71;

	static final int DATA_REPLAY_6 					= 73;

	static final int DATA_REPLAY_7 					= 67;

	static final int DATA_REPLAY_8 					= 69;

	static final int DATA_REPLAY_9 					= 65;

	/**
	 * Replays 10 to 19 stay inside 145 to 157 but swap neighbours, for example 12 is 146 and 13 is
	 * 145.
	 */
	static final int DATA_REPLAY_10 				= 150;

	static final int DATA_REPLAY_11 				= 149;

	static final int DATA_REPLAY_12 				= 146;

	static final int DATA_REPLAY_13 				= 145;

	static final int DATA_REPLAY_14 				= 148;

	static final int DATA_REPLAY_15 				= 147;

	static final int DATA_REPLAY_16 				= 155;

	static final int DATA_REPLAY_17 				= 153;

	static final int DATA_REPLAY_18 				= 157;

	static final int DATA_REPLAY_19 				= 156;

	static final int DATA_REPLAY_20 				= 179;

	static final int DATA_REPLAY_21 				= 177;

	static final int DATA_REPLAY_22 				= 176;

	static final int DATA_REPLAY_23 				= 183;

	static final int DATA_REPLAY_24 				= 182;

	static final int DATA_REPLAY_25 				= 181;

	static final int DATA_REPLAY_26 				= 180;

	static final int DATA_REPLAY_27 				= 187;

	static final int DATA_REPLAY_28 				= 186;

	static final int DATA_REPLAY_29 				= 185;

	/**
	 * Replays 30 to 39 use 163 to 172 in swapped pairs (30 is 164, 31 is 163), and replay 40 takes
	 * 162 just below them.
	 */
	static final int DATA_REPLAY_30 				= 164;

	static final int DATA_REPLAY_31 				= 163;

	static final int DATA_REPLAY_32 				= 166;

	static final int DATA_REPLAY_33 				= 165;

	static final int DATA_REPLAY_34 				= 168;

	static final int DATA_REPLAY_35 				= 167;

	static final int DATA_REPLAY_36 				= 170;

	static final int DATA_REPLAY_37 				= 169;

	static final int DATA_REPLAY_38 				= 172;

	static final int DATA_REPLAY_39 				= 171;

	static final int DATA_REPLAY_40 				= 162;

	static final int DATA_REPLAY_41 				= 124;

	static final int DATA_REPLAY_42 				= 125;

	static final int DATA_REPLAY_43 				= 122;

	static final int DATA_REPLAY_44 				= 123;

	static final int DATA_REPLAY_45 				= 119;

	static final int DATA_REPLAY_46 				= 121;

	static final int DATA_REPLAY_47 				= 115;

	static final int DATA_REPLAY_48 				= 118;

	static final int DATA_REPLAY_49 				= 114;

	static final int DATA_STATISTICS 				= 273;

	static final int DATA_TEXTMAPPING 				= 280;

	/**
	 * The four background textures count downward: 01 is 108 and 04 is 105.
	 */
	static final int DATA_TEXTURE_BACKGROUND_01 	= 108;

	static final int DATA_TEXTURE_BACKGROUND_02 	= 107;

	static final int DATA_TEXTURE_BACKGROUND_03 	= 106;

	static final int DATA_TEXTURE_BACKGROUND_04 	= 105;

	/**
	 * Base textures 01 to 08 are 79, 78, 72, 70, 76, 74, 66 and 64, interleaved with replays: 65,
	 * 67, 69, 71, 73, 75 and 77 are replays 9, 7, 8, 5, 6, 3 and 4, and 68 is IMG_HUD_BRAKE.
	 */
	static final int DATA_TEXTURE_BASE_01 			= 79;

	static final int DATA_TEXTURE_BASE_02 			= 78;

	static final int DATA_TEXTURE_BASE_03 			= 72;

	static final int DATA_TEXTURE_BASE_04 			= 70;

	static final int DATA_TEXTURE_BASE_05 			= 76;

	static final int DATA_TEXTURE_BASE_06 			= 74;

	static final int DATA_TEXTURE_BASE_07 			= 66;

	static final int DATA_TEXTURE_BASE_08 			= 64;

	static final int DATA_TEXTURE_BIKE_RIDER 		= 101;

	/**
	 * Of the detail textures only DATA_TEXTURE_DETAIL_01 has an id (133); this unnumbered one and
	 * 02 to 04 are -1.
	 */
	static final int DATA_TEXTURE_DETAIL 			= -1;

	static final int DATA_TEXTURE_DETAIL_01 		= 133;

	static final int DATA_TEXTURE_DETAIL_02 		= -1;

	static final int DATA_TEXTURE_DETAIL_03 		= -1;

	static final int DATA_TEXTURE_DETAIL_04 		= -1;

	static final int DATA_TEXTURE_SIGNS 			= 24;

	static final int DATA_UNLOCKS 					= 304;

	static final int DATA_WIDGET_TYPES 				= 244;

	/**
	 * The IMG_BACKGROUND, IMG_FOREGROUND, IMG_SKY, IMG_SHADE and IMG_BIKE groups, and every
	 * body-part image (head, hip, torso, upper arm, hand, thigh, shank), are -1; the IMG_ ids that
	 * are set belong to menu, HUD, button, caption, font, logo, cup and splash images.
	 */
	static final int IMG_BACKGROUND_01 				= -1;

	static final int IMG_BACKGROUND_02 				= -1;

	static final int IMG_BACKGROUND_03 				= -1;

	static final int IMG_BACKGROUND_04 				= -1;

	static final int IMG_BIKE_01 					= -1;

	static final int IMG_BIKE_02 					= -1;

	static final int IMG_BIKE_03 					= -1;

	static final int IMG_BIKE_04 					= -1;

	static final int IMG_BIKE_GHOST 				= -1;

	static final int IMG_BUTTON_BUY_EN 				= -1;

	/**
	 * This pause button (191) and IMG_MENU_PAUSE (134) are separate resources with different ids.
	 */
	static final int IMG_BUTTON_PAUSE 				= 191;

	static final int IMG_CAPTION_ICON_ABOUT 		= 109;

	static final int IMG_CAPTION_ICON_ACHIEVEMENTS 	= 199;

	static final int IMG_CAPTION_ICON_BIKESELECTION = 52;

	static final int IMG_CAPTION_ICON_HELP 			= 35;

	static final int IMG_CAPTION_ICON_REQUIREMENTS 	= 140;

	static final int IMG_CUPS 						= 111;

	static final int IMG_DUST_01 					= -1;

	static final int IMG_FLASH_01 					= -1;

	/**
	 * Of the three caption font images only this one has an id; the disabled and menu variants are
	 * -1.
	 */
	static final int IMG_FNT_CAPTION 				= 193;

	static final int IMG_FNT_CAPTION_DISABLED 		= -1;

	static final int IMG_FNT_CAPTION_MENU 			= -1;

	static final int IMG_FNT_TEXT 					= 55;

	static final int IMG_FOREGROUND_01 				= -1;

	static final int IMG_FOREGROUND_02 				= -1;

	static final int IMG_FOREGROUND_03 				= -1;

	static final int IMG_FOREGROUND_04 				= -1;

	static final int IMG_HAND_01 					= -1;

	static final int IMG_HAND_GHOST 				= -1;

	static final int IMG_HEAD_01 					= -1;

	static final int IMG_HEAD_GHOST 				= -1;

	static final int IMG_HIP_01 					= -1;

	static final int IMG_HIP_GHOST 					= -1;

	static final int IMG_HUD_BRAKE 					= 68;

	/**
	 * The three insanity images are 23, 26 and 25, so 02 and 03 are in reverse id order, with the
	 * bar at 158.
	 */
	static final int IMG_HUD_INSANITY_01 			= 23;

	static final int IMG_HUD_INSANITY_02 			= 26;

	static final int IMG_HUD_INSANITY_03 			= 25;

	static final int IMG_HUD_INSANITY_BAR 			= 158;

	static final int IMG_HUD_LEAN 					= 50;

	static final int IMG_HUD_NITRO 					= 189;

	static final int IMG_HUD_TRICKS_ACTIVE 			= 81;

	static final int IMG_HUD_TRICKS_INACTIVE 		= 43;

	static final int IMG_HUD_TRICKS_LOCKED 			= 12;

	static final int IMG_HUD_TRICKS_SMALL 			= 136;

	static final int IMG_LIMITER_01 				= -1;

	static final int IMG_LOGO 						= 215;

	static final int IMG_MENU_BACK 					= 223;

	static final int IMG_MENU_BIKESTAT_BOX 			= 222;

	/**
	 * Menu bikes 01 to 04 are 130, 128, 129 and 126, not in suffix order.
	 */
	static final int IMG_MENU_BIKE_01 				= 130;

	static final int IMG_MENU_BIKE_02 				= 128;

	static final int IMG_MENU_BIKE_03 				= 129;

	static final int IMG_MENU_BIKE_04 				= 126;

	static final int IMG_MENU_BIKE_SHADOW 			= 212;

	static final int IMG_MENU_BULLET 				= 94;

	static final int IMG_MENU_ELIPSIS 				= 143;

	static final int IMG_MENU_EXIT 					= 141;

	static final int IMG_MENU_OK 					= 224;

	static final int IMG_MENU_PAUSE 				= 134;

	static final int IMG_MENU_STAR 					= 218;

	static final int IMG_SHADE_01 					= -1;

	static final int IMG_SHADE_02 					= -1;

	static final int IMG_SHADE_03 					= -1;

	static final int IMG_SHADE_04 					= -1;

	static final int IMG_SHANK_01 					= -1;

	static final int IMG_SHANK_GHOST 				= -1;

	static final int IMG_SKY_01 					= -1;

	static final int IMG_SKY_02 					= -1;

	static final int IMG_SKY_03 					= -1;

	static final int IMG_SKY_04 					= -1;

	static final int IMG_THIGH_01 					= -1;

	static final int IMG_THIGH_GHOST 				= -1;

	static final int IMG_TORSO_01 					= -1;

	static final int IMG_TORSO_GHOST 				= -1;

	static final int IMG_UPPERARM_01 				= -1;

	static final int IMG_UPPERARM_GHOST 			= -1;

	static final int IMG_WHEEL 						= -1;

	/**
	 * This last sound constant has 209, among the data and image ids, showing again that
	 * declaration order says nothing about the numbering.
	 */
	static final int SND_HEARTBEAT 					= 209;
}
