/*
 * Integer codes for interactive, display and projection modes, each group in its own range: 1 and
 * 2, 101 and 102, 201 upward.
 */
package cn.pridanex.player;

public class VRStatus {

	public static final int EVO_INTERACTIVE_MODE_MOTION = 1;

	public static final int EVO_INTERACTIVE_MODE_TOUCH = 2;

	public static final int EVO_DISPLAY_MODE_NORMAL = 101;

	public static final int EVO_DISPLAY_MODE_GLASS = 102;

	public static final int EVO_PROJECTION_MODE_SPHERE = 201;

	public static final int EVO_PROJECTION_MODE_PLANE_FULL = 209;
	
}
