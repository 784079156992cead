/*
 * Queries and actions a gesture or control layer can call on the base controller: screen size,
 * control-bar visibility, video status and gesture support.
 */
package cn.pridanex.player;

public interface IBaseUiController {
	
	public int getScreenWidthPixel();
	
	public int getScreenHeightPixel();
	
	public boolean isCtlVisible();
	
	public void ctlShow();
	
	public void ctlHide();
	
	public int getScreenWidth();
	
	public int getScreenHeight();
	
	public int videoStatus();
	
	public void endGesture();

	public boolean isSupportGestureSlider();
	
}
