package core;

/**
 * Interface fields are static final constants, so the compiler inlines them into every class that
 * uses them. Changing one requires recompiling those classes.
 */
public interface CoreFeatures
{

  // common

  /** If true, asynchronous actions done in a separate thread are enabled. */
  boolean ASYNCHRONOUS_ACTIONS_ENABLED = false;

  /** If true, a backbuffer is used for some rendering operations. */
  boolean BACKBUFFER_ENABLED = false;

  /** Implementation specific canvas flushing. If false, don't use. */
  boolean CANVAS_DISABLE_FLUSHING = false;

  boolean DEBUG_DISABLE_RMS_WRITE = false;

  boolean DEBUG_ENABLED = false;
  /** Debug all key & pointer events. */
  boolean DEBUG_EVENTS = false;
  boolean DEBUG_KEYS = false;
  boolean DEBUG_LAYOUT = false;
  boolean DEBUG_LOADING = false;
  boolean DEBUG_RMS = false;
  boolean DEBUG_SCREEN_ORIENTATIONS = false;
  boolean DEBUG_TEMPORARIES = false;
  boolean DEBUG_TOUCHSCREEN = false;
  boolean DEFAULT_INPUT = true;

  int EFFECTS_FORMAT = 5;
  int FLASH_BACKLIGHT_FREQUENCY = 0;
  /** True if the MIDP application is synchronized to the system timer, false otherwise. */
  boolean GAMELOOP_PER_TIMER = false;
  /** Depth of the clip-stack in graphics adapters. */
  int GRAPHICS_CLIPSTACK_DEPTH = 8;
  /** If the Graphics adapter of the implementation supports integer coordinates. */
  boolean GRAPHICS_INT_GRAPHICS_SUPPORTED = true;
  boolean GRAPHICS_SIMULATE_TRANSPARENT_FILLRECT = false;
  /** Depth of the translation-stack in graphics adapters. */
  int GRAPHICS_TRANSLATIONSTACK_DEPTH = 8;
  boolean IMAGE_FORMAT_OGL_INT_USED = false;
  /**
   * This matches IMAGE_FORMAT below, which is 5, the same value as IMAGE_FORMAT_OGL_SHORT.
   */
  boolean IMAGE_FORMAT_OGL_SHORT_USED = true;

  // core

  int MATH_FIXEDPOINT_ONE = 1 << CoreFeatures.MATH_FIXEDPOINT_PRECISION;

  /**
   * MATH_FIXEDPOINT_ONE above reads this through a qualified name, which makes the forward
   * reference legal. It folds to 1 << 10 = 1024, so 1.5 is stored as 1536.
   */
  int MATH_FIXEDPOINT_PRECISION = 10;
  /** If true, uses precise (and time consuming) normalization for Matrix33 or use approximation. */
  boolean MATH_MATRIX33_ORTHONORMALIZE_PRECISE = false;
  /** If true, uses precise (and time consuming) unit conversion for Points or use approximation. */
  boolean MATH_POINT3D_UNIT_PRECISE = false;
  /** If true, primitives for 3D drawing are enabled. */
  boolean MATH_PRIMITIVES_3D_ENABLED = true;
  boolean USE_DRAWREGION_FOR_FONTS = true;
  /** If true, sprites use the MIDP2 drawRegion method. */
  boolean USE_DRAWREGION_FOR_SPRITES = true;

  // math
  boolean MATH_TRIGONOMETRY_ATAN2_SUPPORTED = true;
  /** If floating-point trigonometric methods are supported. */
  boolean MATH_TRIGONOMETRY_SUPPORTED = true;

  /** If RMS is disabled. */
  boolean RMS_DISABLED = false;
  boolean RMS_SAVE_DELAYED = false;
  /** RM holds maximum # of dynamic resources. */
  int RM_MAX_DYNAMIC_RESOURCES = 2;
  boolean RM_SLOW_DATA_INPUT = false;
  /** Default splash format. */
  int SPLASH_FORMAT = 5;
  /** Default sprite format. */
  int SPRITE_FORMAT = 5;
  /**
   * Sprite codes 0..6 match the image format codes. Codes 7 and 8 differ: here they are NDS and
   * BREW, while in the image formats they are PVRTC and ATITC.
   */
  int SPRITE_FORMAT_BREW = 8;
  int SPRITE_FORMAT_INT = 1;
  int SPRITE_FORMAT_NDS = 7;
  int SPRITE_FORMAT_OGL_INDEXED = 6;
  int SPRITE_FORMAT_OGL_INT = 4;
  int SPRITE_FORMAT_OGL_SHORT = 5;
  int SPRITE_FORMAT_PALINT = 3;
  int SPRITE_FORMAT_PNG = 0;
  int SPRITE_FORMAT_SHORT = 2;

  /** If true, Matrix33 is used as temporary objects. */
  boolean TEMPORARIES_MATRIX33_ENABLED = true;
  /**
   * Each temporaries pool holds at most this many objects of its type.
   */
  int TEMPORARIES_MATRIX33_MAX = 16;
  boolean TEMPORARIES_MATRIX34_ENABLED = true;
  int TEMPORARIES_MATRIX34_MAX = 16;
  boolean TEMPORARIES_POINT3D_ENABLED = true;

  int TEMPORARIES_POINT3D_MAX = 16;
  boolean TEMPORARIES_POINT_ENABLED = true;

  int TEMPORARIES_POINT_MAX = 16;
  /** If true, quaternions are used as temporary objects. */
  boolean TEMPORARIES_QUATERNION_ENABLED = true;
  int TEMPORARIES_QUATERNION_MAX = 16;
  boolean TEMPORARIES_RECT_ENABLED = true;

  int TEMPORARIES_RECT_MAX = 16;

  /** Max. # of ticker-timer supported. */
  int TIMER_NUM_SUPPORTED = 5;

  // graphics

  /** Default image format. */
  int IMAGE_FORMAT = 5;

  int IMAGE_FORMAT_INT = 1;

  int IMAGE_FORMAT_OGL_ATITC = 8;

  int IMAGE_FORMAT_OGL_DDS = 9;

  int IMAGE_FORMAT_OGL_ETC1 = 10;

  int IMAGE_FORMAT_OGL_INDEXED = 6;
  int IMAGE_FORMAT_OGL_INT = 4;
  int IMAGE_FORMAT_OGL_PVRTC = 7;
  int IMAGE_FORMAT_OGL_SHORT = 5;
  int IMAGE_FORMAT_PALINT = 3;
  int IMAGE_FORMAT_PNG = 0;
  int IMAGE_FORMAT_SHORT = 2;

  /** only for BREW */
  public static final int IMAGE_FORMAT_BREW = 12;
  /** Nintendo DS specific */
  public static final int IMAGE_FORMAT_NDS = 11;

}
