/*
 * Access to the VR view's projection, display and interactive modes, anti-distortion, pause,
 * resume and status; BaseUiController reads projection and interactive modes to decide gesture
 * support.
 */
package cn.pridanex.player;

import android.app.Activity;

public interface IVrAttrCallBack {
	
	public boolean setProjectionMode(Activity activity, int projectionMode);
	
	public boolean setDisplayMode(Activity activity, int displayMode);
	
	public boolean setInteractiveMode(Activity activity, int interactiveMode);
	
	public boolean getAntiDistortion();
	
	public int getProjectionMode();
	
	public int getDisplayMode();
	
	public int getInteractiveMode();
	
	public boolean setAntiDistortion(boolean on);
	
	public void pause();
	
	public void resume();
	
	public int getVideoStatus();

	boolean isPlaying();

	boolean isToggleFullScreen();
	
}
