package render3d;

/**
 * Compile-time build switches for the 3D renderer, held as static final constants so the Java
 * compiler folds each derived flag and can leave out code guarded by a false one. RENDERER picks
 * one render API, and the RENDERER_* booleans follow from it. Other groups set texture
 * compression, OpenGL ES surface sizes, debug output, fog, culling, camera limits and particle
 * count.
 */
public interface Render3dFeatures {
	public static final boolean DEBUG_M3G_PROFILE_SCENE_LOADING = false;

	public static final int RENDER_API_NONE = 0;
	public static final int RENDER_API_MASCOT = 1;
	public static final int RENDER_API_M3G = 2;
	public static final int RENDER_API_OPENGL_ES = 3;
	
	public static final int OPENGL_ES_VERSION_10 = 0; 
	public static final int OPENGL_ES_VERSION_11 = 1; 
	public static final int OPENGL_ES_VERSION_10_ANDROID_NATIVE = 2; 
	/**
	 * Selects the Android-native variant, value 2.
	 */
	public static final int OPENGL_ES_VERSION = OPENGL_ES_VERSION_10_ANDROID_NATIVE;

	
	public static final int TEXTURE_COMPRESSION_NONE	= 0;
	public static final int TEXTURE_COMPRESSION_PVRTC		= 1;
	public static final int TEXTURE_COMPRESSION_DDS		= 2;
	public static final int TEXTURE_COMPRESSION_INDEXED	= 3;
	
	/**
	 * With no compression chosen, the three TEXTURE_COMPRESSED_* flags further down all evaluate
	 * to false.
	 */
	public static final int TEXTURE_COMPRESSION			= TEXTURE_COMPRESSION_NONE;

	public static final int RENDERER = RENDER_API_OPENGL_ES;
		
	/**
	 * Exactly one of these four is true; with RENDERER set to OpenGL ES, that is
	 * RENDERER_OPENGL_ES.
	 */
	public static final boolean RENDERER_2D = RENDERER == RENDER_API_NONE;
	public static final boolean RENDERER_M3G = RENDERER == RENDER_API_M3G;
	public static final boolean RENDERER_MASCOT = RENDERER == RENDER_API_MASCOT;
	public static final boolean RENDERER_OPENGL_ES = RENDERER == RENDER_API_OPENGL_ES;
	
	public static final boolean LOAD_ON_DEMAND_ENABLED = true;
	/**
	 * Freeing on demand is tied to loading on demand, so both switch together.
	 */
	public static final boolean FREE_ON_DEMAND_ENABLED = LOAD_ON_DEMAND_ENABLED;
	
	public static final int TEXTURE_PRELOAD_PRIORITY = -1; 
	/**
	 * The "|| true" makes this true whatever the renderer is.
	 */
	public static final boolean TEXTURE_UNCOMPRESSED_SHORT = RENDERER_MASCOT || true; 
	
	public static final boolean DEBUG_GEOMETRY = false;
	
	public static final boolean MASCOT_EMULATOR_CLIPPING_FIX = true;	
	public static final int M3G_RENDERHINT_OVERWRITE_1_1 = 1 << 4; // 16
	public static final boolean M3G_BACKFACE_CULLING = true;
	public static final boolean M3G_OVERWRITE = false;
	public static final boolean M3G_COLORKEY_NEEDS_ALPHA = RENDERER_M3G;
	public static final boolean M3G_TEXTURE_FILTERING = false;
	public static final boolean M3G_PERSPECTIVE_CORRECTION = false;
	public static final boolean M3G_ALPHAWRITE_ALWAYS_ON = false;
	public static final boolean M3G_ALPHAWRITE_ALWAYS_OFF = false;
	public static final boolean M3G_DIRECT_RENDERER = false;
	public static final boolean M3G_ANTIALIASING = false;
	
	public static final boolean MASCOT_REVERSEWINDING = false;
	public static final boolean PSP_VERTEX_DATA = false;
	
	public static final boolean OPENGL_ES_LANDSCAPE = false;
	/**
	 * Surface bit depths: 16 depth bits and 8 bits each for red, green and blue, with no alpha
	 * channel.
	 */
	public static final int OPENGL_ES_DEPTH_SIZE = 16;
	public static final int OPENGL_ES_RED_SIZE = 8;
	public static final int OPENGL_ES_GREEN_SIZE = 8;
	public static final int OPENGL_ES_BLUE_SIZE = 8;
	public static final int OPENGL_ES_ALPHA_SIZE = 0;
	public static final boolean OPENGL_ES_BIGENDIAN = true;
	public static final boolean OPENGL_ES_SWAPBUFFERS = true;
	public static final boolean OPENGL_ES_ANDROID_NATIVE = true;
	public static final boolean OPENGL_ES_DITHER_ENABLED = true;
	public static final int OPENGL_ES_NUM_TEXTURE_UNITS = 2;
	public static final boolean OPENGL_ES_10_SEPARATE_COLOR_BUFFERS = true;
	public static final boolean OPENGL_ES_USE_DIRECTBUFFERS = true;
		
	public static final boolean OPENGL_ES_MULTIPASS = false;
	public static final boolean OPENGL_ES_MULTIPASS_MATERIALS = false;
	public static final boolean OPENGL_ES_PROJECTED_SPOTS_SUPPORTED = false;
	public static final boolean OPENGL_ES_SHADOW_MAPPING_ENABLED = false;
	public static final boolean TEXTURE_COMPRESSED_PVRTC = RENDER_API_MASCOT == 1 && TEXTURE_COMPRESSION == TEXTURE_COMPRESSION_PVRTC;
	public static final boolean TEXTURE_COMPRESSED_INDEXED = RENDER_API_MASCOT == 1 && TEXTURE_COMPRESSION == TEXTURE_COMPRESSION_INDEXED;
	public static final boolean TEXTURE_COMPRESSED_DDS = RENDER_API_MASCOT == 1 && TEXTURE_COMPRESSION == TEXTURE_COMPRESSION_DDS;

	/**
	 * The leading "false &&" keeps this false whatever the second term is.
	 */
	public static final boolean OPENGL_ES_USE_DRAWTEXTURE = false && RENDER_API_MASCOT != 1;
	public static final boolean OPENGL_ES_SUPPRESS_WARNINGS = false;
	// debug
	public static final boolean DEBUG_CULLING = false && RENDERER_OPENGL_ES;
	public static final boolean DEBUG_PROFILE = false;
	
	public static final boolean FOG_ENABLED = false;
	public static final int FOG_NEAR_PERCENTAGE = 90;
	
	public static final boolean CULLING_ENABLED = true;
	/**
	 * Follows CULLING_ENABLED, so sphere culling is on while AABB culling stays off.
	 */
	public static final boolean CULLING_SPHERE_ENABLED = false || CULLING_ENABLED;
	public static final boolean CULLING_AABB_ENABLED = false;
	/**
	 * 1 << 10 is 1024 and 64 << 10 is 65536, so the far plane lies 64 times as far as the near
	 * one.
	 */
	public static final int CAMERA_NEAR_PLANE_DISTANCE = 1 << 10;
	public static final int CAMERA_FAR_PLANE_DISTANCE = 64 << 10;
	public static final int CAMERA_FOV = 768;
	public static final boolean ALLOW_EMPTY_MODELS = false;
	public static final boolean INVERT_X = false;
	public static final boolean INVERT_Y = false;
	public static final boolean INVERT_Z = false;
	
	public static final int PARTICLES_MAX_CONCURRENT = 32;
}
