/*
 * Six one-character EditText boxes from a layout act as one six-digit password field whose focus
 * walks forward as digits are typed and back as delete is pressed. The constructor inflates the
 * layout and leaves only the first box focusable. It then attaches one shared TextWatcher and one
 * DeleteKeyListener to all six boxes. When the sixth box gets a character, the six texts are
 * joined and passed to WalletInfo.setPayPassword. Then, depending on nextFlag, either
 * NextStepListener is called or the next-step button is shown. Both listeners share the password
 * and deleteCount fields.
 */
package com.galrarel.android.hotchat.activity.my_wallet;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galrarel.android.hotchat.R;

import java.util.ArrayList;

public class PasswordEditText extends LinearLayout {


    //六个输入框
    private EditText pwdOne, pwdTwo, pwdThree, pwdFour, pwdFive, pwdSix;
    /**
     * The six boxes in screen order, so index 0 is the first box and index 5 the last, as
     * setFocusToView expects.
     */
    private ArrayList<EditText> boxes = new ArrayList<EditText>();
    //下一步按钮
    private Button nextStepButton;
    //删除键监听器
    private DeleteKeyListener keyListener;
    //输入框内容改变的监听器
    private TextWatcher textWatcher;

    /**
     * Optional; it is null-checked before onEditComplete is called.
     */
    private OnEditTextListener editTextListener;

    /**
     * Called without a null check, so it must be set whenever nextFlag is "no_need_next_step"
     * before the sixth digit is typed.
     */
    private NextStepListener nextStepListener;

    /**
     * Last joined six-box string; the delete listener resets it to "" after two counted delete
     * events.
     */
    private String password = "";

    /**
     * 删除计数器
     */
    private int deleteCount = 0;

    /**
     * Only the exact value "no_need_next_step" makes completion call nextStepListener; any other
     * value shows the next-step button instead.
     */
    private String nextFlag = "need_next_step";

    public PasswordEditText(Context context,AttributeSet attrs){
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the boxes become children of this LinearLayout; setView must
        // run before setListener because the listeners are added to the boxes it looks up.
        View view = inflater.inflate(R.layout.edittext_password, this,true);
        setView(view);
        setListener(context);
        initTextWatcher(context);
    }

    public PasswordEditText(Context context){
        // Code-created instances get null attributes.
        this(context, null);

    }

    /**
     * 初始化输入框监听器
     *
     */
    private void initTextWatcher(Context context) {
        textWatcher = new TextWatcher() {

            // The watcher is shared, so this method tells boxes apart by focusability and
            // contents, not by s. If the changed box now holds one character, the first focusable
            // non-empty box makes its successor focusable. For example, typing 3 in box one makes
            // box two focusable. Otherwise the chain walks back from box six: the first focusable
            // empty box makes its predecessor focusable again.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //当有字符输入的时候，下一个输入框setFocusable

                if (s.length() == 1) {
                    if (pwdOne.isFocusable() && pwdOne.getText().length() > 0) {
                        pwdTwo.setFocusable(true);
                        pwdTwo.setFocusableInTouchMode(true);
                    } else if (pwdTwo.isFocusable() && pwdTwo.getText().length() > 0) {
                        pwdThree.setFocusable(true);
                        pwdThree.setFocusableInTouchMode(true);
                    } else if (pwdThree.isFocusable() && pwdThree.getText().length() > 0) {
                        pwdFour.setFocusable(true);
                        pwdFour.setFocusableInTouchMode(true);
                    } else if (pwdFour.isFocusable() && pwdFour.getText().length() > 0) {
                        pwdFive.setFocusable(true);
                        pwdFive.setFocusableInTouchMode(true);
                    } else if (pwdFive.isFocusable() && pwdFive.getText().length() > 0) {
                        pwdSix.setFocusable(true);
                        pwdSix.setFocusableInTouchMode(true);
                    }

                    //输入框删除事件。
                } else if (pwdSix.isFocusable() && pwdSix.getText().length() == 0) {
                    pwdFive.setFocusable(true);
                    pwdFive.setFocusableInTouchMode(true);
                } else if (pwdFive.isFocusable() && pwdFive.getText().length() == 0) {
                    pwdFour.setFocusable(true);
                    pwdFour.setFocusableInTouchMode(true);
                } else if (pwdFour.isFocusable() && pwdFour.getText().length() == 0) {
                    pwdThree.setFocusable(true);
                    pwdThree.setFocusableInTouchMode(true);

                } else if (pwdThree.isFocusable() && pwdThree.getText().length() == 0) {
                    pwdTwo.setFocusable(true);
                    pwdTwo.setFocusableInTouchMode(true);
                } else if (pwdTwo.isFocusable() && pwdTwo.getText().length() == 0) {
                    pwdOne.setFocusable(true);
                    pwdOne.setFocusableInTouchMode(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            // This runs after onTextChanged, so the next box is already focusable when
            // requestFocus is called. The filled, focused box then calls setFocusable(false),
            // which also clears focusable-in-touch-mode, so it cannot be tapped back into.
            @Override
            public void afterTextChanged(Editable s) {

                if (s.toString().length() == 1) {


                    if (pwdOne.isFocused() && pwdOne.getText().length() > 0) {
                        pwdOne.setFocusable(false);
                        pwdTwo.requestFocus();

                    } else if (pwdTwo.isFocused() && pwdTwo.getText().length() > 0) {
                        pwdTwo.setFocusable(false);
                        pwdThree.requestFocus();

                    } else if (pwdThree.isFocused() && pwdThree.getText().length() > 0) {
                        pwdThree.setFocusable(false);
                        pwdFour.requestFocus();

                    } else if (pwdFour.isFocused() && pwdFour.getText().length() > 0) {
                        pwdFour.setFocusable(false);
                        pwdFive.requestFocus();

                    } else if (pwdFive.isFocused() && pwdFive.getText().length() > 0) {
                        pwdFive.setFocusable(false);
                        pwdSix.requestFocus();

                    } else if (pwdSix.isFocused()) {
                        // Drops focus from the sixth box and takes it back while the box stays
                        // focusable, so the delete listener can still see it as focused.
                        pwdSix.setFocusableInTouchMode(false);
                        pwdSix.clearFocus();
                        pwdSix.setFocusableInTouchMode(true);
                        pwdSix.requestFocus();

                        // Joins all six boxes; for example, 1,2,3,4,5,6 gives "123456".
                        password = getEditNumber();
                        WalletInfo.setPayPassword(password);

                        if (nextFlag.equals("no_need_next_step")) {
                            nextStepListener.onNextStep();
                        } else {
                            nextStepButton.setVisibility(View.VISIBLE);
                        }
                        Log.i("MainActivity", password.length()+"");
                        // Reports completion with flag 1 and the joined password.
                        if(editTextListener != null)
                            editTextListener.onEditComplete(1,password);
                    }
                }
            }
        };

    }

    /**
     * 设置有焦点的View
     *
     * @param position editText控件的标号
     */
    private void setFocusToView(int position) {
        // Every box is first made focusable, including in touch mode. Each box except the one at
        // position then has setFocusable(false), which also clears touch-mode focusability. For
        // example, position 2 leaves only the third box focusable.
        for (int i = 0; i < boxes.size(); i++) {
            boxes.get(i).setFocusable(true);
            boxes.get(i).setFocusableInTouchMode(true);
            if (i != position)
                boxes.get(i).setFocusable(false);
        }
    }

    //设置删除监听器，文本改动监听器
    private void setListener(Context context) {

        //删除监听器
        keyListener = new DeleteKeyListener();
        //文本改动监听器
        initTextWatcher(context);

        // The same watcher instance goes on all six boxes.
        pwdOne.addTextChangedListener(textWatcher);
        pwdTwo.addTextChangedListener(textWatcher);
        pwdThree.addTextChangedListener(textWatcher);
        pwdFour.addTextChangedListener(textWatcher);
        pwdFive.addTextChangedListener(textWatcher);
        pwdSix.addTextChangedListener(textWatcher);

        // One DeleteKeyListener instance serves all six boxes, so deleteCount is counted across
        // boxes rather than per box.
        pwdOne.setOnKeyListener(keyListener);
        pwdTwo.setOnKeyListener(keyListener);
        pwdThree.setOnKeyListener(keyListener);
        pwdFour.setOnKeyListener(keyListener);
        pwdFive.setOnKeyListener(keyListener);
        pwdSix.setOnKeyListener(keyListener);
    }

    private void setView(View view) {
        pwdOne = (EditText) view.findViewById(R.id.pwd_one);
        pwdTwo = (EditText) view.findViewById(R.id.pwd_two);
        pwdThree = (EditText) view.findViewById(R.id.pwd_three);
        pwdFour = (EditText) view.findViewById(R.id.pwd_four);
        pwdFive = (EditText) view.findViewById(R.id.pwd_five);
        pwdSix = (EditText) view.findViewById(R.id.pwd_six);
        nextStepButton = (Button) view.findViewById(R.id.next_step_btn);

        // Only pwdOne stays focusable, so input always starts in the first box.
        pwdTwo.setFocusable(false);
        pwdFive.setFocusable(false);
        pwdFour.setFocusable(false);
        pwdThree.setFocusable(false);
        pwdSix.setFocusable(false);

        // The order of adds fixes the indexes used by setFocusToView.
        boxes.add(pwdOne);
        boxes.add(pwdTwo);
        boxes.add(pwdThree);
        boxes.add(pwdFour);
        boxes.add(pwdFive);
        boxes.add(pwdSix);
    }

    /**
     * Empty boxes add nothing, so partial input gives a shorter string; for example, two filled
     * boxes give "12".
     */
    public String getEditNumber() {
        String pwd = "";
        String one = pwdOne.getText().toString();
        String two = pwdTwo.getText().toString();
        String three = pwdThree.getText().toString();
        String four = pwdFour.getText().toString();
        String five = pwdFive.getText().toString();
        String six = pwdSix.getText().toString();
        pwd = one + two + three + four + five + six;
        return pwd;
    }

    //删除键监听器
    class DeleteKeyListener implements OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // The key action is not checked, so a key down and its key up each add one to the
            // count.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                deleteCount += 1;
                //每按两次删除键，清空password，计数器重新初始化为0，并把焦点移回前一个输入框
                if (deleteCount >= 2) {
                    // On the second counted event the count restarts and the stored password is
                    // cleared. Focus in box six moves to box five without clearing it. Focus in
                    // any other box moves back one and empties that box. For example, from box
                    // four, box four loses focusability and box three is cleared and focused.
                    deleteCount = 0;
                    password = "";
                    if (pwdSix.isFocused()) {
                        pwdSix.clearFocus();
                        pwdFive.setFocusableInTouchMode(true);
                        pwdFive.requestFocus();
                    } else if (pwdFive.isFocused()) {
                        pwdFive.clearFocus();
                        pwdFive.setFocusable(false);
                        pwdFour.setFocusableInTouchMode(true);
                        pwdFour.getText().clear();
                        pwdFour.requestFocus();
                    } else if (pwdFour.isFocused()) {
                        pwdFour.clearFocus();
                        pwdFour.setFocusable(false);
                        pwdThree.setFocusableInTouchMode(true);
                        pwdThree.getText().clear();
                        pwdThree.requestFocus();
                    } else if (pwdThree.isFocused()) {
                        pwdThree.clearFocus();
                        pwdThree.setFocusable(false);
                        pwdTwo.setFocusableInTouchMode(true);
                        pwdTwo.getText().clear();
                        pwdTwo.requestFocus();
                    } else if (pwdTwo.isFocused()) {
                        pwdTwo.clearFocus();
                        pwdTwo.setFocusable(false);
                        pwdOne.setFocusableInTouchMode(true);
                        pwdOne.getText().clear();
                        pwdOne.requestFocus();
                    }
                }
            }
            // Returning false lets the EditText handle the delete key itself as well.
            return false;
        }
    }

    public OnEditTextListener getOnEditTextListener() {
        return editTextListener;
    }

    public interface NextStepListener {
        public void onNextStep();
    }

    /**
     * Accepts "no_need_next_step" to switch completion from showing the button to calling
     * nextStepListener.
     */
    public void setNextFlag(String nextFlag) {
        this.nextFlag = nextFlag;
    }

    public interface OnEditTextListener {
        void  onEditComplete(int flag ,String message);
    }

    public void setNextStepListener(NextStepListener nextStepListener) {
        this.nextStepListener = nextStepListener;
    }
    public void setOnEditTextListener(OnEditTextListener editTextListener) {
        this.editTextListener = editTextListener;
    }

}
