/*
 * Chat input bar that coordinates the soft keyboard with two panels below the input box, an
 * emoticon panel and an audio recorder, both created lazily on first use. HeightChangeListener
 * callbacks drive the heightLocked flag: a height decrease sets it, adopts the new height as
 * panelHeight and hides both panels, and a height increase clears it and shows any panel that
 * switchPanel queued in pendingPanel. Panels open from button clicks or from ISSUE_SEND_AUDIO and
 * ISSUE_SEND_EXPRESSION events once setObserverGroup subscribes, and setAudioPanel restyles the
 * input box for audio or text mode.
 */
package com.galrarel.android.hotchat.ui.send_message_layout;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galrarel.android.hotchat.R;
import com.galrarel.android.hotchat.activity.chat.RecentPicturePopup;
import com.galrarel.android.hotchat.core.event.EventBus;
import com.galrarel.android.hotchat.core.event.EventType;
import com.galrarel.android.hotchat.core.event.Observer;
import com.galrarel.android.hotchat.core.event.ObserverScope;
import com.galrarel.android.hotchat.lib.emoticon.EmoticonHelper;
import com.galrarel.android.hotchat.lib.emoticon.EmoticonInputMethod;
import com.galrarel.android.hotchat.lib.emoticon.emotican_input_method.model.EmoticonItem;
import com.galrarel.android.hotchat.lib.util.KeyboardUtils;
import com.galrarel.android.hotchat.lib.util.ScreenUtils;
import com.galrarel.android.hotchat.lib.widget.prediction_height_change.HeightChangeListener;
import com.galrarel.android.hotchat.ui.AudioRecorderView;

public class SendMessageLayout extends LinearLayout implements View.OnClickListener, Observer, EmoticonInputMethod.OnEmoticonClickListener,
        HeightChangeListener {

    /**
     * Called from the text watcher on every change that leaves non-blank text, not just once when
     * the box stops being empty.
     */
    public static interface InputListener {
        void onInputNotEmpty();
    }

    /**
     * Receives the path chosen in the recent-picture popup.
     */
    public static interface LocalImageListener {
        void onImageSelected(String path);
    }

    /**
     * Called from switchPanel and onHeightDecrease, so it fires whenever a panel opens or the
     * height drops.
     */
    public static interface OptionPanelListener {
        void onOptionPanelOpen();
    }

    // true while the soft keyboard takes up the space below the input box
    private boolean heightLocked;

    private EditText inputBox;
    private EmoticonInputMethod inputMethod;
    private AudioRecorderView audioRecorderView;
    private View lineView;

    // panel to show once the keyboard has closed
    private View pendingPanel;

    /**
     * Built in onFinishInflate; onClick uses it for the album button.
     */
    private RecentPicturePopup chatPopupMenu;

    /**
     * Starts at 275dp; each onHeightDecrease replaces it with the reported height, and new panels
     * and refreshPanelHeights size themselves from it.
     */
    private int panelHeight = ScreenUtils.dpToPx(275);
    private AudioRecorderView.SendAudioListener audioSendListener;
    private InputListener inputListener;
    private OptionPanelListener optionPanelListener;
    private LocalImageListener localImageListener;

    public SendMessageLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns false when the panel already has panelHeight. Otherwise it installs fresh
     * MATCH_PARENT x panelHeight params and returns true, so callers can skip work when nothing
     * changed. Example: height 550 with panelHeight 600 replaces the params and returns true. Any
     * other old params, such as margins or weight, are dropped.
     */
    private boolean adjustPanelHeight(final View panel) {
        final LayoutParams lp = (LayoutParams) panel.getLayoutParams();
        if (lp != null && lp.height == panelHeight) {
            return false;
        }
        final LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, panelHeight);
        panel.setLayoutParams(lp1);
        return true;
    }

    /**
     * No-op until the recorder has been created.
     */
    private void cancelAudioRecord() {
        if (audioRecorderView != null) {
            audioRecorderView.cancelRecording();
        }
    }

    /**
     * Inflated once, hidden, and appended to this layout at panelHeight. audioSendListener is
     * copied in only at this point, so setOnSendAudioRequestListener must run before the first
     * audio panel opens.
     */
    private AudioRecorderView getAudioRecorderView() {
        if (audioRecorderView == null) {
            audioRecorderView = (AudioRecorderView) View.inflate(getContext(), R.layout.audio_record, null);
            audioRecorderView.setOnSendAudioRequestListener(audioSendListener);
            audioRecorderView.setVisibility(View.GONE);
            addView(audioRecorderView, new LayoutParams(LayoutParams.MATCH_PARENT, panelHeight));
        }
        return audioRecorderView;
    }

    /**
     * Created once, hidden, and appended at panelHeight; its internal height is set with
     * setNewHeight as well as through its layout params.
     */
    private EmoticonInputMethod getInputMethod() {
        if (inputMethod == null) {
            inputMethod = new EmoticonInputMethod(getContext());
            inputMethod.setNewHeight(panelHeight);
            inputMethod.setBackgroundResource(R.drawable.white);
            inputMethod.setOnEmoticonClickedListener(this);
            inputMethod.setVisibility(View.GONE);
            addView(inputMethod, new LayoutParams(LayoutParams.MATCH_PARENT, panelHeight));
        }
        return inputMethod;
    }

    private void hideAudioRecorder() {
        if (audioRecorderView != null) {
            audioRecorderView.setVisibility(View.GONE);
        }
    }

    private void hideInputMethod() {
        if (inputMethod != null) {
            inputMethod.setVisibility(View.GONE);
        }
    }

    /**
     * A recorder that has not been created counts as not showing.
     */
    private boolean isAudioRecorderShowing() {
        return audioRecorderView != null && audioRecorderView.getVisibility() == View.VISIBLE;
    }

    private boolean isInputMethodShowing() {
        return inputMethod != null && inputMethod.getVisibility() == View.VISIBLE;
    }

    /**
     * The emoticon panel gets setNewHeight only when its layout params actually changed; the
     * recorder only needs its layout params.
     */
    private void refreshPanelHeights() {
        if (inputMethod != null && adjustPanelHeight(inputMethod)) {
            inputMethod.setNewHeight(panelHeight);
        }
        if (audioRecorderView != null) {
            adjustPanelHeight(audioRecorderView);
        }
    }

    /**
     * Cursor visibility ignores the argument: the cursor shows only while the keyboard lock is set
     * or the emoticon panel is visible. Audio mode hides the divider line, swaps the hint and
     * background, and clears the text.
     */
    private void setAudioPanel(boolean audioPanelMode) {
        lineView.setVisibility(audioPanelMode ? View.INVISIBLE : View.VISIBLE);
        inputBox.setCursorVisible(heightLocked || (inputMethod != null && inputMethod.getVisibility() == View.VISIBLE));
        inputBox.setHint(audioPanelMode ? R.string.empty_info : R.string.fill_info);
        inputBox.setBackgroundResource(audioPanelMode ? R.drawable.chat_input_box_bg_xml : R.drawable.transparent);
        if(audioPanelMode){
        	// Clearing the text fires the text watcher, which switches the send icon back to its
        	// empty image.
        	inputBox.setText("");
        }
    }

    public void releaseAudioRecorder() {
        if (audioRecorderView != null) {
            audioRecorderView.releasePlayer();
        }
    }

    /**
     * Clears the lock, shows the panel queued while the keyboard was up, and then restyles the
     * box. The queued panel is shown first so that a queued recorder already counts as visible
     * when setAudioPanel checks.
     */
    @Override
    public void onHeightIncrease(int newHeight) {
        heightLocked = false;
        if (pendingPanel != null) {
            pendingPanel.setVisibility(VISIBLE);
            pendingPanel = null;
        }
        setAudioPanel(isAudioRecorderShowing());
    }

    @Override
    public void onDeleteClicked(final View view) {
        EmoticonHelper.sendDeleteKey(inputBox);
    }

    /**
     * Hides the other panel through its field, which may still be null, so the hidden panel is
     * never created just to be hidden.
     */
    @Override
    public void onEvent(final EventType type, final Object arg) {
        View targetPanel = null;
        switch (type) {
            case ISSUE_SEND_AUDIO: // switch audio record interface
                targetPanel = getAudioRecorderView();
                switchPanel(targetPanel, inputMethod);
                break;
            case ISSUE_SEND_EXPRESSION: // switch to input method
                targetPanel = getInputMethod();
                switchPanel(targetPanel, audioRecorderView);
                break;
            default:
                break;
        }
    }

    @Override
    public void onEmoticonClicked(final EmoticonItem item) {
        EmoticonHelper.insertEmoticon(inputBox, item);
    }

    public void setAudioRecordingState(boolean isPrepareMode) {
        if (audioRecorderView != null) {
            audioRecorderView.resetToPrepare(isPrepareMode);
        }
    }

    /**
     * Hides the keyboard and both panels, cancels any recording and returns the box to text mode.
     */
    public void showKeyboardAndReset() {
        KeyboardUtils.hideKeyboard(inputBox);
        hideInputMethod();
        hideAudioRecorder();
        cancelAudioRecord();
        setAudioPanel(false);
    }
    
    /**
     * Example: if the height drops to 600px, panelHeight becomes 600, both panels are hidden and
     * resized, and the next panel to open is 600px tall. The order matters because
     * refreshPanelHeights reads the updated panelHeight.
     */
    @Override
    public void onHeightDecrease(int newHeight) {
        heightLocked = true;
        panelHeight = newHeight;
        hideInputMethod();
        hideAudioRecorder();
        cancelAudioRecord();
        refreshPanelHeights();
        if (optionPanelListener != null) {
            optionPanelListener.onOptionPanelOpen();
        }
        setAudioPanel(false);
    }

    /**
     * While the recorder is visible, a back press first calls cancelRecording; only when that
     * returns false is the panel hidden and text mode restored, so a true result leaves the panel
     * open for a later press. Otherwise the keyboard and emoticon panel are closed.
     */
    public void handleBackPress() {
        if (audioRecorderView != null && audioRecorderView.getVisibility() == View.VISIBLE) {
            if (!audioRecorderView.cancelRecording()) {
                audioRecorderView.setVisibility(View.GONE);
                setAudioPanel(false);
            }
        } else {
            KeyboardUtils.hideKeyboard(inputBox);
            hideInputMethod();
            cancelAudioRecord();
            setAudioPanel(false);
        }
    }

    /**
     * True while the keyboard lock is set or either panel is visible.
     */
    public boolean isPanelActive() {
        return heightLocked || isInputMethodShowing() || isAudioRecorderShowing();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.open_keyboard:
                KeyboardUtils.showKeyboard(inputBox);
                break;
            // The popup's listener passes a chosen path to localImageListener.
            case R.id.open_album:
                // Shows the recent picture in a 115dp wide popup above the menu area when there is one;
                // otherwise posts the full picker event.
                if (chatPopupMenu.loadRecentPicture()) {
                    chatPopupMenu.showDropDownAtWidth(findViewById(R.id.chat_menu_area), 0,
                            ScreenUtils.dpToPx(115));
                } else {
                    EventBus.getInstance().subscribe(EventType.ISSUE_PICK_PIC);
                }
                break;
            case R.id.open_video:
                EventBus.getInstance().subscribe(EventType.ISSUE_SEND_VIDEO);
                break;
            case R.id.open_emoticon:
                // Same switches as the event path in onEvent, so a button and an event act alike.
                switchPanel(getInputMethod(), audioRecorderView);
                break;
            case R.id.open_audio_record:
            	switchPanel(getAudioRecorderView(), inputMethod);
                break;
            case R.id.open_business_card:
            	EventBus.getInstance().subscribe(EventType.ISSUE_SEND_BUSINESS_CARD);
                break;
            case R.id.open_collection:
                EventBus.getInstance().subscribe(EventType.ISSUE_SEND_COLLECT);
                break;
            case R.id.open_location:
                EventBus.getInstance().subscribe(EventType.ISSUE_SEND_LOCATION);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the lock so that a reattached view does not queue panels until the next
     * onHeightDecrease.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        heightLocked = false;
        KeyboardUtils.hideKeyboard(inputBox);
    }

    /**
     * Only wires buttons, the popup and the text watcher here; the two panels wait for their first
     * use.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViewById(R.id.open_keyboard).setOnClickListener(this);
        findViewById(R.id.open_album).setOnClickListener(this);
        findViewById(R.id.open_video).setOnClickListener(this);
        findViewById(R.id.open_emoticon).setOnClickListener(this);
        findViewById(R.id.open_audio_record).setOnClickListener(this);
        findViewById(R.id.open_business_card).setOnClickListener(this);
        findViewById(R.id.open_collection).setOnClickListener(this);
        findViewById(R.id.open_location).setOnClickListener(this);
        lineView = findViewById(R.id.line_belle_input_box);
        
        // localImageListener is called without a null check, so setOnSendLocalImageListener must
        // run before a recent picture can be picked.
        chatPopupMenu = new RecentPicturePopup(getContext(), new RecentPicturePopup.RecentPictureListener() {
            @Override
            public void onPictureSelected(String path) {
                localImageListener.onImageSelected(path);
            }
        });

        inputBox = (EditText) findViewById(R.id.input_box);
        inputBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The text is trimmed, so a box holding only spaces keeps the empty send icon and
				// does not notify inputListener. The send icon is looked up again on every change.
				ImageView sendTxt = (ImageView)findViewById(R.id.send_txt);
				String enteredTxt = inputBox.getText().toString().trim();
				if (TextUtils.isEmpty(enteredTxt)){
					sendTxt.setImageResource(R.drawable.icon_send_txt_empty);
				}
				else{
					sendTxt.setImageResource(R.drawable.icon_send_txt);
					if (SendMessageLayout.this.inputListener != null) {
						SendMessageLayout.this.inputListener.onInputNotEmpty();
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
    }

    /**
     * Three cases. If the keyboard lock is set, the keyboard is hidden and toShow is queued until
     * onHeightIncrease shows it. If toShow is already visible, the keyboard is shown, and the
     * panel is then hidden by onHeightDecrease when the height drops. Otherwise toShow is made
     * visible and audio mode is applied only for the recorder. Any recording is cancelled first,
     * and the listener fires in every case.
     */
    private void switchPanel(View toShow, View hide) {
        if (hide != null) {
            hide.setVisibility(View.GONE);
        }
        cancelAudioRecord();
        if (heightLocked) {
            KeyboardUtils.hideKeyboard(inputBox);
            pendingPanel = toShow;
        } else if (toShow.getVisibility() == View.VISIBLE) {
            KeyboardUtils.showKeyboard(inputBox);
        } else {
            toShow.setVisibility(VISIBLE);
            setAudioPanel(toShow == audioRecorderView);
        }
        if (optionPanelListener != null) {
            optionPanelListener.onOptionPanelOpen();
        }
    }

    /**
     * Subscribes this view for the two panel events under the given scope; without this call,
     * onEvent is never reached through the bus.
     */
    public void setObserverGroup(ObserverScope scope) {
        EventBus.getInstance().subscribe(EventType.ISSUE_SEND_AUDIO, this, scope);
        EventBus.getInstance().subscribe(EventType.ISSUE_SEND_EXPRESSION, this, scope);
    }

    public void setOnInputListener(InputListener listener) {
        inputListener = listener;
    }

    public void setOnOpenOptionPanelListener(OptionPanelListener listener) {
        optionPanelListener = listener;
    }

    /**
     * Only reaches a recorder created after this call; see getAudioRecorderView.
     */
    public void setOnSendAudioRequestListener(AudioRecorderView.SendAudioListener listener) {
        audioSendListener = listener;
    }

    public void setOnSendLocalImageListener(LocalImageListener listener) {
        localImageListener = listener;
    }
}
