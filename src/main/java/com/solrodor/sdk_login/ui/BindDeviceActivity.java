/*
 * Runs the new-device check as a screen with two modes: a code sent to a phone number, or a code
 * sent after the user fills in a hidden part of their name and a birth date. onCreate checks the
 * SDK setup, fetches the service and listener, then initViews wires every listener and ends with
 * loadUserInfo. A good user-info reply stores the masked name and phone and calls
 * refreshMessageMode, which draws the visible characters around an input for the hidden ones.
 * Filling that input enables a send button, which starts a 60-second countdown. A typed code
 * enables validateCode, which reports to the listener and opens the login screen on success.
 */
package com.solrodor.sdk_login.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.solrodor.sdk_login.LoginClient;
import com.solrodor.sdk_login.R;
import com.solrodor.sdk_login.bean.rs.GetUserInfoRsBean;
import com.solrodor.sdk_login.bean.rs.MessageValidateRsBean;
import com.solrodor.sdk_login.bean.rs.SendPhoneMessageRsBean;
import com.solrodor.sdk_login.constant.GetUserInfoResTypeEnum;
import com.solrodor.sdk_login.constant.SendPhoneMessageResTypeEnum;
import com.solrodor.sdk_login.constant.ValidateDeviceIdResTypeEnum;
import com.solrodor.sdk_login.net.HttpReply;
import com.solrodor.sdk_login.service.LoginService;
import com.solrodor.sdk_login.service.impl.CasLoginSdk;
import com.solrodor.sdk_login.service.impl.CasLoginSdkInitBean;
import com.solrodor.sdk_login.service.impl.CasLoginSdkUIBean;
import com.solrodor.sdk_login.service.impl.linstener.CasLoginUIListener;
import com.solrodor.sdk_login.ui.utils.MyInputFilter;
import com.solrodor.sdk_login.ui.utils.PeterTimeCountRefresh;
import com.solrodor.sdk_login.ui.utils.StatusBarUtil;
import com.solrodor.sdk_login.ui.view.FontTextView;
import com.solrodor.sdk_login.ui.view.LoadingDialog;
import com.solrodor.sdk_login.ui.view.datepicker.DataPickerDialog;
import com.solrodor.sdk_login.ui.view.usercomplete.GjySerialnumberLayout;
import com.solrodor.sdk_login.ui.view.usercomplete.MyEditText;
import com.evrario.uatu2.tracking.UatuViewTrackingManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The fengshengMode flag is shared by nearly every method. It picks which half of the layout is
 * visible, which masked string is drawn, which list renderMaskedChars records views in, and which
 * code input validateCode reads.
 */
public class BindDeviceActivity extends AppCompatActivity {

    public static final String TAG = "BindDeviceActivity";

    /**
     * Tab buttons that switch modes; refreshMessageMode swaps their backgrounds and text colours
     * so the chosen one looks selected.
     */
    private Button phoneMessageBtn;
    private Button fengshengMessageBtn;
    private LinearLayout backPart;
    /**
     * Shown in phone mode and hidden in fengsheng mode; initPhoneView also hides it when the
     * server sent no phone number.
     */
    private RelativeLayout phoneMessagePart;
    //手机短信模块
    private LinearLayout phoneNumPart;
    //短信验证码发送按钮
    private Button verifyCodeSentBtn;
    //短信验证码输入框
    private EditText verifyCodeInput;
    /**
     * Shows the date chosen in the picker dialog, in the picker's own format; showDatePicker sets
     * its text colour once a date is picked.
     */
    public FontTextView dateText;

    /**
     * Shown only in fengsheng mode; initNameView hides it when the server sent no name.
     */
    private RelativeLayout fengshengMessagePart;
    private EditText fengshengVerifyCodeInput;
    /**
     * Locked while the fengsheng countdown runs and unlocked when it finishes; its text watcher
     * does nothing.
     */
    private EditText personalDutyEdit;


    /**
     * Both SDK fields are read only during onCreate; checkInitBean stops the screen if the init
     * bean is missing.
     */
    private CasLoginSdk casLoginSdk;
    private CasLoginSdkInitBean casLoginSdkInitBean;
    /**
     * After initLoginService these two are non-null, because it throws otherwise; later code still
     * tests uiListener before each callback.
     */
    private CasLoginUIListener uiListener;
    private CasLoginSdkUIBean casLoginSdkUIBean;
    /**
     * One countdown per send button. Each is created on a successful send, drives its button's
     * label and enabled state, and is cancelled in onDestroy.
     */
    private PeterTimeCountRefresh<Button> phoneCountdownTimer;
    private PeterTimeCountRefresh<Button> fengshengCountdownTimer;
    private LoginService loginService;
    /**
     * Created only when the UI bean does not ask for a custom loading view; the listener gets it
     * on show and on dismiss.
     */
    private LoadingDialog loadingDialog;


    /**
     * Inputs for the hidden characters. renderMaskedChars sets how many boxes each has from the
     * count of '#' in the masked string, and their onSucess callbacks build the full value.
     */
    private GjySerialnumberLayout verificationCode;
    private GjySerialnumberLayout nameComplete;
    private FontTextView phoneMessageHint;

    /**
     * Starts false, so the phone mode is shown first once user info arrives.
     */
    private boolean fengshengMode = false;

    private LinearLayout nameCompletePart;
    /**
     * Masked values from the server, where each '#' marks a hidden character. The complete values
     * are the same strings after the typed code replaces the hidden part.
     */
    private String deSensitiveName;
    private String completeName;
    private String deSensitivePhoneNum;
    private String completePhoneNum;
    /**
     * Digits only. Built either by joining the three date edits or by stripping '-' from the
     * picker's date, whichever ran last.
     */
    private String birthDate;

    private RelativeLayout personalNumPart;
    private Button btnAdd;

    private Button fengshengVerifyCodeSentBtn;
    private Button fengshengBtnAdd;
    private EditText dayEdit;
    private EditText monthEdit;
    private EditText yearEdit;
    /**
     * The fengsheng send button is enabled only while nameFilled and dateFilled are both true. The
     * day, month and year flags feed dateFilled through the three date watchers.
     */
    private boolean nameFilled = false;
    private boolean dateFilled = false;
    private boolean dayFilled = false;
    private boolean monthFilled = false;
    private boolean yearFilled = false;


    /**
     * Views made by renderMaskedChars, one per visible character. They are kept so the next render
     * can remove them from their container before drawing again; without this, switching modes
     * back and forth would stack duplicate characters.
     */
    private ArrayList<MyEditText> phoneNumChars = new ArrayList<>();
    private ArrayList<MyEditText> nameChars = new ArrayList<>();

    /**
     * Shown in phoneMessageHint in phone mode; fengshengMessageNote replaces it in fengsheng mode.
     */
    private String phoneMessageNote = "手机短信说明：\n" +
            "1、为确保账号安全，新设备登录需短信验证；\n" +
            "2、如手机号为空或不正确，选一种方式修改；\n" +
            "  a、在丰声点击头像修改手机号；\n" +
            "  b、丰源账号找主管在RMDS系统修改手机号；\n";

    private String fengshengMessageNote = "丰声说明：\n" +
            "1、为确保账号安全，新设备登录需短信验证；\n" +
            "2、如手机号为空或不正确，选一种方式修改；\n" +
            "  a、在丰声点击头像修改手机号；\n" +
            "  b、丰源账号找主管在RMDS系统修改手机号；";

    /**
     * Helper for starting this screen from any Activity; it passes no extras, because the screen
     * gets all its data from the SDK singleton and the service.
     */
    public static void startBindDeviceActivity(Activity activity){
        activity.startActivity(new Intent(activity, BindDeviceActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Called before super.onCreate. The next lines draw the layout under the status bar with
        // dark status icons, and pan the window so the focused input stays visible with the
        // keyboard up.
        StatusBarUtil.setTransparent(this);

        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        setContentView(R.layout.bind_service_layout);
        // The order matters here. The init bean is checked first, then initLoginService sets
        // uiListener and the UI bean, which initViews needs for the input filters and the date
        // picker. loadUserInfo, called at the end of initViews, needs loginService as well.
        casLoginSdk = CasLoginSdk.getInstance();
        casLoginSdkInitBean = casLoginSdk.getCasLoginSdkInitBean();
        checkInitBean();
        initLoginService();
        initViews();
    }

    @Override
    public void onDestroy() {
        // Cancels any running countdown so its tick and finish callbacks stop touching this
        // screen's views after it is destroyed; the fields are nulled so the timers are not kept.
        super.onDestroy();
        if (phoneCountdownTimer != null) {
            phoneCountdownTimer.cancel();
            phoneCountdownTimer = null;
        }
        if (fengshengCountdownTimer != null) {
            fengshengCountdownTimer.cancel();
            fengshengCountdownTimer = null;
        }
    }

    /**
     * Fails fast with an IllegalStateException if the SDK was set up without an init bean.
     */
    private void checkInitBean() {
        if (casLoginSdkInitBean == null) {
            throw new IllegalStateException("casLoginSdkInitBean为null！请检查SDK初始化时是否传入CasLoginSdkInitBean！");
        }
    }

    /**
     * Fetches the masked phone and name. A reply whose status matches the success name stores both
     * and renders the current mode. A null reply becomes a bean with status "NO_RESPONSE" and a
     * failed call becomes a bean holding the exception message; both go to the error callback.
     * With no listener, every failed case returns without any call.
     */
    private void loadUserInfo() {
        if (uiListener != null) {
            uiListener.onBindDeviceInitUserInfoStart();
        }
        // The phone code input stays hidden until renderMaskedChars knows how many boxes it needs
        // and makes it visible.
        if (!fengshengMode) {
            verificationCode.setVisibility(View.GONE);
        }
        loginService.getUserInfo(new HttpReply<GetUserInfoRsBean>() {
            @Override
            public void onFinished(GetUserInfoRsBean getUserInfoRsBean) {
                if (getUserInfoRsBean == null) {
                    if (uiListener != null) {
                        getUserInfoRsBean = new GetUserInfoRsBean();
                        getUserInfoRsBean.setStatus("NO_RESPONSE");
                    } else {
                        return;
                    }
                } else {
                    if (TextUtils.equals(getUserInfoRsBean.getStatus(), GetUserInfoResTypeEnum.SUCCESS.getName())) {
                        if (uiListener != null) {
                            uiListener.onBindDeviceInitUserInfoSuccess(getUserInfoRsBean);
                        }
                        deSensitivePhoneNum = getUserInfoRsBean.getPhone();
                        deSensitiveName = getUserInfoRsBean.getName();
                        refreshMessageMode();
                        return;
                    } else {
                        if (uiListener == null) {
                            return;
                        }
                    }
                }
                // Reached only for a non-success reply or a substituted "NO_RESPONSE" bean, and
                // only with a listener present, since the branches above return otherwise.
                uiListener.onBindDeviceInitUserInfoFinishedError(getUserInfoRsBean);
            }

            @Override
            public void onError(Exception e) {
                if (uiListener != null) {
                    //错误
                    GetUserInfoRsBean getUserInfoRsBean = new GetUserInfoRsBean();
                    getUserInfoRsBean.setStatus(e.getLocalizedMessage());
                    uiListener.onBindDeviceInitUserInfoFinishedError(getUserInfoRsBean);
                }
            }
        });
    }

    /**
     * Draws the masked name for fengsheng mode. An empty name is reported to the listener and
     * hides the whole fengsheng part. Otherwise the name is trimmed, the previous character views
     * are removed and the name is drawn again.
     */
    private void initNameView() {
        Log.e(TAG, "initPhoneNum: deSensitiveName: " + deSensitiveName);
        if (TextUtils.isEmpty(deSensitiveName)) {
            if (uiListener != null) {
                uiListener.onBindDeviceInitNoUserNameInfo();
            }
            if (fengshengMessagePart != null) {
                fengshengMessagePart.setVisibility(View.GONE);
            }
            return;
        }
        deSensitiveName = deSensitiveName.trim();
        // Checked again because a name made only of spaces is non-empty before trim and empty
        // after it; in that case nothing is drawn and the fengsheng part stays visible.
        if (!TextUtils.isEmpty(deSensitiveName)) {
            if (nameChars.size() > 0) {
                for (int i = 0; i < nameChars.size(); i++) {
                    nameCompletePart.removeView(nameChars.get(i));
                }
                nameChars.clear();
            }
            renderMaskedChars(deSensitiveName, nameCompletePart);
        }
    }

    /**
     * Draws the masked phone number for phone mode. An empty value is reported to the listener and
     * hides the phone part; otherwise old character views are removed before drawing, so repeated
     * mode switches do not leave duplicates.
     */
    private void initPhoneView() {
        Log.e(TAG, "initPhoneNum: deSensitivePhoneNum: " + deSensitivePhoneNum);
        if (TextUtils.isEmpty(deSensitivePhoneNum)) {
            if (uiListener != null) {
                uiListener.onBindDeviceInitNoUserPhoneNum();
            }
            if (phoneMessagePart != null) {
                phoneMessagePart.setVisibility(View.GONE);
            }
            return;
        }
        if (phoneNumChars.size() > 0) {
            for (int i = 0; i < phoneNumChars.size(); i++) {
                phoneNumPart.removeView(phoneNumChars.get(i));
            }
            phoneNumChars.clear();
        }
        renderMaskedChars(deSensitivePhoneNum, phoneNumPart);
    }

    /**
     * Adds one disabled, borderless view per visible character and counts the '#' characters. The
     * count sets both the number of code boxes and their layout weight. For "138####5678" the
     * first '#' is at index 3, so '1', '3' and '8' go in at indexes 0 to 2, ahead of what the
     * container holds, and '5678' is appended. That leaves 4 boxes with weight 4 between
     * characters of weight 1 each.
     */
    private void renderMaskedChars(String handleStr, LinearLayout container) {
        Log.e(TAG, "handleCompleteView: isFengsheng = " + fengshengMode + " handleStr = " + handleStr);
        if (TextUtils.isEmpty(handleStr)) {
            return;
        }
        char[] chars = handleStr.toCharArray();
        // Characters before the first '#' are inserted at their own index, and the rest are
        // appended. With no '#' this is -1, so every character is appended and codeNum stays 0.
        int maxInputNum = handleStr.indexOf("#");
        int codeNum = 0;
        for (int i = 0; i < chars.length; i++) {
            String charStr = chars[i] + "";
            if (!charStr.equals("#")) {
                LinearLayout.LayoutParams phoneNumLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                phoneNumLayoutParams.gravity = Gravity.CENTER;
                MyEditText myEditText = new MyEditText(this);
                myEditText.setPadding(0, (int) getResources().getDimension(R.dimen.qb_px_2), 0, (int) getResources().getDimension(R.dimen.qb_px_2));
                myEditText.setTextSize(18);
                myEditText.setTextColor(ContextCompat.getColor(this, R.color.color_text));
                myEditText.setText(charStr);
                myEditText.setEnabled(false);
                myEditText.setGravity(Gravity.CENTER);
                myEditText.setBackground(null);
                myEditText.setLayoutParams(phoneNumLayoutParams);
                if (i < maxInputNum) {
                    container.addView(myEditText, i);
                } else {
                    container.addView(myEditText);
                }
                // Which list gets the view follows the mode, and the caller matches it:
                // initNameView runs only in fengsheng mode and initPhoneView only in phone mode.
                if (fengshengMode) {
                    nameChars.add(myEditText);
                } else {
                    phoneNumChars.add(myEditText);
                }
            } else {
                codeNum++;
            }
        }

        Log.e(TAG, "handleCompleteView: codeNum: " + codeNum);
        LinearLayout.LayoutParams edLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, codeNum);
        edLayoutParams.gravity = Gravity.CENTER;
        if (!fengshengMode) {
            verificationCode.setCodeNumber(codeNum);
            verificationCode.setLayoutParams(edLayoutParams);
            verificationCode.setVisibility(View.VISIBLE);
        } else {
            // The name row gets a fixed width of one qb_px_31 unit per character, '#' included.
            // For "A#C" that is 3 units, with 1 code box between 'A' and 'C'.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nameCompletePart.getLayoutParams();
            int nameWidth = deSensitiveName.length();
            params.width = (int) (nameWidth * getResources().getDimension(R.dimen.qb_px_31));
            nameCompletePart.setLayoutParams(params);

            nameComplete.setCodeNumber(codeNum);
            nameComplete.setLayoutParams(edLayoutParams);
        }
    }

    /**
     * Gets the service and reads the listener and UI bean that were stored on it earlier. Either
     * one missing throws, so the screen never runs without them.
     */
    private void initLoginService() {
        loginService = LoginClient.getService(LoginService.class);
        uiListener = loginService.getCasLoginUIListener();
        casLoginSdkUIBean = loginService.getCasLoginSdkUIBean();
        if (uiListener == null) {
            throw new IllegalStateException("LoginService.initForCasLoginUI时需要传入CasLoginUIListener！");
        }
        if (casLoginSdkUIBean == null) {
            throw new IllegalStateException("LoginService.initForCasLoginUI时需要传入CasLoginSdkUIBean！");
        }
    }

    /**
     * Looks up the views, attaches all listeners, and calls loadUserInfo last so every listener is
     * in place before the user-info reply can trigger a render.
     */
    private void initViews() {

        phoneMessageBtn = findViewById(R.id.phone_message_btn);
        fengshengMessageBtn = findViewById(R.id.fengsheng_message_btn);
        backPart = findViewById(R.id.back_part);
        phoneMessagePart = findViewById(R.id.phone_message_part);
        phoneNumPart = findViewById(R.id.phone_num_part);
        nameCompletePart = findViewById(R.id.name_complete_part);
        personalNumPart = findViewById(R.id.personal_num_part);
        verifyCodeSentBtn = findViewById(R.id.verify_code_sent_btn);
        verifyCodeInput = findViewById(R.id.verify_code_input);
        fengshengVerifyCodeInput = findViewById(R.id.fengsheng_verify_code_input);
        personalDutyEdit = findViewById(R.id.personal_duty_edit);
        verificationCode = findViewById(R.id.verification_code);
        nameComplete = findViewById(R.id.name_complete);
        phoneMessageHint = findViewById(R.id.phone_message_hint);
        dateText = findViewById(R.id.dateText);
        btnAdd = findViewById(R.id.btn_add);
        fengshengVerifyCodeSentBtn = findViewById(R.id.fengsheng_verify_code_sent_btn);
        fengshengBtnAdd = findViewById(R.id.fengsheng_btn_add);
        dayEdit = findViewById(R.id.dayEdit);
        monthEdit = findViewById(R.id.monthEdit);
        yearEdit = findViewById(R.id.yearEdit);
        dayEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // dateFilled turns true only once day, month and year all hold text, and birthDate
                // then joins them as year, month and day. Clearing any one of them clears dateFilled.
                if (s != null && s.toString().length() > 0) {
                    dayFilled = true;
                    if (dayFilled && monthFilled && yearFilled) {
                        dateFilled = true;
                        birthDate = yearEdit.getText().toString() + monthEdit.getText() + dayEdit.getText();
                    }
                } else {
                    dayFilled = false;
                    dateFilled = false;
                }
                updateFengshengBtnState();
            }
        });
        monthEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.toString().length() > 0) {
                    monthFilled = true;
                    if (dayFilled && monthFilled && yearFilled) {
                        dateFilled = true;
                        birthDate = yearEdit.getText().toString() + monthEdit.getText() + dayEdit.getText();
                    }
                } else {
                    monthFilled = false;
                    dateFilled = false;
                }
                updateFengshengBtnState();
            }
        });
        yearEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.toString().length() > 0) {
                    // Each keystroke is checked against the current calendar year. A larger value
                    // shows a toast and clears the field, and clearing runs this watcher again
                    // with empty text, which resets yearFilled and dateFilled. For example "9999"
                    // is cleared at once.
                    int nowYear = Calendar.getInstance().get(Calendar.YEAR);
                    int input = Integer.parseInt(s.toString());
                    if (input > nowYear) {
                        Toast.makeText(BindDeviceActivity.this, "请输入正确的年月日！", Toast.LENGTH_SHORT).show();
                        yearEdit.setText("");
                    } else {
                        yearFilled = true;
                        if (dayFilled && monthFilled && yearFilled) {
                            dateFilled = true;
                            // For year "1990", month "05" and day "03" this gives "19900503"; the
                            // parts are joined as typed, without padding.
                            birthDate = yearEdit.getText().toString() + monthEdit.getText() + dayEdit.getText();
                        }
                    }
                } else {
                    yearFilled = false;
                    dateFilled = false;
                }
                updateFengshengBtnState();
            }
        });
        backPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen before passing the clicked view to the tracking manager; the
                // same tracking call ends every click listener here.
                finish();
                UatuViewTrackingManager.INSTANCE.trackViewOnClick(v);
            }
        });

        // Filling all name boxes stores the full name and marks the name as filled; deleting any
        // box clears that mark. Either change refreshes the fengsheng send button.
        nameComplete.setOnInputListener(new GjySerialnumberLayout.OnInputListener() {
            @Override
            public void onSucess(String code) {
                if (TextUtils.isEmpty(deSensitiveName)) {
                    return;
                }
                // The code replaces the first '#' and the remaining '#' characters are dropped.
                // For "A##D" with code "BC" this gives "ABC#D", then "ABCD".
                completeName = deSensitiveName.replaceFirst("#", code).replace("#", "");
                Log.e(TAG, "onSucess: completeName: " + completeName);
                nameFilled = true;
                updateFengshengBtnState();
            }

            @Override
            public void onDelete() {
                nameFilled = false;
                updateFengshengBtnState();
            }
        });


        // Tapping the date row opens the picker as an alternative to typing day, month and year.
        personalNumPart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
                UatuViewTrackingManager.INSTANCE.trackViewOnClick(v);
            }
        });

        // Once every phone box is filled, the send button and code input are enabled and the
        // keyboard state is toggled. The full number is then built the same way as the name, so
        // "138####5678" with "1234" gives "13812345678".
        verificationCode.setOnInputListener(new GjySerialnumberLayout.OnInputListener() {
            @Override
            public void onSucess(String code) {
                if (TextUtils.isEmpty(deSensitivePhoneNum)) {
                    return;
                }
                verifyCodeSentBtn.setBackground(ContextCompat.getDrawable(BindDeviceActivity.this, R.drawable.bg_btn_get_erifycode_enable));
                verifyCodeSentBtn.setTextColor(ContextCompat.getColor(BindDeviceActivity.this, R.color.color_blue));
                verifyCodeSentBtn.setEnabled(true);
                verifyCodeInput.setEnabled(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                completePhoneNum = deSensitivePhoneNum.replaceFirst("#", code).replace("#", "");
                Log.e(TAG, "onSucess: completePhone: " + completePhoneNum);
            }

            @Override
            public void onDelete() {
                // Deleting any box locks the send button and code input again, so a code cannot be
                // requested for a partial number.
                verifyCodeSentBtn.setBackground(ContextCompat.getDrawable(BindDeviceActivity.this, R.drawable.bg_btn_get_erifycode_unfocus));
                verifyCodeSentBtn.setTextColor(ContextCompat.getColor(BindDeviceActivity.this, R.color.color_text_unfocus));
                verifyCodeSentBtn.setEnabled(false);
                verifyCodeInput.setEnabled(false);
            }
        });
        // Looked up after the other views; it is only used later by initNameView and
        // refreshMessageMode, which run after the user-info reply.
        fengshengMessagePart = findViewById(R.id.fengsheng_message_part);

        // Each tab re-renders only when it changes the mode, so tapping the tab already selected
        // does nothing but tracking.
        phoneMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fengshengMode) {
                    fengshengMode = false;
                    refreshMessageMode();
                }
                UatuViewTrackingManager.INSTANCE.trackViewOnClick(v);
            }
        });
        fengshengMessageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fengshengMode) {
                    fengshengMode = true;
                    refreshMessageMode();
                }
                UatuViewTrackingManager.INSTANCE.trackViewOnClick(v);
            }
        });
        // Locks the number boxes before sending so the number cannot change while a code is
        // pending. They unlock only when the phone countdown finishes, which starts only after a
        // successful send.
        verifyCodeSentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: verify_code_sent_btn====>");
                if (verificationCode != null) {
                    verificationCode.setEditViewsEnable(false);
                }
                sendPhoneMessage();
                UatuViewTrackingManager.INSTANCE.trackViewOnClick(v);
            }
        });
        // Locks the name boxes and the personalDutyEdit field before sending. As on the phone
        // side, they unlock only when the countdown that a successful send starts has finished.
        fengshengVerifyCodeSentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nameComplete != null) {
                    nameComplete.setEditViewsEnable(false);
                }
                if (personalDutyEdit != null) {
                    personalDutyEdit.setEnabled(false);
                }
                sendFengshengMessage();
                UatuViewTrackingManager.INSTANCE.trackViewOnClick(v);
            }
        });
        // Both confirm buttons call validateCode, which reads the code input of the current mode.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateCode();
                UatuViewTrackingManager.INSTANCE.trackViewOnClick(v);
            }
        });
        fengshengBtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateCode();
                UatuViewTrackingManager.INSTANCE.trackViewOnClick(v);
            }
        });

        // Both code inputs use the same MyInputFilter arguments and pass it the listener.
        verifyCodeInput.setFilters(new InputFilter[]{new MyInputFilter("VERIFY_CODE", 10, uiListener)});
        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The confirm button is enabled only while some code is typed; it checks length
                // only, not format.
                if (s != null && s.length() > 0) {
                    btnAdd.setBackground(ContextCompat.getDrawable(BindDeviceActivity.this, R.drawable.bind_device_add_btn_enable_background));
                    btnAdd.setEnabled(true);
                } else {
                    btnAdd.setBackground(ContextCompat.getDrawable(BindDeviceActivity.this, R.drawable.bind_device_add_btn_unenable_background));
                    btnAdd.setEnabled(false);
                }

            }
        });

        fengshengVerifyCodeInput.setFilters(new InputFilter[]{new MyInputFilter("VERIFY_CODE", 10, uiListener)});
        fengshengVerifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    fengshengBtnAdd.setBackground(ContextCompat.getDrawable(BindDeviceActivity.this, R.drawable.bind_device_add_btn_enable_background));
                    fengshengBtnAdd.setEnabled(true);
                } else {
                    fengshengBtnAdd.setBackground(ContextCompat.getDrawable(BindDeviceActivity.this, R.drawable.bind_device_add_btn_unenable_background));
                    fengshengBtnAdd.setEnabled(false);
                }
            }
        });
        // Only the inputs above drive the button states; this watcher has no effect.
        personalDutyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        loadUserInfo();
    }

    /**
     * Enables the fengsheng send button and code input, and toggles the keyboard, only when the
     * name is complete and a date is set. It locks both otherwise. The day, month and year
     * watchers, the picker and the name listener each call it after changing a flag.
     */
    private void updateFengshengBtnState() {
        if (nameFilled && dateFilled) {
            fengshengVerifyCodeSentBtn.setBackground(ContextCompat.getDrawable(BindDeviceActivity.this, R.drawable.bg_btn_get_erifycode_enable));
            fengshengVerifyCodeSentBtn.setTextColor(ContextCompat.getColor(BindDeviceActivity.this, R.color.color_blue));
            fengshengVerifyCodeSentBtn.setEnabled(true);
            fengshengVerifyCodeInput.setEnabled(true);
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
            fengshengVerifyCodeSentBtn.setBackground(ContextCompat.getDrawable(BindDeviceActivity.this, R.drawable.bg_btn_get_erifycode_unfocus));
            fengshengVerifyCodeSentBtn.setTextColor(ContextCompat.getColor(BindDeviceActivity.this, R.color.color_text_unfocus));
            fengshengVerifyCodeSentBtn.setEnabled(false);
            fengshengVerifyCodeInput.setEnabled(false);
        }
    }

    /**
     * Sends the completed name and the birth date. Success tells the listener and starts the
     * countdown. A null reply becomes "NO_RESPONSE" and a failed call carries the exception
     * message; both go to the error callback. The false argument marks this mode to the listener,
     * where the phone path passes true.
     */
    private void sendFengshengMessage() {
        loginService.sendFengshengMessage(completeName, birthDate, new HttpReply<SendPhoneMessageRsBean>() {
            @Override
            public void onFinished(SendPhoneMessageRsBean sendPhoneMessageRsBean) {
                if (sendPhoneMessageRsBean == null) {
                    if (uiListener != null) {
                        sendPhoneMessageRsBean = new SendPhoneMessageRsBean();
                        sendPhoneMessageRsBean.setStatus("NO_RESPONSE");
                    } else {
                        return;
                    }
                } else {
                    Log.e(TAG, "sendFengshengMessage onFinished: sendPhoneMessageRsBean: " + sendPhoneMessageRsBean.getStatus());
                    if (TextUtils.equals(sendPhoneMessageRsBean.getStatus(), SendPhoneMessageResTypeEnum.SUCCESS.getName())) {
                        if (uiListener != null) {
                            uiListener.sendBindDeviceMessageSuccess(sendPhoneMessageRsBean, completeName, false);
                        }
                        // The countdown begins only on a successful reply. After a failure the
                        // name boxes and personalDutyEdit stay locked, because nothing but the
                        // countdown's finish unlocks them.
                        startFengshengCountdown();
                        return;
                    } else {
                        if (uiListener == null) {
                            return;
                        }
                    }
                }
                uiListener.sendBindDeviceMessageFinishedError(sendPhoneMessageRsBean, completeName, false);
            }

            @Override
            public void onError(Exception e) {
                if (uiListener != null) {
                    //错误
                    SendPhoneMessageRsBean sendPhoneMessageRsBean = new SendPhoneMessageRsBean();
                    sendPhoneMessageRsBean.setStatus(e.getLocalizedMessage());
                    uiListener.sendBindDeviceMessageFinishedError(sendPhoneMessageRsBean, completeName, false);
                }
            }

        });
    }


    /**
     * Sends the full phone number to the server, but gives the listener the masked number, so the
     * screen's callbacks never receive the unmasked value.
     */
    private void sendPhoneMessage() {
        loginService.sendPhoneMessage(completePhoneNum, new HttpReply<SendPhoneMessageRsBean>() {
            @Override
            public void onFinished(SendPhoneMessageRsBean sendPhoneMessageRsBean) {
                if (sendPhoneMessageRsBean == null) {
                    if (uiListener != null) {
                        sendPhoneMessageRsBean = new SendPhoneMessageRsBean();
                        sendPhoneMessageRsBean.setStatus("NO_RESPONSE");
                    } else {
                        return;
                    }
                } else {
                    Log.e(TAG, "sendPhoneMessage onFinished: sendPhoneMessageRsBean: " + sendPhoneMessageRsBean.getStatus());
                    if (TextUtils.equals(sendPhoneMessageRsBean.getStatus(), SendPhoneMessageResTypeEnum.SUCCESS.getName())) {
                        if (uiListener != null) {
                            uiListener.sendBindDeviceMessageSuccess(sendPhoneMessageRsBean, deSensitivePhoneNum, true);
                        }

                        // Same rule as the fengsheng path: only success starts the timer whose
                        // finish re-enables the number boxes.
                        startPhoneCountdown();

                        return;
                    } else {
                        if (uiListener == null) {
                            return;
                        }
                    }
                }
                uiListener.sendBindDeviceMessageFinishedError(sendPhoneMessageRsBean, deSensitivePhoneNum, true);
            }

            @Override
            public void onError(Exception e) {
                if (uiListener != null) {
                    //错误
                    SendPhoneMessageRsBean sendPhoneMessageRsBean = new SendPhoneMessageRsBean();
                    sendPhoneMessageRsBean.setStatus(e.getLocalizedMessage());
                    uiListener.sendBindDeviceMessageFinishedError(sendPhoneMessageRsBean, deSensitivePhoneNum, true);
                }
            }

        });
    }

    /**
     * A theme of 0 from the UI bean means the default dialog constructor; any other value is
     * passed through as the dialog theme.
     */
    private void showDatePicker() {
        DataPickerDialog dialog;
        if (casLoginSdkUIBean.getDatePickerDialogTheme() == 0) {
            dialog = new DataPickerDialog(this);
        } else {
            dialog = new DataPickerDialog(this, casLoginSdkUIBean.getDatePickerDialogTheme());
        }

        //设置选择回调
        dialog.setOnSelectedListener(new DataPickerDialog.OnSelectedListener() {
            @Override
            public void getData(String date) {
                dateText.setTextColor(ContextCompat.getColor(BindDeviceActivity.this, R.color.color_text));
                dateText.setText(date);
                // "1990-05-03" becomes "19900503". This sets dateFilled directly, whatever the
                // state of the day, month and year fields.
                birthDate = date.replace("-", "");
                dateFilled = true;
                updateFengshengBtnState();
            }

        });
        dialog.show();
    }

    private void startFengshengCountdown() {
        // 60 * 1000 ms in total with a 1000 ms tick, so the button counts down for 60 seconds. The
        // timer is bound to the send button and replaces any earlier timer in the field.
        fengshengCountdownTimer = new PeterTimeCountRefresh<>(60 * 1000, 1000, fengshengVerifyCodeSentBtn);
        fengshengCountdownTimer.setCountDownTimerListener(new PeterTimeCountRefresh.CountDownTimerListener() {
            @Override
            public void onCountDownFinish() {
                // When the countdown ends, the inputs locked by the send click are unlocked, so
                // the user can change the name or date before asking again.
                if (nameComplete != null) {
                    nameComplete.setEditViewsEnable(true);
                }
                if (personalDutyEdit != null) {
                    personalDutyEdit.setEnabled(true);
                }
            }
        });
        fengshengCountdownTimer.start();
    }

    private void startPhoneCountdown() {
        phoneCountdownTimer = new PeterTimeCountRefresh<>(60 * 1000, 1000, verifyCodeSentBtn);
        phoneCountdownTimer.setCountDownTimerListener(new PeterTimeCountRefresh.CountDownTimerListener() {
            @Override
            public void onCountDownFinish() {
                // Unlocks the phone number boxes that the send click locked.
                if (verificationCode != null) {
                    verificationCode.setEditViewsEnable(true);
                }
            }
        });
        phoneCountdownTimer.start();
    }


    /**
     * Reads the code from the input of the current mode and shows a loading state: the built-in
     * dialog, or the listener's own view when the UI bean asks for one. It then calls
     * validateMessage with the device id from the UI bean. Both reply paths hide the same kind of
     * loading state before handling the result.
     */
    private void validateCode() {
        String validateCode = fengshengMode ? fengshengVerifyCodeInput.getText().toString() : verifyCodeInput.getText().toString();
        // Kept final so both callbacks hide the same kind of loading state that was shown, even if
        // the bean changes later.
        final boolean isCustomLoadingView = casLoginSdkUIBean.isCustomBindDeviceLoadingView();
        if (!isCustomLoadingView) {
            loadingDialog = new LoadingDialog(this, false);
            loadingDialog.show();
            loadingDialog.setMsg(getString(R.string.bind_device_loading));
            if (uiListener != null) {
                uiListener.onDefaultBindDeviceLoadingDialogShow(loadingDialog);
            }
        } else {
            if (uiListener != null) {
                uiListener.onBindDeviceLoadingNeedShow(this);
            }
        }
        loginService.validateMessage(validateCode, casLoginSdkUIBean.getDeviceId(), new HttpReply<MessageValidateRsBean>() {
            @Override
            public void onFinished(MessageValidateRsBean messageValidateRsBean) {
                if (!isCustomLoadingView) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (uiListener != null) {
                        uiListener.onDefaultBindDeviceLoadingDialogDismiss(loadingDialog);
                    }
                } else {
                    if (uiListener != null) {
                        uiListener.onBindDeviceLoadingNeedHide(BindDeviceActivity.this);
                    }
                }

                // Unlike the other replies, the "NO_RESPONSE" bean is built before the listener
                // check. The result is the same: with no listener the method returns without a
                // callback.
                if (messageValidateRsBean == null) {
                    messageValidateRsBean = new MessageValidateRsBean("NO_RESPONSE");
                    if (uiListener == null) {
                        return;
                    }
                } else {
                    Log.e(TAG, "validateMessage onFinished: status: " + messageValidateRsBean.getStatus());
                    if (TextUtils.equals(messageValidateRsBean.getStatus(), ValidateDeviceIdResTypeEnum.SUCCESS.getName())) {
                        if (uiListener != null) {
                            uiListener.onBindDeviceSuccess(messageValidateRsBean);
                        }
                        // On success the login screen is opened with true; this screen does not
                        // call finish here.
                        CasLoginActivity.launchCasLoginSdkCasLoginActivity(BindDeviceActivity.this, true);
                        return;
                    } else {
                        if (uiListener == null) {
                            return;
                        }
                    }
                }
                // Non-success statuses and the substituted "NO_RESPONSE" bean both end up here,
                // and only when a listener exists.
                uiListener.onBindDeviceFinishedError(messageValidateRsBean);
            }

            @Override
            public void onError(Exception e) {
                if (!isCustomLoadingView) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (uiListener != null) {
                        uiListener.onDefaultBindDeviceLoadingDialogDismiss(loadingDialog);
                    }
                } else {
                    if (uiListener != null) {
                        uiListener.onBindDeviceLoadingNeedHide(BindDeviceActivity.this);
                    }
                }

                // A failed call reaches the listener as a bean whose status is the exception
                // message.
                if (uiListener != null) {
                    //服务器异常
                    MessageValidateRsBean messageValidateRsBean = new MessageValidateRsBean(e.getLocalizedMessage());
                    uiListener.onBindDeviceFinishedError(messageValidateRsBean);
                }
            }

        });
    }

    /**
     * Applies fengshengMode to the tabs, the visible part and the hint text, then redraws the
     * masked value for that mode. This runs on each real mode change and once after user info
     * arrives, so each redraw first removes the character views drawn before.
     */
    private void refreshMessageMode() {
        if (fengshengMode) {
            fengshengMessageBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.get_message_fengsheng_choose));
            fengshengMessageBtn.setTextColor(ContextCompat.getColor(this, R.color.close_dialog_background));
            phoneMessageBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.get_message_phone_normal));
            phoneMessageBtn.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
            phoneMessagePart.setVisibility(View.GONE);
            fengshengMessagePart.setVisibility(View.VISIBLE);
            phoneMessageHint.setText(fengshengMessageNote);
            initNameView();
        } else {
            fengshengMessageBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.get_message_fengsheng_normal));
            fengshengMessageBtn.setTextColor(ContextCompat.getColor(this, R.color.color_blue));
            phoneMessageBtn.setBackground(ContextCompat.getDrawable(this, R.drawable.get_message_phone_choose));
            phoneMessageBtn.setTextColor(ContextCompat.getColor(this, R.color.close_dialog_background));
            phoneMessagePart.setVisibility(View.VISIBLE);
            fengshengMessagePart.setVisibility(View.GONE);
            phoneMessageHint.setText(phoneMessageNote);
            initPhoneView();
        }
    }

}
