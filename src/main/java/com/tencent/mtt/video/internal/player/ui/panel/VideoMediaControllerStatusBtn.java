/*
 * Plain mutable record of integer statuses for the controller's buttons, one public field per
 * button, with a listener interface that receives the whole record. setBtnStatusById maps a
 * numeric button id to its field.
 */
package com.tencent.mtt.video.internal.player.ui.panel;

public class VideoMediaControllerStatusBtn {
    public interface IBtnStatusChangedListener {
        void onBtnStatusChanged(VideoMediaControllerStatusBtn statusBtn);
    }
    
    /**
     * Defaults differ: play starts at 1000, four buttons at 1, the rest at 0.
     */
    public int playBtnStatus = 1000;
    public int downloadBtnStatus = 0;
    public int litewndBtnStatus = 0;
    public int seekbarBtnStatus = 0;
    public int menuBtnStatus = 0;
    public int danmuBtnSend = 0;
    public int nextBtnStatus = 1;
    public int clarityBtnStatus = 1;
    public int episodeBtnStatus = 1;
    public int qblogoBtnStatus = 1;
    public int fullscreenBtnStatus = 0;
    
    public void setBtnStatusById( int id, int status )
    {
        // Only these six ids are mapped and any other id is ignored silently; the play, litewnd,
        // seekbar, qblogo and fullscreen fields have no case and can only be set directly.
        switch(id){
            case 37:
                danmuBtnSend = status;
                break;
            case 30:
                downloadBtnStatus = status;
                break;
                
            case 40:
                clarityBtnStatus = status;
                break;
            case 39:
                nextBtnStatus = status;
                break;
            case 35:
                menuBtnStatus = status;
                break;               
            case 41:
                episodeBtnStatus = status;
                break;
        }
    }
    
}
