/*
 * Opens and manages the video clarity popup above the clarity button. request takes the button's
 * Rect, builds an H5VideoClarityDialog with one entry per available clarity, positions it centred
 * above that Rect and sets controller button 40 to status 3. A click on an entry other than the
 * selected one asks the media controller to switch clarity and dismisses the dialog. onDismiss
 * clears mCurrentDlg and sets the button back to 0. onSniffComplete sets the button status from
 * getClarityBtnStatus.
 */
package com.tencent.mtt.video.internal.player.ui.floatelement;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.tencent.common.resources.TESResources;
import com.tencent.mtt.video.browser.export.player.ui.IH5VideoMediaController;
import com.tencent.mtt.video.browser.export.player.ui.VideoMediaAbilityControllerBase;

import java.util.ArrayList;

/**
 * 视频清晰度设置对话框 hdvideo
 */
@SuppressWarnings("deprecation")
public class H5VideoClarityController extends VideoMediaAbilityControllerBase implements View.OnClickListener,
        DialogInterface.OnDismissListener {
    /**
     * Entry ids are these values, offset from SMOOTH by the index in video_hd_items_list; onClick
     * compares v.getId() against them.
     */
    public static final int MENUITEM_DEFINITION_SMOOTH = 0;
    public static final int MENUITEM_DEFINITION_HIGH = 1;
    public static final int MENUITEM_DEFINITION_SUPER = 2;
    public static final int MENUITEM_DEFINITION_BLUE = 3;

    /**
     * Null when no dialog is open; set by request and cleared by onDismiss, cancel and destory.
     */
    public H5VideoClarityDialog mCurrentDlg = null;

    private int mSlectedItemId;

    public H5VideoClarityController(Context context, IH5VideoMediaController mediaController) {
        super(context, mediaController);
    }

    @Override
    public void request(Object data) {
        super.request(data);
        // A request while the dialog is showing is ignored; data must be a Rect, or the cast
        // fails.
        if (mCurrentDlg == null || !mCurrentDlg.isShowing()) {
            Rect originPostion = (Rect) data;
            mCurrentDlg = createH5VideoMenuDialogNew(mMediaController.getCurrentHDClarity(),
                mMediaController.getHDClarityCount());
            if (mCurrentDlg != null) {
                // caculatePoint reads mCurrentDlg, so it must run after the assignment above.
                mCurrentDlg.setPopupPoint(caculatePoint(originPostion));
                mCurrentDlg.setOnDismissListener(this);
                mCurrentDlg.show();
                // 清晰度按钮(40)设为按下状态(3)
                mMediaController.setControllerBtnStatus(40, 3);
            }
        }
    }

    @Override
    public void destory() {
        mCurrentDlg = null;
    }

    /**
     * 计算弹出框显示在什么位置 设置弹出框显示位置
     */
    public Point caculatePoint(Rect originViewRect) {
        // Example: a Rect with left 500 and width 60 and a content width of 200 gives x = 500 -
        // (200 - 60) / 2 = 430; y is the Rect's top minus the dialog height, so the popup sits
        // directly above the button.
        final int mContentWidth = mCurrentDlg.getContentTotalWidth();

        final int mOriginViewWidth = originViewRect.width();
        Point point = new Point();
        point.x = originViewRect.left - (mContentWidth - mOriginViewWidth) / 2;
        point.y = originViewRect.top - mCurrentDlg.getContentTotalHeight();
        return point;
    }

    /**
     * 创建清晰度切换弹出框
     */
    public H5VideoClarityDialog createH5VideoMenuDialogNew(int selectedId, int size) {
        H5VideoClarityDialog dlg = null;
        // With no clarities or more than 4, no dialog is built and request shows nothing.
        if (size <= 0 || size > 4)
            return dlg;

        mSlectedItemId = selectedId;
        ArrayList<String> titleResidArray = new ArrayList<String>();
        ArrayList<Integer> idArray = new ArrayList<Integer>();
        String[] idStrings = TESResources.getStringArray("video_hd_items_list");
        // Filled from the highest index down; size 3 gives titles [2, 1, 0] and ids [2, 1, 0].
        for (int i = size - 1; i >= 0; i--) {
            titleResidArray.add(idStrings[i]);
            idArray.add(MENUITEM_DEFINITION_SMOOTH + i);
        }

        Context activityContext = mMediaController.getActivityContext();
        if (activityContext == null) {
            activityContext = mContext;
        }

        dlg = new H5VideoClarityDialog(mMediaController, activityContext, selectedId, titleResidArray,
                idArray, this, mMediaController.getHeight());
        return dlg;
    }

    @Override
    public void onClick(View v) {
        // Clicking the entry already selected does nothing and leaves the dialog open.
        if (v.getId() != mSlectedItemId) {
            mMediaController.doSwitchHDWithClarity(v.getId());
            if (mCurrentDlg != null) {
                // The selection is only recorded when a dialog exists.
                mSlectedItemId = v.getId();
                mCurrentDlg.setSelectItem(mSlectedItemId);
                mCurrentDlg.dismiss();
            }
        }
    }

    public void onVideoStartShowing(){

    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        mCurrentDlg = null;
        // Every dismissal, whether by click, cancel or otherwise, returns button 40 to status 0.
        mMediaController.setControllerBtnStatus(40, 0);
    }

    @Override
    public void cancel() {
        if (mCurrentDlg != null && mCurrentDlg.isShowing()) {
            mCurrentDlg.dismiss();
        }
        mCurrentDlg = null;
    }

    /**
     * 设置清晰度按钮的状态。 This method is called when the sniffing is complete.
     */
    public void onSniffComplete() {
        mMediaController.setControllerBtnStatus(40, getClarityBtnStatus());
    }


    /**
     * 清晰度按钮状态：本地视频为1，只有一种清晰度为2，多种清晰度时为当前清晰度加11
     */
    public int getClarityBtnStatus() {
        if (mMediaController.isLocalVideo()) {
            return 1;
        } else if (mMediaController.getHDClarityCount() > 1) {
            return mMediaController.getCurrentHDClarity() + 11;
        }
        return 2;
    }

}
