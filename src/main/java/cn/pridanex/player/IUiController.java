/*
 * Callbacks from the controller to the concrete UI for gesture progress, playback and loading;
 * BaseUiController calls its icon update and its top and bottom bar visibility methods, the latter
 * from animation listeners.
 */
package cn.pridanex.player;

public interface IUiController {
	
	public void volumeUpdate(int currentPercent);

	public void volumeEndGesture();
	
	public void brightnessUpdate(int currentPercent);

	public void brightnessEndGesture();
	
	public void forwardUpdate(long newPosition);
	
	public void forwardEndGesture();
	
	public void backwardUpdate(long newPosition);
	
	public void backwardEndGesture();

	public void playStart();
	
	public void playComplete();
	
	public void showLoading();
	
	public void hideLoading();
	
	public void updateFullScreenIcon(boolean isPortrait);
	
	public void setCtlTopVisibility(int visibility);
	
	public void setCtlBottomVisibility(int visibility);
	
}
