/*
 * A top-anchored, one-row dialog for typing and sending a danmu message during video playback. The
 * constructor builds the whole row through createInputView. That method keeps the input, delete,
 * counter and send views in fields, and a TextWatcher updates them as the text changes while
 * copying the draft into the danmu controller's tempDanmu. show restores that draft, focuses the
 * field and asks a Handler to raise the keyboard after a delay. dismiss resumes playback when
 * needed, hides the keyboard, detaches listeners and views, and schedules the real window close
 * through the same Handler.
 */
package com.tencent.mtt.video.internal.player.danmu;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.common.http.Apn;
import com.tencent.common.resources.TESResources;
import com.tencent.common.wup.QBServiceProxy;
import com.tencent.mtt.video.internal.engine.VideoManager;
import com.tencent.mtt.video.internal.player.ui.H5VideoMediaController;
import com.tencent.mtt.video.internal.player.ui.base.VideoDialogBase;

public class VideoDanmuInputDialog extends VideoDialogBase {
    private TextWatcher textWatcher;
    private TextView sendButton;
    private EditText inputText;
    private ImageView deleteImage;
    private RelativeLayout rlDelete;
    private RelativeLayout rlSend;
    private TextView numText;
    private Context mContext;
    /**
     * Guard for the send click: the handler sets it to true on the first click and returns early
     * on any later one, so a single dialog sends at most one message.
     */
    private boolean isClick = false;
    private H5VideoDanmuController mDanmuController;
    private H5VideoMediaController mVideoMediaController;
  	LinearLayout mDanmuInputLayout;
 	  RelativeLayout mHeadImageLayout;
    private ViewGroup mRootView;

    public static final int MSG_SHOW_INPUT = 1;
    public static final int MSG_CLOSE = 2;

	/**
	 * Created with the no-argument constructor, so messages run on the looper of the thread that
	 * builds the dialog. The delayed keyboard and close steps posted by show and dismiss both
	 * arrive here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_INPUT:
					VideoDanmuInputDialog.this.showInputBoard();
					break;
				case MSG_CLOSE:
					// Goes through closeSuperDialog rather than dismiss. This class overrides
					// dismiss, and calling it here would repeat the cleanup and post another
					// close.
					closeSuperDialog();
					break;
			}
		}
	};

    /**
     * mContext inflates every view and supplies the system services, while activityContext goes
     * only to the base dialog. The root row is sized to the full width and the video_dp_50 height,
     * and is anchored to the top-left of the window.
     */
    public VideoDanmuInputDialog(Context context, H5VideoMediaController controller, H5VideoDanmuController danmuController, Context activityContext) {
        super(controller, activityContext);
        mContext = context;
        mVideoMediaController=controller;
        mDanmuController = danmuController;

        FrameLayout.LayoutParams rootpara = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,TESResources.getDimensionPixelSize("video_dp_50"));
        setContentView(createInputView(), rootpara);
        getAttributes().gravity = Gravity.TOP|Gravity.LEFT;
    }

	/**
	 * Called from the handler about 400 ms after show, by which point the dialog window is up and
	 * inputText has focus.
	 */
	void showInputBoard() {
		InputMethodManager im = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.showSoftInput(inputText, 0);
	}

	/**
	 * Needs inputText's window token, so it is called from dismiss before the views are removed.
	 */
	private void hideInputBoard() {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(inputText.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

    /**
     * Lays out, left to right: an optional head icon, a weighted input group holding the EditText,
     * clear button and remaining-character counter, and then the send/cancel button. It stores the
     * views the watcher and dismiss need in fields and returns the container, which also becomes
     * mRootView.
     */
    private View createInputView() {
        LinearLayout danmuInputContainer = new LinearLayout(mContext);
        danmuInputContainer.setOrientation(LinearLayout.HORIZONTAL);
        danmuInputContainer.setBackgroundDrawable(TESResources.getDrawable("video_list_bg"));

        // The head icon exists only for host type 1; for other hosts mHeadImageLayout stays null.
        if(VideoManager.getInstance().getVideoHostType() == 1) {
            // head icon
            int headDimen = TESResources.getDimensionPixelSize("video_dp_25");
            mHeadImageLayout = new RelativeLayout(mContext);
            LinearLayout.LayoutParams headImageLayoutParams = new LayoutParams(TESResources.getDimensionPixelSize("video_dp_25"),TESResources.getDimensionPixelSize("video_dp_25"));
            headImageLayoutParams.gravity = Gravity.CENTER;
            headImageLayoutParams.leftMargin = TESResources.getDimensionPixelSize("video_dp_12");
            headImageLayoutParams.weight = 0;


            ImageView headImage = new ImageView(mContext);
            LinearLayout.LayoutParams headImageParams = new LayoutParams(headDimen, headDimen);
            headImageParams.gravity = Gravity.CENTER;
            headImage.setDuplicateParentStateEnabled(true);
            // The login path runs only when account info is present and reports not logged in. A
            // null account info falls to the else branch and is treated like a logged-in user.
            if (mDanmuController.getAccountInfo() != null && !mDanmuController.getAccountInfo().isLogined()) {
                headImage.setBackgroundDrawable(TESResources.getDrawable("video_danmu_head"));
                // A tap on the head area while logged out opens the login dialog, records
                // statistic H150, and closes this dialog.
                mHeadImageLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDanmuController != null) {
                            mDanmuController.showLoginDialog();
                            QBServiceProxy.getInstance(mContext).userBehaviorStatistics("H150");
                        }
                        dismiss();
                    }
                });

            } else {
                // Uses the user's bitmap when the controller can produce one at 25 dp square, and
                // falls back to the default head drawable otherwise.
                if (mDanmuController.getUserIcon(headDimen, headDimen) != null) {
                    headImage.setImageBitmap(mDanmuController.getUserIcon(headDimen, headDimen));

                } else {
                    headImage.setBackgroundDrawable(TESResources.getDrawable("video_danmu_head"));
                }
            }
            mHeadImageLayout.addView(headImage, headImageParams);

            // A transparent overlay drawn above the icon. It duplicates the parent's state, so
            // pressing the clickable RelativeLayout shows the pressed drawable over the icon.
            ImageView imageView = new ImageView(mContext);
            RelativeLayout.LayoutParams hitImageParams = new RelativeLayout.LayoutParams(TESResources.getDimensionPixelSize("video_dp_25"),TESResources.getDimensionPixelSize("video_dp_25"));
            hitImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            imageView.setBackgroundDrawable(addStateDrawable(mContext, TESResources.getDrawable("video_transparent"), TESResources.getDrawable("video_btn_press")));
            imageView.setDuplicateParentStateEnabled(true);
            mHeadImageLayout.addView(imageView,hitImageParams);
            danmuInputContainer.addView(mHeadImageLayout, headImageLayoutParams);
        }

        LinearLayout danmuInputLayout = new LinearLayout(mContext);
        danmuInputLayout.setBackgroundDrawable(TESResources.getDrawable("video_danmu_input_bg"));

        LinearLayout.LayoutParams inputLayoutParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,TESResources.getDimensionPixelSize("video_dp_35"));
        inputLayoutParams.weight = 1;
        inputLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        inputLayoutParams.leftMargin = TESResources.getDimensionPixelSize("video_dp_12");
        danmuInputLayout.setOrientation(LinearLayout.HORIZONTAL);
      	mDanmuInputLayout = danmuInputLayout;

        // input edittext
        inputText = new EditText(mContext);
        LinearLayout.LayoutParams inputTextParams = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,TESResources.getDimensionPixelSize("video_dp_35"));
        inputTextParams.gravity = Gravity.CENTER_VERTICAL;
        inputTextParams.weight = 1;
        // Runs on every edit. It saves the draft, toggles the clear button and counter, and
        // colours the counter and send button against a 30-character limit. For example, 32
        // characters makes the counter show -2 in red, the button grey and rlSend unclickable,
        // while 5 characters shows 25 in white with a blue send label.
        textWatcher=new TextWatcher() {
            private int maxLen=30;
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Skips all updates until the clear, counter and send views exist; they are
                // created after the watcher is attached.
                if(rlDelete != null && numText != null && rlSend != null) {
                    Editable editable = inputText.getText();
                    // Mirrors the text into the controller so show can restore an unsent draft the
                    // next time the dialog opens.
                    mDanmuController.tempDanmu = inputText.getText().toString();
                    int len = editable.length();
                    if (len > 0) {
                        rlDelete.setVisibility(View.VISIBLE);
                        numText.setVisibility(View.VISIBLE);
                    } else {
                        rlDelete.setVisibility(View.INVISIBLE);
                        numText.setVisibility(View.INVISIBLE);
                    }

                    if (len > maxLen) {
                        rlSend.setClickable(false);
                        numText.setTextColor(Color.parseColor("#ffff0000"));
                    } else {
                        rlSend.setClickable(true);
                        numText.setTextColor(Color.parseColor("#ffffffff"));
                    }
                    if (numText != null) {
                        numText.setText(Integer.toString(30 - inputText.length()));
                    }

                    if (sendButton != null) {
                        if (inputText.length() > 0) {
                            // Any text switches the button to its send label; empty text switches
                            // it back to the cancel label, and a tap then only dismisses.
                            sendButton.setText("发射");
                            if (len > maxLen) {
                                sendButton.setTextColor(Color.parseColor("#ffb2b2b2"));
                            } else {
                                sendButton.setTextColor(Color.parseColor("#ff248bf2"));
                            }
                        } else {
                            sendButton.setText("取消");
                            sendButton.setTextColor(Color.parseColor("#ffffffff"));
                        }
                    }
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        inputText.addTextChangedListener(textWatcher);
        inputText.setTextSize(14);
        inputText.setBackgroundDrawable(null);
        inputText.setImeOptions(268435456 | 33554432);
        inputText.setSingleLine();
        inputText.setTextColor(Color.parseColor("#ffffffff"));
        // Host type 3 always gets the logged-in style hint. Other hosts show the login prompt hint
        // unless account info exists and reports logged in.
        if(VideoManager.getInstance().getVideoHostType() != 3) {
            if (mDanmuController.getAccountInfo() != null) {
                if (mDanmuController.getAccountInfo().isLogined()) {
                    inputText.setHint("一起来吐槽 啦啦啦");
                } else {
                    inputText.setHint("一起来吐槽！登陆后和好友一起玩");
                }
            } else {
                inputText.setHint("一起来吐槽！登陆后和好友一起玩");
            }
        }else{
            inputText.setHint("一起来吐槽 啦啦啦");
        }
        inputText.setPadding(TESResources.getDimensionPixelSize("video_dp_12"), 0, 0, 0);
        danmuInputLayout.addView(inputText, inputTextParams);


        //delete
        rlDelete = new RelativeLayout(mContext);
        // Hidden until the watcher sees at least one character; INVISIBLE keeps its space, so the
        // counter does not shift.
        rlDelete.setVisibility(View.INVISIBLE);
        LinearLayout.LayoutParams deleteLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteLayoutParams.gravity = Gravity.CENTER;
        deleteLayoutParams.weight = 0;


        deleteImage = new ImageView(mContext);

        RelativeLayout.LayoutParams deleteImageParams = new RelativeLayout.LayoutParams(TESResources.getDimensionPixelSize("video_dp_16"),TESResources.getDimensionPixelSize("video_dp_16"));
        deleteImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        deleteImage.setBackgroundDrawable(TESResources.getDrawable("video_danmu_input_btn_clear_fg_normal"));
        deleteImage.setDuplicateParentStateEnabled(true);

        rlDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides this button and the counter
                // again and resets the counter to 30.
                if (inputText != null)
                    inputText.setText("");
            }
        });
        rlDelete.addView(deleteImage,deleteImageParams);

        // Press-highlight overlay for the clear button, working the same way as the head icon
        // overlay.
        ImageView iamgeView2 = new ImageView(mContext);
        RelativeLayout.LayoutParams HitImage2Params = new RelativeLayout.LayoutParams(TESResources.getDimensionPixelSize("video_dp_16"),TESResources.getDimensionPixelSize("video_dp_16"));
        HitImage2Params.addRule(RelativeLayout.CENTER_IN_PARENT);
        iamgeView2.setBackgroundDrawable(addStateDrawable(mContext, TESResources.getDrawable("video_transparent"), TESResources.getDrawable("video_btn_press")));
        iamgeView2.setDuplicateParentStateEnabled(true);
        rlDelete.addView(iamgeView2,HitImage2Params);

        danmuInputLayout.addView(rlDelete,deleteLayoutParams);

        //txt
        numText = new TextView(mContext);
        LinearLayout.LayoutParams numTextParams = new LayoutParams(TESResources.getDimensionPixelSize("video_dp_40"),ViewGroup.LayoutParams.WRAP_CONTENT);
        numTextParams.weight = 0;
        numTextParams.gravity = Gravity.CENTER;
        // Starts at the full limit and is rewritten by the watcher as 30 minus the current length.
        numText.setText("30");
        numText.setTextSize(14);
        numText.setGravity(Gravity.CENTER);
        numText.setVisibility(View.INVISIBLE);
        danmuInputLayout.addView(numText, numTextParams);
        danmuInputContainer.addView(danmuInputLayout, inputLayoutParams);

        //btn
        rlSend = new RelativeLayout(mContext);
        LinearLayout.LayoutParams sendLayoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        sendLayoutParams.gravity = Gravity.CENTER;
        sendLayoutParams.weight = 0;


        sendButton = new TextView(mContext);

        RelativeLayout.LayoutParams sendButtonParams = new RelativeLayout.LayoutParams(TESResources.getDimensionPixelSize("video_dp_40"),ViewGroup.LayoutParams.WRAP_CONTENT);
        sendButtonParams.leftMargin = TESResources.getDimensionPixelSize("video_dp_12");
        sendButtonParams.rightMargin = TESResources.getDimensionPixelSize("video_dp_12");
        sendButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        sendButton.setGravity(Gravity.CENTER);
        sendButton.setText("取消");
        sendButton.setTextSize(14);
        // With text present, the message is sent only when mobile data reports connected or the
        // device is on Wi-Fi; otherwise a toast is shown. In both cases the dialog is dismissed,
        // and an empty field just dismisses.
        rlSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isClick){
                    return;
                }
                isClick = true;
                if (inputText.length() > 0) {


                    if (getMobileState() || Apn.isWifiMode()) {
                        mDanmuController.sendDanmu(inputText.getText().toString());
                        // The draft is cleared only after a send, so text typed offline stays for
                        // the next show.
                        mDanmuController.tempDanmu = "";

                        // Resumes paused playback and hides the control panel after sending.
                        if (!mMediaController.isPlaying()) {
                            mMediaController.dispatchPlay();
                            mVideoMediaController.hidePanel();
                        }
                    } else {
                        mMediaController.makeText("网络已断开，无法正常发射弹幕");
                    }
                    dismiss();
                } else {
                    dismiss();
                }

            }
        });

        // Larger 35 dp press overlay placed over the send label. It is added after sendButton, so
        // it draws on top.
        ImageView imageView = new ImageView(mContext);
        RelativeLayout.LayoutParams hitImage3Params = new RelativeLayout.LayoutParams(TESResources.getDimensionPixelSize("video_dp_35"),TESResources.getDimensionPixelSize("video_dp_35"));
        hitImage3Params.addRule(RelativeLayout.CENTER_IN_PARENT);

        imageView.setBackgroundDrawable(addStateDrawable(mContext, TESResources.getDrawable("video_transparent"), TESResources.getDrawable("video_btn_press")));
        imageView.setDuplicateParentStateEnabled(true);
        rlSend.addView(sendButton,sendButtonParams);
        rlSend.addView(imageView,hitImage3Params);
        danmuInputContainer.addView(rlSend, sendLayoutParams);

        mRootView=danmuInputContainer;
        return danmuInputContainer;
    }

	/**
	 * The base class must show the window before focus is requested. Setting the saved draft also
	 * refreshes the counter and button while the watcher is attached. The 400 ms delay lets the
	 * window appear before the keyboard request.
	 */
	@Override
	public void show() {
		super.show();
		inputText.setText(mDanmuController.tempDanmu);
		inputText.requestFocus();
		mHandler.sendEmptyMessageDelayed(MSG_SHOW_INPUT, 400);
	}

    /**
     * Overrides closing so every path (back key, send, cancel, login tap) resumes playback when
     * the controller asks for it. It hides the keyboard and detaches the watcher and click
     * listeners so no further edits or taps act, then empties the view tree. The window itself
     * closes 300 ms later through MSG_CLOSE.
     */
    @Override
    public void dismiss() {
        // Resumes only if playback is paused and the danmu controller's needResume flag is set.
        if(mMediaController!=null && !mMediaController.isPlaying() && mDanmuController.needResume) {
            mMediaController.dispatchPlay();
            mVideoMediaController.hidePanel();
        }

        hideInputBoard();
        if(textWatcher != null){
            inputText.removeTextChangedListener(textWatcher);
        }


        mHandler.sendEmptyMessageDelayed(MSG_CLOSE, 300);
        if(rlSend!=null){
            rlSend.setOnClickListener(null);
        }
        if(rlDelete!=null){
            rlDelete.setOnClickListener(null);
        }
      	if(mHeadImageLayout!=null){
      		mHeadImageLayout.setOnClickListener(null);
      	}
      	if(mDanmuInputLayout!=null){
     	  	mDanmuInputLayout.removeAllViews();
      	}
        if(mRootView !=null){
        		mRootView.removeAllViews();
        }
    }

    /**
     * Calls the base dismiss directly, bypassing this class's cleanup override; it is reached from
     * the MSG_CLOSE message.
     */
    public void closeSuperDialog(){
        super.dismiss();
    }
    /**
     * Reads the host's account string from VideoManager and hands it to
     * H5VideoAccountPaserUtils.paserUserInfo for parsing.
     */
    private H5VideoAccountPaserUtils.UserInfo getHostUserInfo(){
        String hostUserInfoJason = VideoManager.getInstance().getVideoHost().getAccountInfo();
        return H5VideoAccountPaserUtils.paserUserInfo(hostUserInfoJason);
    }

    /**
     * StateListDrawable picks the first entry whose states all match. The pressed entries
     * therefore come before the enabled one, and the empty state set is the catch-all normal
     * image.
     */
    private StateListDrawable addStateDrawable(Context context, Drawable idNormal, Drawable idPressed)
    {
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, idPressed);
        sd.addState(new int[]{android.R.attr.state_pressed}, idPressed);
        sd.addState(new int[]{android.R.attr.state_enabled}, idNormal);
        sd.addState(new int[] {}, idNormal);
        return sd;
    }


    /**
     * True only when the telephony data state is DATA_CONNECTED; connecting or suspended states
     * count as false.
     */
    public boolean getMobileState() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDataState() == TelephonyManager.DATA_CONNECTED;
    }

    /**
     * Back goes through this class's dismiss so cleanup and any resume still happen, and the key
     * is consumed. Other keys go to the base handler.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return super.onKey(dialog, keyCode, event);
    }
}
