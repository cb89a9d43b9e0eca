/*
 * Runs the account sign-in screen. One layout plays several pages by showing and hiding groups of
 * views, and the current page is the Action.UI ordinal on top of pageActionStack. initData picks
 * the first page, or opens EglsCheckRulesActivity and finishes. initViews binds views only after
 * that check has passed, and changeUI redraws whatever page is on top. onClick validates input and
 * then either pushes a page or starts a sign-in, registration or code request through
 * EglsPlatformHelper; the outcome comes back in handleResultFromHelper, which toasts, redraws or
 * finishes. Closing pops one page at a time and leaves the activity on the last one.
 */
package com.norlavex.platform.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.R;
import com.norlavex.platform.adapter.PlayerListAdapter;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.platform.components.ActivityStack;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.db.AccountDatabase;
import com.norlavex.platform.usercenter.EglsAuthenticationActivity;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsDialog;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.components.EglsTracker;
import com.norlavex.support.line.LINEHelper;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

import java.util.ArrayList;
import java.util.Stack;

/**
 * A click that only changes the page falls through to changeUI(v). A click that starts a request
 * shows the progress indicator instead and waits for handleResultFromHelper, whose failure
 * branches hide it again. Most views are shared by several pages, so their visibility and labels
 * are always set through the setSignInUI4* group methods, never one view at a time.
 */
public class EglsSignInActivity extends EglsBaseActivity implements
        View.OnClickListener {
    // all root view
    private LinearLayout llSigninRoot;

    private ConstraintLayout clSignInFrame;
    private ImageButton ibSignInClose;

    /**
     * Main action button shared by every page. Each page sets its own label on tvSignInConfirm,
     * and onClick decides what a tap does by looking at the page on top of pageActionStack.
     */
    private ImageView ivSignInConfirm;
    private ImageView ivSignInGuest;
    private TextView tvSignInConfirm;

    /**
     * Three text links shared between pages, whose labels and targets change with the page. For
     * example, btnSignInRegister starts signInWithCrunchyroll or signInWithLine on the base page
     * but opens the registration page everywhere else.
     */
    private Button btnSignInChannel;
    private TextView tvSignInHyphen1;
    private Button btnSignInRegister;
    private TextView tvSignInHyphen2;
    private Button btnSignInForget;

    private Button btnSignInGoogle;
    private Button btnSignInFacebook;
    private TextView tvSignInTip;
    private ImageButton ibSignInGuest;
    private ImageButton ibSignInEgls;
    private ImageButton ibSignInGoogle;
    private ImageButton ibSignInFacebook;

    private ImageButton ibSignInCR; // for CR
    private ImageButton ibSignInLine; // for LINE

    /**
     * Shows eglsAgpPlayerList. Only the player-list page uses it.
     */
    private ListView lvSignInList;

    private Button btnSignInAdd;

    /**
     * First input row: icon, frame, area-code label and account field. FormatUtil checks decide
     * whether the account is read as a mobile number, a mail address or a plain account name. In
     * the GamePlus variant the field holds up to 8 digits.
     */
    private ImageView ivSignInInput1;
    private ImageView ivSigninInputFrame1;
    private TextView tvSignInAreaCode;
    private EditText etSignInInput1;

    /**
     * Second row: the verification code field and the button that requests a code. Only the
     * register-verify page shows it.
     */
    private ImageView ivSignInInput2;
    private EditText etSignInInput2;
    private EglsAutoScaleMinSizeTextView asmstvSignInGetVerifyCode;

    /**
     * Third row: the password field. setSignInUI4Egls and setSignInUI4RegisterInfo clear it each
     * time they run, even when hiding.
     */
    private ImageView ivSignInInput3;
    private EditText etSignInInput3;

    /**
     * Agreement line on the register-verify page. The check button toggles isAgreementChecked, and
     * the link opens EglsAgreementActivity.
     */
    private LinearLayout llSignInAgreement;
    private ImageButton ibSignInCheck; // check btn
    private TextView tvSignInAgreement2; // agreement link

    private ImageView ivSignInHead;
    private TextView tvSignInNickName;

    private ImageButton ibSignInWeChat;
    private ImageButton ibSignInQQ;

    private ImageView ivSignInLineLeft;
    private ImageView ivSignInLineRight;
    private TextView tvSignInOR;

    // for KR
    private Button btnSignInGuestKR;
    private ImageView ivSignInLineKR;
    private TextView tvSignInWarningKR;

    /**
     * Accounts that initData reads from AccountDatabase. It stays null when there is no saved
     * account, on KR publishment, or when the query returns no rows. A null list makes
     * ibSignInEgls open the manual sign-in page instead of the list page.
     */
    private ArrayList<AccountInfo> eglsAgpPlayerList = null;

    private ImageView ivSignInAdd;

    /**
     * Only assigned just before initData finishes the activity to show the rules screen.
     */
    private Intent checkRulesIntent = null; // 同意协议Intent;


    /**
     * Created in initData with the configured interval. The get-code tap does nothing while the
     * countdown runs. onDestroy cancels it so that no later tick touches the views.
     */
    private VerifyViewCDT mVerifyViewCDT = null; // 验证码倒计时对象

    /**
     * Holds Action.UI ordinals, and the top one is the page on screen. initData pushes the first
     * page, page changes push, and onPressCross pops; when the size is 1, the next close leaves
     * the activity. peek() returns an Integer that is unboxed for the == checks against int
     * ordinals, so those checks compare values.
     */
    private Stack<Integer> pageActionStack = new Stack<>(); // 页面状态保存

    /**
     * Set by an AUTHENTICATION_FAIL login result or by setPasswordChanged. While it is true,
     * setSignInUI4Egls prefills the current account and changeUI keeps the form visible. closeSelf
     * clears it.
     */
    private boolean isPasswordChanged = false; // 是否处于登录失败后的重登状态;

    /**
     * Starts checked and is toggled by the check button. setSignInUI4RegisterVerify sets it back
     * to true on every changeUI call, so any redraw ticks the box again. Registration refuses to
     * send while it is false.
     */
    private boolean isAgreementChecked = true; // 是否同意Egls的Agreement;

    /**
     * Starts true. Only initData clears it, once an account is saved or the required agreement
     * flags are set. While it is true, initViews binds nothing and changeUI does nothing, and
     * onCreate skips the guest fast login.
     */
    private boolean isNeedCheckRules = true;

    @Override
    protected void initViews() {
        if (!isNeedCheckRules) {
            setContentView(R.layout.egls_agp_signin_layout);

            llSigninRoot = (LinearLayout) findViewById(R.id.ll_signin_root);

            clSignInFrame = (ConstraintLayout) findViewById(R.id.cl_signin_frame);
            ibSignInClose = (ImageButton) findViewById(R.id.ib_signin_close);

            ibSignInClose.setOnClickListener(this);

            ivSignInConfirm = (ImageView) findViewById(R.id.iv_signin_confirm);
            ivSignInConfirm.setOnClickListener(this);
            ivSignInGuest = (ImageView) findViewById(R.id.iv_signin_guest);
            tvSignInConfirm = (TextView) findViewById(R.id.tv_signin_confirm);

            btnSignInChannel = (Button) findViewById(R.id.btn_signin_channel);
            btnSignInChannel.setOnClickListener(this);
            tvSignInHyphen1 = (TextView) findViewById(R.id.tv_signin_hyphen1);
            btnSignInRegister = (Button) findViewById(R.id.btn_signin_register);
            btnSignInRegister.setOnClickListener(this);
            tvSignInHyphen2 = (TextView) findViewById(R.id.tv_signin_hyphen2);
            btnSignInForget = (Button) findViewById(R.id.btn_signin_forget);
            btnSignInForget.setOnClickListener(this);

            btnSignInGoogle = (Button) findViewById(R.id.btn_signin_google);
            btnSignInGoogle.setOnClickListener(this);
            btnSignInFacebook = (Button) findViewById(R.id.btn_signin_facebook);
            btnSignInFacebook.setOnClickListener(this);
            tvSignInTip = (TextView) findViewById(R.id.tv_signin_tip);
            ibSignInGuest = (ImageButton) findViewById(R.id.ib_signin_guest);
            ibSignInGuest.setOnClickListener(this);
            ibSignInEgls = (ImageButton) findViewById(R.id.ib_signin_egls);
            ibSignInEgls.setOnClickListener(this);
            ibSignInGoogle = (ImageButton) findViewById(R.id.ib_signin_google);
            ibSignInGoogle.setOnClickListener(this);
            ibSignInFacebook = (ImageButton) findViewById(R.id.ib_signin_facebook);
            ibSignInFacebook.setOnClickListener(this);

            ibSignInCR = (ImageButton) findViewById(R.id.ib_signin_cr);
            ibSignInCR.setOnClickListener(this);

            ibSignInLine = (ImageButton) findViewById(R.id.ib_signin_line);
            ibSignInLine.setOnClickListener(this);

            lvSignInList = (ListView) findViewById(R.id.lv_signin_list);
            btnSignInAdd = (Button) findViewById(R.id.btn_signin_add);
            btnSignInAdd.setOnClickListener(this);
            ivSignInAdd = (ImageView) findViewById(R.id.iv_signin_add);

            ivSignInInput1 = (ImageView) findViewById(R.id.iv_signin_input1);
            ivSigninInputFrame1 = (ImageView) findViewById(R.id.iv_signin_input_frame1);
            tvSignInAreaCode = (TextView) findViewById(R.id.tv_signin_area_code);
            tvSignInAreaCode.setOnClickListener(this);
            etSignInInput1 = (EditText) findViewById(R.id.et_signin_input1);
            // With mobile sign-in enabled, this watcher reshapes the first row as the user types.
            // A phone number shows the area-code label and narrows the field to
            // egls_support_dp_150 so both fit. A mail address or anything else hides the label and
            // widens the field to egls_support_dp_180. The watcher also fires for text the code
            // sets itself, such as a formatted number or a cleared field.
            if (PlatformConfig.isEnableMobileSignIn) {
                etSignInInput1.setHint(getString(R.string.egls_agp_accountLogin_hint_1));
                etSignInInput1.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int before, int count) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        if (s != null) {
                            // ivSignInInput2 is assigned further down in initViews, so a change
                            // that arrives before then is ignored instead of dereferencing null.
                            if (ivSignInInput2 == null) {
                                return;
                            }

                            if (FormatUtil.isPhoneNumber(s.toString())) {
                                ivSignInInput1.setImageResource(R.drawable.kr_117_1);
                                ivSignInInput2
                                        .setImageResource(R.drawable.kr_112_1);
                                // On CN publishment only the icons change; the area-code label and
                                // the field width stay as they are.
                                if (EglsSupport.getInstance()
                                        .isCNPublishment()) {
                                    return;
                                }

                                if (PlatformConfig.isEnableMobileSignIn) {
                                    tvSignInAreaCode.setVisibility(View.VISIBLE);
                                    // ConstraintSet edits a copy: clone takes the frame's current
                                    // constraints, the width is changed, and applyTo writes them
                                    // back onto clSignInFrame.
                                    ConstraintSet constraintSet = new ConstraintSet();
                                    constraintSet.clone(clSignInFrame);
                                    constraintSet
                                            .constrainWidth(
                                                    etSignInInput1.getId(),
                                                    getResources()
                                                            .getDimensionPixelSize(
                                                                    R.dimen.egls_support_dp_150));
                                    constraintSet
                                            .applyTo(clSignInFrame);
                                }
                            } else if (FormatUtil.isEmail(s.toString())) {
                                ivSignInInput1.setImageResource(R.drawable.kr_114_1);
                                ivSignInInput2
                                        .setImageResource(R.drawable.kr_118_1);

                                if (EglsSupport.getInstance()
                                        .isCNPublishment()) {
                                    return;
                                }

                                if (PlatformConfig.isEnableMobileSignIn) {
                                    tvSignInAreaCode.setVisibility(View.GONE);
                                    ConstraintSet constraintSet = new ConstraintSet();
                                    constraintSet.clone(clSignInFrame);
                                    constraintSet
                                            .constrainWidth(
                                                    etSignInInput1.getId(),
                                                    getResources()
                                                            .getDimensionPixelSize(
                                                                    R.dimen.egls_support_dp_180));
                                    constraintSet
                                            .applyTo(clSignInFrame);
                                }
                            } else {
                                // Neither a phone number nor a mail address: only the first icon
                                // changes, so the second keeps whatever icon the last match set.
                                ivSignInInput1.setImageResource(R.drawable.kr_115_1);
                                if (EglsSupport.getInstance()
                                        .isCNPublishment()) {
                                    return;
                                }

                                if (PlatformConfig.isEnableMobileSignIn) {
                                    tvSignInAreaCode.setVisibility(View.GONE);
                                    ConstraintSet constraintSet = new ConstraintSet();
                                    constraintSet.clone(clSignInFrame);
                                    constraintSet
                                            .constrainWidth(
                                                    etSignInInput1.getId(),
                                                    getResources()
                                                            .getDimensionPixelSize(
                                                                    R.dimen.egls_support_dp_180));
                                    constraintSet
                                            .applyTo(clSignInFrame);
                                }
                            }
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            } else {
                // Without mobile sign-in no watcher is added, so the row never switches icons or
                // shows the area code while typing.
                etSignInInput1.setHint(getString(R.string.egls_agp_accountLogin_hint_3));
            }

            // setFilters replaces any filters the field already had and limits it to 8 digits
            // through GamePlusInputFilter.
            if (PlatformConfig.isEnableGamePlusSignIn) {
                etSignInInput1.setFilters(new InputFilter[]{new GamePlusInputFilter()});
            }

            ivSignInInput2 = (ImageView) findViewById(R.id.iv_signin_input2);
            etSignInInput2 = (EditText) findViewById(R.id.et_signin_input2);
            // Code request button. The VerifyViewCDT countdown changes its label and clickability.
            asmstvSignInGetVerifyCode = (EglsAutoScaleMinSizeTextView) findViewById(R.id.asmstv_signin_getverifycode);
            asmstvSignInGetVerifyCode.setOnClickListener(this);

            ivSignInInput3 = (ImageView) findViewById(R.id.iv_signin_input3);
            etSignInInput3 = (EditText) findViewById(R.id.et_signin_input3);

            llSignInAgreement = (LinearLayout) findViewById(R.id.ll_signin_agreement);
            ibSignInCheck = (ImageButton) findViewById(R.id.ib_signin_check);
            ibSignInCheck.setOnClickListener(this);
            tvSignInAgreement2 = (TextView) findViewById(R.id.tv_signin_agreement2);
            tvSignInAgreement2.setOnClickListener(this);

            ivSignInHead = (ImageView) findViewById(R.id.iv_signin_head);
            tvSignInNickName = (TextView) findViewById(R.id.tv_signin_nickname);

            ibSignInWeChat = (ImageButton) findViewById(R.id.ib_signin_wechat);
            ibSignInWeChat.setOnClickListener(this);
            ibSignInQQ = (ImageButton) findViewById(R.id.ib_signin_qq);
            ibSignInQQ.setOnClickListener(this);

            ivSignInLineLeft = (ImageView) findViewById(R.id.iv_signin_line_left);
            ivSignInLineRight = (ImageView) findViewById(R.id.iv_signin_line_right);
            tvSignInOR = (TextView) findViewById(R.id.tv_signin_or);

            btnSignInGuestKR = (Button) findViewById(R.id.btn_signin_guest_kr);
            btnSignInGuestKR.setOnClickListener(this);
            ivSignInLineKR = (ImageView) findViewById(R.id.iv_signin_line_kr);
            tvSignInWarningKR = (TextView) findViewById(R.id.tv_signin_warning_kr);
        }
    }

    @Override
    protected void initData() {
        // The interval is multiplied into milliseconds and ticks every second. For example, an
        // interval of 60 gives a 60,000 ms countdown that updates the label once per second.
        mVerifyViewCDT = new VerifyViewCDT(EglsPlatform.verifyIntervalTime * 1000, 1000); // 验证码倒计时初始化

        if (EglsPlatformHelper.getInstance().getSavedAccount() != null) {
            isNeedCheckRules = false;
            if (EglsSupport.getInstance().isKRPublishment()) {
                pageActionStack.push(Action.UI.SIGN_IN_BASE.ordinal());
                return;
            }
            pageActionStack.push(Action.UI.SIGN_IN_PLAYER_INFO.ordinal());

            // get history player list
            Cursor queryResult = new AccountDatabase(this).queryAccounts();

            if (queryResult != null) {
                if (queryResult.moveToFirst() == true) {
                    eglsAgpPlayerList = new ArrayList<>();
                    do {

                        AccountInfo mPlayerInfo = new AccountInfo();
                        mPlayerInfo.setAccountType(queryResult.getString(queryResult
                                .getColumnIndex("account_type")));
                        mPlayerInfo
                                .setLoginType(queryResult.getString(queryResult
                                        .getColumnIndex("login_type")));
                        mPlayerInfo.setUserAccount(
                                queryResult.getString(queryResult
                                        .getColumnIndex("user_account")), false);

                        mPlayerInfo.setEglsAccount(queryResult
                                .getString(queryResult
                                        .getColumnIndex("egls_account")));

                        mPlayerInfo.setUserPassword(
                                queryResult.getString(queryResult.getColumnIndex("user_password")), false);

                        mPlayerInfo.setEglsUid(queryResult
                                .getString(queryResult
                                        .getColumnIndex("egls_uid")));
                        mPlayerInfo.setChannelUid(queryResult
                                .getString(queryResult
                                        .getColumnIndex("channel_uid")));
                        mPlayerInfo.setEglsToken(queryResult
                                .getString(queryResult
                                        .getColumnIndex("egls_token")));
                        mPlayerInfo.setChannelToken(queryResult
                                .getString(queryResult
                                        .getColumnIndex("channel_token")));
                        mPlayerInfo.setNickname(queryResult
                                .getString(queryResult
                                        .getColumnIndex("extra_3")));
                        mPlayerInfo.setChannelSession(queryResult
                                .getString(queryResult
                                        .getColumnIndex("extra_4")));
                        eglsAgpPlayerList.add(mPlayerInfo);
                    } while (queryResult.moveToNext());
                }
            }

            // Closed after the loop. The AccountInfo objects keep the strings that were read, not
            // the cursor.
            if (queryResult != null) {
                queryResult.close();
            }
            return;
        } else {
            Intent intent;
            if (EglsSupport.getInstance().isKRPublishment()) {
                // KR publishment needs both isCheckedAgreement and isCheckedPolicy; other
                // publishments need only isCheckedAgreement.
                if (EglsPlatform.isCheckedAgreement == false
                        || EglsPlatform.isCheckedPolicy == false) {
                    isNeedCheckRules = true;
                    intent = new Intent(this, EglsCheckRulesActivity.class);
                    checkRulesIntent = intent;
                    startActivity(intent);
                    finish();
                    return;
                }
            } else {
                if (EglsPlatform.isCheckedAgreement == false) {
                    isNeedCheckRules = true;
                    intent = new Intent(this, EglsCheckRulesActivity.class);
                    checkRulesIntent = intent;
                    startActivity(intent);
                    finish();
                    return;
                }
            }

            // Reached only when the required flags are already set, so the base page is pushed
            // next.
            isNeedCheckRules = false;
        }
        pageActionStack.push(Action.UI.SIGN_IN_BASE.ordinal());
    }

    @Override
    public void onClick(View v) {
        if (v.equals(ibSignInClose)) {
            onPressCross(false);
            return;
        }

        // With stored accounts the list page opens; otherwise the manual sign-in page opens.
        if (v.equals(ibSignInEgls)) {
            if (eglsAgpPlayerList != null) {
                pageActionStack.push(Action.UI.SIGN_IN_PLAYER_LIST.ordinal());
            } else {
                pageActionStack.push(Action.UI.SIGN_IN_EGLS.ordinal());
            }
        } else if (v.equals(btnSignInChannel)
                || v.equals(btnSignInRegister)) {
            // The channel link opens manual sign-in from the base page and provider choice from
            // the player-info page. On any other page nothing is pushed, and changeUI just redraws
            // the current page.
            if (v.equals(btnSignInChannel)) {
                if (pageActionStack.peek() == Action.UI.SIGN_IN_BASE.ordinal()) {
                    pageActionStack.push(Action.UI.SIGN_IN_EGLS.ordinal());
                } else if (pageActionStack.peek() == Action.UI.SIGN_IN_PLAYER_INFO
                        .ordinal()) {
                    pageActionStack.push(Action.UI.SIGN_IN_CHANNEL_SELECT
                            .ordinal());
                }
            } else {
                // On the base page, setSignInUI4Base labels this link for signInWithCrunchyroll or
                // signInWithLine with the same precedence as here. A tap there starts that sign-in
                // and returns without changing the page. From any other page it opens
                // registration.
                if (pageActionStack.peek() == Action.UI.SIGN_IN_BASE.ordinal()) {
                    if (EglsPlatform.isEnableCRSignIn) {
                        showProgress();
                        EglsPlatformHelper.getInstance().setNeedLogoutByType("6");
                        EglsPlatformHelper.getInstance().signInWithCrunchyroll(this, true);
                        return;
                    } else if (EglsPlatform.isEnableLineSignIn) {
                        showProgress();
                        EglsPlatformHelper.getInstance().setNeedLogoutByType("8");
                        EglsPlatformHelper.getInstance().signInWithLine(this, true);
                    }
                    return;
                } else {
                    pageActionStack.push(Action.UI.SIGN_IN_REGISTER_VERIFY
                            .ordinal());
                }
            }
        } else if (v.equals(btnSignInForget)) {
            // Retrieval runs in its own activity, and this screen stays on the stack underneath.
            Intent intent = new Intent(this, EglsRetrieveActivity.class);
            startActivity(intent);
            return;
        } else if (v.equals(this.ibSignInCheck)) {
            // kr_40 shows the checked state and kr_39 the unchecked one.
            // setSignInUI4RegisterVerify uses the same pair when it resets the box.
            if (isAgreementChecked) {
                isAgreementChecked = false;
                this.ibSignInCheck.setImageResource(R.drawable.kr_39);
            } else {
                isAgreementChecked = true;
                this.ibSignInCheck.setImageResource(R.drawable.kr_40);
            }
            return;
        } else if (v.equals(tvSignInAgreement2)) {
            Intent intent = new Intent(this, EglsAgreementActivity.class);
            intent.putExtra("isHideRootBG", true);
            startActivity(intent);
            return;
        } else if (v.equals(asmstvSignInGetVerifyCode)) {
            // Taps during the countdown are ignored. With mobile sign-in the input must be a phone
            // number or a mail address; without it, only a mail address is accepted. An empty
            // field gets its own message.
            if (!mVerifyViewCDT.isStarted()) {
                String schemeString = "";

                String username = etSignInInput1.getText().toString();


                boolean isPhoneMobile = false;
                boolean isMail = false;

                if (!TextUtils.isEmpty(username)) {
                    isPhoneMobile = FormatUtil.isPhoneNumber(username);
                    isMail = FormatUtil.isEmail(username);
                    if (PlatformConfig.isEnableMobileSignIn) {
                        if (!isPhoneMobile && !isMail) {
                            schemeString = getString(R.string.egls_agp_sys_tip_74);
                            LogUtil.toast(this, schemeString);
                            return;
                        }
                    } else {
                        if (!isMail) {
                            schemeString = getString(R.string.egls_agp_sys_tip_22);
                            LogUtil.toast(this, schemeString);
                            return;
                        }
                    }
                } else {
                    if (PlatformConfig.isEnableMobileSignIn) {
                        schemeString = getString(R.string.egls_agp_sys_tip_73);
                    } else {
                        schemeString = getString(R.string.egls_agp_sys_tip_18);
                    }
                    LogUtil.toast(this, schemeString);
                    return;
                }

                // The countdown starts before the request is sent. If sending fails,
                // handleResultFromHelper stops it and restores the button.
                mVerifyViewCDT.start();

                // A phone number is normalised with formatMobileNumber, written back into the
                // field, and sent with the helper's area code in front. A mail address is sent
                // exactly as typed.
                if (isPhoneMobile) {
                    String formatPhoneNumber = EglsPlatformHelper.getInstance().formatMobileNumber(username);
                    etSignInInput1.setText(formatPhoneNumber);
                    EglsPlatformHelper.getInstance().requestMobileRegisterVerify(EglsPlatformHelper.getInstance().getAreaCode() + formatPhoneNumber,
                            null);
                } else if (isMail) {
                    EglsPlatformHelper.getInstance().requestMailRegisterVerify(username, null);
                }
                return;
            }else {
                return;
            }

        } else if (v.equals(btnSignInAdd)) {
            pageActionStack.push(Action.UI.SIGN_IN_EGLS.ordinal());
        } else if (v.equals(ivSignInConfirm)) {
            // What confirm does depends on the page on top: base page, player-info page, manual
            // sign-in or registration. Every path returns without a redraw.
            if (pageActionStack.peek() == Action.UI.SIGN_IN_BASE.ordinal()) {// 未处于账号编辑与选择状态
                this.showProgress();
                // GamePlus sends "010", the text setSignInUI4Base puts in the area-code label,
                // followed by the typed digits. Without GamePlus, confirm on the base page signs
                // in as a guest.
                if (PlatformConfig.isEnableGamePlusSignIn) {
                    EglsPlatformHelper.getInstance().signInWithGamePlus(this, etSignInInput1.getText() != null ? "010" + etSignInInput1.getText().toString() : "", true);
                } else {
                    EglsPlatformHelper.getInstance().signInAsGuest(this, true);
                }
            } else if (pageActionStack.peek() == Action.UI.SIGN_IN_PLAYER_INFO
                    .ordinal()) {
                this.showProgress();
                EglsPlatformHelper.getInstance().signInWithLastAccount(this, true);
            } else if (pageActionStack.peek() == Action.UI.SIGN_IN_EGLS
                    .ordinal()) { // 处于手动登录状态
                // Spaces inside the account are removed before use: "ab cd" splits into two parts,
                // becomes "abcd" and is written back into the field. A phone number is then
                // formatted and prefixed with the area code; anything else is sent as typed.
                String message = "";
                String userName = etSignInInput1.getText().toString();
                String password = etSignInInput3.getText().toString();

                if (FormatUtil.isEmpty(userName)) {
                    message = getString(R.string.egls_agp_sys_tip_1);
                    LogUtil.toast(this, message);
                    return;
                } else {
                    String[] userNames = FormatUtil
                            .spliteWithSpace(userName);
                    if (userNames.length > 1) {
                        userName = "";
                        for (int i = 0; i < userNames.length; i++) {
                            userName += userNames[i];
                        }
                        userName = userName.trim();
                        etSignInInput1.setText(userName);
                    }

                    // The password is only checked after the account. An empty password stops here
                    // with its own message, and progress is never shown.
                    if (password == null || password.equals("")) {
                        message = getString(R.string.egls_agp_sys_tip_2);
                        LogUtil.toast(this, message);
                        return;
                    } else {
                        this.showProgress();

                        if (FormatUtil.isPhoneNumber(userName)) {
                            String formatPhoneNumber = EglsPlatformHelper.getInstance().formatMobileNumber(userName);
                            etSignInInput1.setText(formatPhoneNumber);
                            EglsPlatformHelper.getInstance().signInWithEgls(this, EglsPlatformHelper.getInstance().getAreaCode() + formatPhoneNumber, password, true);
                        } else {
                            EglsPlatformHelper.getInstance().signInWithEgls(this, userName, password, true);
                        }
                    }
                }
            } else if (pageActionStack.peek() == Action.UI.SIGN_IN_REGISTER_VERIFY
                    .ordinal()) {
                // Checks run in this order: account format, code, password, agreement. The first
                // failure toasts and stops. The account format rules are the same ones the
                // get-code button applies.
                String message = "";
                String userName = etSignInInput1.getText().toString();
                String verifyCode = etSignInInput2.getText().toString();
                String password = etSignInInput3.getText().toString();

                if (!TextUtils.isEmpty(userName)) {

                    boolean isPhoneMobile = false;
                    boolean isMail = false;

                    isPhoneMobile = FormatUtil.isPhoneNumber(userName);
                    isMail = FormatUtil.isEmail(userName);
                    if (PlatformConfig.isEnableMobileSignIn) {
                        if (!isPhoneMobile && !isMail) {
                            message = getString(R.string.egls_agp_sys_tip_74);
                            LogUtil.toast(this, message);
                            return;
                        }
                    } else {
                        if (!isMail) {
                            message = getString(R.string.egls_agp_sys_tip_22);
                            LogUtil.toast(this, message);
                            return;
                        }
                    }

                    if (TextUtils.isEmpty(verifyCode)) {
                        message = getString(R.string.egls_agp_sys_tip_11);
                        LogUtil.toast(this, message);
                        return;
                    } else {
                        if (TextUtils.isEmpty(password)) {
                            message = getString(R.string.egls_agp_sys_tip_2);
                            LogUtil.toast(this, message);
                            return;
                        } else {
                            // An unticked agreement blocks registration. Because the box is ticked
                            // again on every redraw, the user has to untick it on this same page
                            // for this to happen.
                            if (isAgreementChecked) {
                                this.showProgress();
                                if (isPhoneMobile) {
                                    String formatPhoneNumber = EglsPlatformHelper.getInstance().formatMobileNumber(userName);
                                    etSignInInput1.setText(formatPhoneNumber);
                                    EglsPlatformHelper.getInstance().registerMobile(EglsPlatformHelper.getInstance().getAreaCode() + formatPhoneNumber, verifyCode, password);
                                } else {
                                    // Any account that is neither a phone number nor a mail
                                    // address was rejected above, so here the mail case is the
                                    // only one left.
                                    if (isMail) {
                                        EglsPlatformHelper.getInstance()
                                                .registerMail(userName,
                                                        verifyCode, password);
                                    }
                                }
                            } else {
                                message = getString(R.string.egls_agp_sys_tip_27);
                                LogUtil.toast(this, message);
                                return;
                            }
                        }
                    }
                } else {
                    if (EglsSupport.getInstance().isCNPublishment()) {
                        message = getString(R.string.egls_agp_sys_tip_73);
                    } else {
                        message = getString(R.string.egls_agp_sys_tip_18);
                    }
                    LogUtil.toast(this, message);
                    return;
                }
            }
            // No confirm path redraws the page. Any page change after confirm comes from a later
            // result in handleResultFromHelper.
            return;
        } else if (v.equals(ibSignInGuest) ||
                v.equals(btnSignInGuestKR)) {
            showProgress();
            EglsPlatformHelper.getInstance().signInAsGuest(this, true);
            return;
        } else if (v.equals(ibSignInWeChat)) {
            // Each provider button shows progress, records its own type string with
            // setNeedLogoutByType and starts that provider's sign-in. The result arrives in
            // handleResultFromHelper under the matching request type.
            showProgress();
            EglsPlatformHelper.getInstance().setNeedLogoutByType("4");
            EglsPlatformHelper.getInstance().signInWithWeChat(this, true);
            return;
        } else if (v.equals(ibSignInQQ)) {
            showProgress();
            EglsPlatformHelper.getInstance().setNeedLogoutByType("5");
            EglsPlatformHelper.getInstance().signInWithQQ(this, true);
            return;
        } else if (v.equals(btnSignInGoogle) ||
                v.equals(ibSignInGoogle)) {
            showProgress();
            EglsPlatformHelper.getInstance().setNeedLogoutByType("2");
            EglsPlatformHelper.getInstance().signInWithGoogle(this, true);
            return;
        } else if (v.equals(btnSignInFacebook) ||
                v.equals(ibSignInFacebook)) {
            showProgress();
            EglsPlatformHelper.getInstance().setNeedLogoutByType("3");
            EglsPlatformHelper.getInstance().signInWithFacebook(this, true);
            return;
        } else if (v.equals(ibSignInCR)) {
            showProgress();
            EglsPlatformHelper.getInstance().setNeedLogoutByType("6");
            EglsPlatformHelper.getInstance().signInWithCrunchyroll(this, true);
            return;
        } else if (v.equals(ibSignInLine)) {
            showProgress();
            EglsPlatformHelper.getInstance().setNeedLogoutByType("8");
            EglsPlatformHelper.getInstance().signInWithLine(this, true);
            return;
        } else if (v.equals(tvSignInAreaCode)) {
            if (EglsPlatform.isEnableMobileSignIn) {
                showPopSelectorDialog(new EglsBaseActivity.OnPopSelectorListener() {
                    @Override
                    public void onCancel(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onItemClicked(Dialog dialog, int which) {
                        if (Settings.areaCodeInfos != null) {
                            LogUtil.debug(Settings.areaCodeInfos[which].getName());
                            LogUtil.debug(Settings.areaCodeInfos[which].getCode());

                            EglsPlatformHelper.getInstance().setAreaCodeIndex(
                                    which);
                            tvSignInAreaCode.setText(EglsPlatformHelper
                                    .getInstance().getAreaCodeForUi());
                        }
                        dialog.dismiss();
                    }
                });
            }
            return;
        } else {
            return;
        }

        // Reached only by the branches that change the page. Redraws whatever page is now on top.
        changeUI(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (EglsPlatform.isEnableLineSignIn) {
            LINEHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (EglsPlatformHelper.getInstance().getSavedAccount() != null) {
            if (EglsPlatform.isFastLogin()
                    && !EglsPlatformHelper.getInstance().isInitialized()) {
                showProgress();
                EglsPlatformHelper.getInstance().signInWithLastAccount(this,
                        true);
            } else if (EglsPlatform.isAutoLogin()
                    && !EglsPlatformHelper.getInstance().isInitialized()) {
                showProgress();
                EglsPlatformHelper.getInstance().signInWithLastAccount(this,
                        true);
            }
        } else {
            if (!isNeedCheckRules) {
                EglsTracker.trackEventCustom("event_one_call_login", null);

                if (EglsPlatform.isFastLogin()
                        && !EglsPlatformHelper.getInstance().isInitialized()) {
                    showProgress();
                    EglsPlatformHelper.getInstance().signInAsGuest(this, true);
                }
            }
        }
    }

    @Override
    protected void changeUI(View v) {
        if (!isNeedCheckRules) {
            // The form stays hidden while fast login, or auto login with a saved account, is in
            // progress. It becomes visible once the helper is initialized or a re-login is
            // pending.
            if (EglsPlatformHelper.getInstance().isInitialized() == false
                    && isPasswordChanged == false) {
                if (EglsPlatform.isFastLogin()
                        || (EglsPlatform.isAutoLogin() && EglsPlatformHelper
                        .getInstance().getSavedAccount() != null)) {
                    llSigninRoot.setVisibility(View.GONE);
                }
            } else {
                llSigninRoot.setVisibility(View.VISIBLE);
            }

            // The size check keeps peek from throwing on an empty stack. A top value that matches
            // no Action.UI page leaves every group as it was.
            if (pageActionStack.size() > 0) {
                if (pageActionStack.peek() == Action.UI.SIGN_IN_BASE.ordinal()) { // 登录主界面
                    setSignInUI4Egls(View.GONE);
                    setSignInUI4RegisterVerify(View.GONE);
                    setSignInUI4RegisterInfo(View.GONE);
                    setSignInUI4PlayerInfo(View.GONE);
                    setSignInUI4ChannelSelect(View.GONE);
                    setSignInUI4PlayerList(View.GONE);
                    setSignInUI4Base(View.VISIBLE);
                } else if (pageActionStack.peek() == Action.UI.SIGN_IN_EGLS
                        .ordinal()) { // 注册登录账号界面
                    setSignInUI4Base(View.GONE);
                    setSignInUI4RegisterVerify(View.GONE);
                    setSignInUI4RegisterInfo(View.GONE);
                    setSignInUI4PlayerInfo(View.GONE);
                    setSignInUI4ChannelSelect(View.GONE);
                    setSignInUI4PlayerList(View.GONE);
                    setSignInUI4Egls(View.VISIBLE);
                } else if (pageActionStack.peek() == Action.UI.SIGN_IN_REGISTER_VERIFY
                        .ordinal()) { // 注册验证界面
                    setSignInUI4Base(View.GONE);
                    setSignInUI4Egls(View.GONE);
                    setSignInUI4RegisterInfo(View.GONE);
                    setSignInUI4PlayerInfo(View.GONE);
                    setSignInUI4ChannelSelect(View.GONE);
                    setSignInUI4PlayerList(View.GONE);
                    setSignInUI4RegisterVerify(View.VISIBLE);
                } else if (pageActionStack.peek() == Action.UI.SIGN_IN_REGISTER_INFO
                        .ordinal()) { // 注册填写个人信息界面
                    setSignInUI4Base(View.GONE);
                    setSignInUI4Egls(View.GONE);
                    setSignInUI4RegisterVerify(View.GONE);
                    setSignInUI4PlayerInfo(View.GONE);
                    setSignInUI4ChannelSelect(View.GONE);
                    setSignInUI4PlayerList(View.GONE);
                    setSignInUI4RegisterInfo(View.VISIBLE);
                } else if (pageActionStack.peek() == Action.UI.SIGN_IN_PLAYER_INFO
                        .ordinal()) { // 已有账号登录界面
                    setSignInUI4Egls(View.GONE);
                    setSignInUI4RegisterVerify(View.GONE);
                    setSignInUI4RegisterInfo(View.GONE);
                    setSignInUI4Base(View.GONE);
                    setSignInUI4ChannelSelect(View.GONE);
                    setSignInUI4PlayerList(View.GONE);
                    setSignInUI4PlayerInfo(View.VISIBLE);
                } else if (pageActionStack.peek() == Action.UI.SIGN_IN_CHANNEL_SELECT
                        .ordinal()) {
                    setSignInUI4Egls(View.GONE);
                    setSignInUI4RegisterVerify(View.GONE);
                    setSignInUI4RegisterInfo(View.GONE);
                    setSignInUI4Base(View.GONE);
                    setSignInUI4PlayerInfo(View.GONE);
                    setSignInUI4PlayerList(View.GONE);
                    setSignInUI4ChannelSelect(View.VISIBLE);
                } else if (pageActionStack.peek() == Action.UI.SIGN_IN_PLAYER_LIST
                        .ordinal()) {
                    setSignInUI4Egls(View.GONE);
                    setSignInUI4RegisterVerify(View.GONE);
                    setSignInUI4RegisterInfo(View.GONE);
                    setSignInUI4Base(View.GONE);
                    setSignInUI4PlayerInfo(View.GONE);
                    setSignInUI4ChannelSelect(View.GONE);
                    setSignInUI4PlayerList(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void handleResultFromHelper(int state, int requestType,
                                          int response, String message) {
        LogUtil.debug("EglsSignInActivity -> handleResultFromHelper():state = "
                + state);
        LogUtil.debug("EglsSignInActivity -> handleResultFromHelper():requestAction = "
                + requestType);
        LogUtil.debug("EglsSignInActivity -> handleResultFromHelper():responseAction = "
                + response);
        LogUtil.debug("EglsSignInActivity -> handleResultFromHelper():message = "
                + message);

        if (requestType == Action.Request.QUERY_ACCOUNT.ordinal()) {
            if (response == Action.Response.SUCCESS.ordinal()) {
                // On CN publishment with isGovernment and no stored identity number,
                // EglsAuthenticationActivity is also started before this activity finishes.
                if (FormatUtil.isEmpty(EglsNative.getUserIdentityNumber()) && EglsSupport.getInstance().isCNPublishment() && EglsPlatform.isGovernment()) {
                    Intent intent = new Intent(this, EglsAuthenticationActivity.class);
                    intent.putExtra("isHideRootBG", false);
                    this.startActivity(intent);
                }
                this.hideProgress();
                // The banner names the account: the nickname if one is set, otherwise the decoded
                // user account, appended to tip 72.
                String name = "";
                if (!FormatUtil.isEmpty(EglsPlatformHelper.getInstance()
                        .getSavedAccount().getNickname())) {
                    name = EglsPlatformHelper.getInstance().getSavedAccount()
                            .getNickname();
                } else {
                    name = AppUtil.deCode(EglsPlatformHelper.getInstance()
                            .getSavedAccount().getUserAccount());
                }
                String placardString = this
                        .getString(R.string.egls_agp_sys_tip_72) + name;
                EglsPlatformHelper.getInstance().setBanner(true, placardString);

                // The steps run in this order: banner set, helper flag reset, this activity
                // removed from ActivityStack, then toast and finish through closeSelf, which also
                // clears isPasswordChanged.
                EglsPlatformHelper.getInstance().setInitialized(false);
                ActivityStack.getInstance().removeActivity(this);

                LogUtil.toast(this, message);
                closeSelf();
            } else {
                // In fast or auto login the user never chose this sign-in, so a failure closes the
                // screen. Otherwise the screen stays on its current page.
                if (EglsPlatform.isAutoLogin()
                        || EglsPlatform.isFastLogin()) {
                    this.hideProgress();

                    LogUtil.toast(this, message);
                    closeSelf();
                } else {
                    this.hideProgress();
                    LogUtil.toast(this, message);
                }
            }
        } else if (requestType == Action.Request.LOGIN_QUICK.ordinal()) {
            // Success needs nothing here. A failure outside fast or auto mode redraws the page so
            // the hidden form appears.
            if (response == Action.Response.SUCCESS.ordinal()) {
            } else {
                if (EglsPlatform.isFastLogin()
                        || EglsPlatform.isAutoLogin()) {
                    this.hideProgress();

                    LogUtil.toast(this, message);
                    closeSelf();
                } else {
                    this.hideProgress();
                    LogUtil.toast(this, message);
                    changeUI(null);
                }
            }
        } else if (requestType == Action.Request.SEND_MOBILE_REGISTER_AUTH_CODE
                .ordinal()) {
            if (response == Action.Response.SUCCESS.ordinal()) {

            } else {
                // onFinish is called directly to re-enable the code button and clear isStarted.
                // cancel then stops further ticks, which would otherwise disable the button again.
                mVerifyViewCDT.onFinish();
                mVerifyViewCDT.cancel();
            }
            LogUtil.toast(this, message);

        } else if (requestType == Action.Request.SEND_MAIL_REGISTER_AUTH_CODE
                .ordinal()) {
            if (response == Action.Response.SUCCESS.ordinal()) {

            } else {
                mVerifyViewCDT.onFinish();
                mVerifyViewCDT.cancel();
            }
            LogUtil.toast(this, message);
        } else if (requestType == Action.Request.REGISTER_MOBILE.ordinal()) {
            if (response == Action.Response.SUCCESS.ordinal()) {

            } else if (response == Action.Response.AUTH_CODE_WRONG.ordinal()) {
                // A wrong code clears and focuses only the code field; the account and password
                // stay for another try.
                this.hideProgress();
                etSignInInput2.setFocusable(true);
                etSignInInput2.requestFocus();
                etSignInInput2.setText("");
                etSignInInput2.setSelection(0);
                LogUtil.toast(this, message);
            } else {
                this.hideProgress();
                LogUtil.toast(this, message);
            }
        } else if (requestType == Action.Request.REGISTER_MAIL.ordinal()) {
            if (response == Action.Response.SUCCESS.ordinal()) {

            } else if (response == Action.Response.AUTH_CODE_WRONG.ordinal()) {
                this.hideProgress();
                etSignInInput2.setFocusable(true);
                etSignInInput2.requestFocus();
                etSignInInput2.setText("");
                etSignInInput2.setSelection(0);
                LogUtil.toast(this, message);
            } else {
                this.hideProgress();
                LogUtil.toast(this, message);
            }
        } else if (requestType == Action.Request.LOGIN.ordinal()) {
            if (response == Action.Response.SUCCESS.ordinal()) {

            } else if (response == Action.Response.AUTHENTICATION_FAIL
                    .ordinal()) {
                // When the password is rejected, the user is moved to manual sign-in unless
                // already there. isPasswordChanged makes that page prefill the current account and
                // keeps the form visible even in fast or auto login.
                if (pageActionStack.peek() == Action.UI.SIGN_IN_EGLS.ordinal()) {
                    LogUtil.toast(this, message);
                } else {
                    LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_9));
                    pageActionStack.push(Action.UI.SIGN_IN_EGLS
                            .ordinal());
                }
                isPasswordChanged = true;

                this.hideProgress();
                changeUI(null);
            } else if (response == Action.Response.LOGIN_FAIL.ordinal()) {
                // LOGIN_FAIL keeps the screen open in every mode and redraws it, unlike the
                // remaining failure responses below.
                this.hideProgress();
                LogUtil.toast(this, message);
                changeUI(null);
            } else {
                // Any other response: close in fast or auto login, otherwise just report it and
                // stay on the page.
                if (EglsPlatform.isAutoLogin()
                        || EglsPlatform.isFastLogin()) {
                    this.hideProgress();

                    LogUtil.toast(this, message);
                    closeSelf();
                } else {
                    this.hideProgress();
                    LogUtil.toast(this, message);
                }
            }
        } else if (requestType == Action.Request.LOGIN_THIRD_WE_CHAT
                .ordinal()) {
            // The third-party requests below share one pattern: LOGIN_FAIL redraws the page, and
            // other non-success responses close the screen in fast or auto login or just toast
            // otherwise.
            if (response == Action.Response.SUCCESS.ordinal()) {

            } else if (response == Action.Response.LOGIN_FAIL.ordinal()) {
                this.hideProgress();
                LogUtil.toast(this, message);
                changeUI(null);
            } else {
                if (EglsPlatform.isAutoLogin()
                        || EglsPlatform.isFastLogin()) {
                    this.hideProgress();

                    LogUtil.toast(this, message);
                    closeSelf();
                } else {
                    this.hideProgress();
                    LogUtil.toast(this, message);
                }
            }
        } else if (requestType == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
            if (response == Action.Response.SUCCESS.ordinal()) {

            } else if (response == Action.Response.LOGIN_FAIL.ordinal()) {
                this.hideProgress();
                LogUtil.toast(this, message);
                changeUI(null);
            } else {
                if (EglsPlatform.isAutoLogin()
                        || EglsPlatform.isFastLogin()) {
                    this.hideProgress();

                    LogUtil.toast(this, message);
                    closeSelf();
                } else {
                    this.hideProgress();
                    LogUtil.toast(this, message);
                }
            }
        } else if (requestType == Action.Request.LOGIN_THIRD_GOOGLE
                .ordinal()) {
            if (response == Action.Response.SUCCESS.ordinal()) {

            } else if (response == Action.Response.LOGIN_FAIL.ordinal()) {
                this.hideProgress();
                LogUtil.toast(this, message);
                changeUI(null);
            } else {
                if (EglsPlatform.isAutoLogin()
                        || EglsPlatform.isFastLogin()) {
                    this.hideProgress();

                    LogUtil.toast(this, message);
                    closeSelf();
                } else {
                    this.hideProgress();
                    LogUtil.toast(this, message);
                }
            }
        } else if (requestType == Action.Request.LOGIN_THIRD_FACEBOOK
                .ordinal()) {
            if (response == Action.Response.SUCCESS.ordinal()) {

            } else if (response == Action.Response.LOGIN_FAIL.ordinal()) {
                this.hideProgress();
                LogUtil.toast(this, message);
                changeUI(null);
            } else {
                if (EglsPlatform.isAutoLogin()
                        || EglsPlatform.isFastLogin()) {
                    this.hideProgress();

                    LogUtil.toast(this, message);
                    closeSelf();
                } else {
                    this.hideProgress();
                    LogUtil.toast(this, message);
                }
            }
        } else if (requestType == Action.Request.LOGIN_THIRD_CR
                .ordinal()) {
            // a successful response is handled like any other non-failure response
            if (response == Action.Response.LOGIN_FAIL.ordinal()) {
                this.hideProgress();
                LogUtil.toast(this, message);
                changeUI(null);
            } else {
                if (EglsPlatform.isAutoLogin()
                        || EglsPlatform.isFastLogin()) {
                    this.hideProgress();

                    LogUtil.toast(this, message);
                    closeSelf();
                } else {
                    this.hideProgress();
                    LogUtil.toast(this, message);
                }
            }
        } else if (requestType == Action.Request.LOGIN_THIRD_LINE
                .ordinal()) {
            // a successful response is handled like any other non-failure response
            if (response == Action.Response.LOGIN_FAIL.ordinal()) {
                this.hideProgress();
                LogUtil.toast(this, message);
                changeUI(null);
            } else {
                if (EglsPlatform.isAutoLogin()
                        || EglsPlatform.isFastLogin()) {
                    this.hideProgress();

                    LogUtil.toast(this, message);
                    closeSelf();
                } else {
                    this.hideProgress();
                    LogUtil.toast(this, message);
                }
            }
        } else if (requestType == Action.Request.LOGIN_THIRD_GAMEPLUS
                .ordinal()) {
            // Every GamePlus response, success or not, hides progress and shows the notice dialog,
            // whose button clears the number.
            this.hideProgress();
            showGamePlusDialog();
        }
    }

    @Override
    protected void onPressCross(boolean isBackKey) {
        if (pageActionStack.size() == 1) {
            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                EglsSupport.getInstance()
                        .getSDKActionHandler()
                        .onHandleLogin(1, null,
                                null, null, null, "");
            }
            closeSelf();
        } else {
            pageActionStack.pop();
            changeUI(ibSignInClose);
        }
    }

    /**
     * Lets other code push a page ordinal and redraw at once. The value is not checked against
     * Action.UI, and an unknown ordinal leaves every view group as it was.
     */
    public void setAction(int ui) {
        pageActionStack.push(ui);
        changeUI(null);
    }

    /**
     * Returns the current page ordinal. Stack.peek throws EmptyStackException if initData never
     * pushed a page.
     */
    public int getAction() {
        return pageActionStack.peek();
    }

    /**
     * Sets the re-login flag read by changeUI and setSignInUI4Egls. It takes effect on the next
     * redraw.
     */
    public void setPasswordChanged(boolean isPasswordChanged) {
        this.isPasswordChanged = isPasswordChanged;
    }

    /**
     * Clears the re-login flag before finishing, so it never carries over to a later instance of
     * this screen.
     */
    private void closeSelf() {
        isPasswordChanged = false;
        finish();
    }

    /**
     * Builds one of three base layouts: KR publishment, other non-CN publishment, or CN. A
     * provider view is only touched when its flag is on, so a disabled provider keeps the
     * visibility the layout gives it. The second and third links always end hidden here.
     */
    private void setSignInUI4Base(int mode) {
        if (EglsSupport.getInstance().isKRPublishment()) {
            // The GamePlus variant turns the first row into a single line. The container
            // ivSignInInput1 loses its image, the frame holds a fixed "010" label and the digit
            // field, and the confirm button sits at the end. The code row is hidden whatever mode
            // is.
            if (EglsPlatform.isEnableGamePlusSignIn) {
                ivSignInInput1.setVisibility(mode);
                ivSignInInput1.setBackgroundColor(Color.TRANSPARENT);
                ivSignInInput1.setImageBitmap(null);
                ivSigninInputFrame1.setVisibility(mode);
                ivSigninInputFrame1.setBackground(getDrawable(R.drawable.egls_agp_shape_1));
                tvSignInAreaCode.setVisibility(mode);
                tvSignInAreaCode.setText("010");
                tvSignInAreaCode.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                tvSignInAreaCode.setTextColor(Color.parseColor("#464646"));
                tvSignInAreaCode.setTextSize(16);
                etSignInInput1.setVisibility(mode);
                etSignInInput1.setHint(getString(R.string.egls_agp_bindemobile_text_2));
                etSignInInput1.setTextSize(16);
                int padding = getResources().getDimensionPixelSize(R.dimen.egls_support_dp_8);
                etSignInInput1.setPadding(padding, padding, padding, padding);
                ivSignInInput2.setVisibility(View.GONE);
                ivSignInInput2.setBackgroundColor(Color.TRANSPARENT);
                ivSignInInput2.setImageBitmap(null);
                etSignInInput2.setVisibility(View.GONE);
                etSignInInput2.setBackground(getDrawable(R.drawable.egls_agp_shape_1));
                etSignInInput2.setTextSize(16);
                padding = getResources().getDimensionPixelSize(R.dimen.egls_support_dp_8);
                etSignInInput2.setPadding(padding, padding, padding, padding);
                asmstvSignInGetVerifyCode.setVisibility(View.GONE);
                asmstvSignInGetVerifyCode.setBackground(getDrawable(R.drawable.egls_agp_shape_3));
                asmstvSignInGetVerifyCode.setTextColor(Color.parseColor("#ffffff"));
                ivSignInConfirm.setVisibility(mode);
                ivSignInConfirm.setBackground(getDrawable(R.drawable.egls_agp_shape_3));
                tvSignInConfirm.setVisibility(mode);
                tvSignInConfirm.setText(getString(R.string.egls_agp_accountLogin_text_1));
                tvSignInConfirm.setTextColor(Color.parseColor("#ffffff"));
                // The guest button keeps its space but is blank and invisible in this variant.
                btnSignInGuestKR.setVisibility(View.INVISIBLE);
                btnSignInGuestKR.setText("");
                // The KR warning line gets a fixed Korean prompt here instead of a string
                // resource.
                tvSignInWarningKR.setText("Game Plus 가입하신 핸드폰 번호를 입력해주세요");

                // The constraints are rebuilt on every call, including when hiding. Going by the
                // resource names, label 36 plus field 132 fills the frame's 168, and frame 168
                // plus confirm 56 leaves 16 of the 240 row. The frame and confirm are joined start
                // to end inside that row.
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(clSignInFrame);
                constraintSet.constrainWidth(ivSignInInput1.getId(), getResources().getDimensionPixelSize(R.dimen.egls_support_dp_240));
                constraintSet.constrainHeight(ivSignInInput1.getId(), getResources().getDimensionPixelSize(R.dimen.egls_support_dp_44));
                constraintSet.setMargin(ivSignInInput1.getId(), ConstraintSet.TOP, getResources().getDimensionPixelSize(R.dimen.egls_support_dp_20));
                constraintSet.centerVertically(ivSignInInput1.getId(), clSignInFrame.getId());
                constraintSet.constrainWidth(ivSigninInputFrame1.getId(), getResources().getDimensionPixelSize(R.dimen.egls_support_dp_168));
                constraintSet.constrainHeight(ivSigninInputFrame1.getId(), getResources().getDimensionPixelSize(R.dimen.egls_support_dp_44));
                constraintSet.connect(ivSigninInputFrame1.getId(), ConstraintSet.TOP, ivSignInInput1.getId(), ConstraintSet.TOP);
                constraintSet.connect(ivSigninInputFrame1.getId(), ConstraintSet.START, ivSignInInput1.getId(), ConstraintSet.START);
                constraintSet.connect(ivSigninInputFrame1.getId(), ConstraintSet.END, ivSignInConfirm.getId(), ConstraintSet.START);
                constraintSet.connect(ivSigninInputFrame1.getId(), ConstraintSet.BOTTOM, ivSignInInput1.getId(), ConstraintSet.BOTTOM);
                constraintSet.centerVertically(ivSigninInputFrame1.getId(), ivSignInInput1.getId());
                constraintSet.constrainWidth(tvSignInAreaCode.getId(), getResources().getDimensionPixelSize(R.dimen.egls_support_dp_36));
                constraintSet.constrainHeight(tvSignInAreaCode.getId(), getResources().getDimensionPixelSize(R.dimen.egls_support_dp_44));
                constraintSet.connect(tvSignInAreaCode.getId(), ConstraintSet.TOP, ivSigninInputFrame1.getId(), ConstraintSet.TOP);
                constraintSet.connect(tvSignInAreaCode.getId(), ConstraintSet.START, ivSigninInputFrame1.getId(), ConstraintSet.START);
                constraintSet.connect(tvSignInAreaCode.getId(), ConstraintSet.END, etSignInInput1.getId(), ConstraintSet.START);
                constraintSet.connect(tvSignInAreaCode.getId(), ConstraintSet.BOTTOM, ivSigninInputFrame1.getId(), ConstraintSet.BOTTOM);
                constraintSet.centerVertically(tvSignInAreaCode.getId(), ivSigninInputFrame1.getId());
                constraintSet.constrainWidth(etSignInInput1.getId(), getResources().getDimensionPixelSize(R.dimen.egls_support_dp_132));
                constraintSet.constrainHeight(etSignInInput1.getId(), getResources().getDimensionPixelSize(R.dimen.egls_support_dp_44));
                constraintSet.connect(etSignInInput1.getId(), ConstraintSet.TOP, ivSigninInputFrame1.getId(), ConstraintSet.TOP);
                constraintSet.connect(etSignInInput1.getId(), ConstraintSet.START, tvSignInAreaCode.getId(), ConstraintSet.END);
                constraintSet.connect(etSignInInput1.getId(), ConstraintSet.END, ivSigninInputFrame1.getId(), ConstraintSet.END);
                constraintSet.connect(etSignInInput1.getId(), ConstraintSet.BOTTOM, ivSigninInputFrame1.getId(), ConstraintSet.BOTTOM);
                constraintSet.centerVertically(etSignInInput1.getId(), ivSigninInputFrame1.getId());
                constraintSet.constrainWidth(ivSignInConfirm.getId(), getResources().getDimensionPixelSize(R.dimen.egls_support_dp_56));
                constraintSet.constrainHeight(ivSignInConfirm.getId(), getResources().getDimensionPixelSize(R.dimen.egls_support_dp_44));
                constraintSet.connect(ivSignInConfirm.getId(), ConstraintSet.TOP, ivSignInInput1.getId(), ConstraintSet.TOP);
                constraintSet.connect(ivSignInConfirm.getId(), ConstraintSet.START, ivSigninInputFrame1.getId(), ConstraintSet.END);
                constraintSet.connect(ivSignInConfirm.getId(), ConstraintSet.END, ivSignInInput1.getId(), ConstraintSet.END);
                constraintSet.connect(ivSignInConfirm.getId(), ConstraintSet.BOTTOM, ivSignInInput1.getId(), ConstraintSet.BOTTOM);
                constraintSet.centerVertically(ivSignInConfirm.getId(), ivSignInInput1.getId());
                constraintSet.applyTo(clSignInFrame);
            } else {
                // Without GamePlus, KR shows the Google and Facebook buttons when enabled. The
                // guest button turns INVISIBLE rather than GONE when guests are off, so its space
                // stays.
                if (EglsPlatform.isEnableGoogleSignIn) {
                    btnSignInGoogle.setVisibility(mode);
                }
                if (EglsPlatform.isEnableFacebookSignIn) {
                    btnSignInFacebook.setVisibility(mode);
                }
                if (EglsPlatform.isEnableGuestSignIn) {
                    btnSignInGuestKR.setVisibility(mode);
                } else {
                    btnSignInGuestKR.setVisibility(View.INVISIBLE);
                }
            }
            ivSignInLineKR.setVisibility(mode);
            tvSignInWarningKR.setVisibility(mode);

            // KR never shows the channel and register links on the base page.
            btnSignInChannel.setVisibility(View.GONE);
            tvSignInHyphen1.setVisibility(View.GONE);
            btnSignInRegister.setVisibility(View.GONE);
        } else if (!EglsSupport.getInstance().isCNPublishment()) {
            if (EglsPlatform.isEnableGoogleSignIn) {
                btnSignInGoogle.setVisibility(mode);
            }
            if (EglsPlatform.isEnableFacebookSignIn) {
                btnSignInFacebook.setVisibility(mode);
            }

            // The confirm button shows the guest image with index text 1. With the base page on
            // top, onClick turns a tap into a guest or GamePlus sign-in.
            ivSignInConfirm.setVisibility(mode);
            tvSignInConfirm.setText(R.string.egls_agp_index_text_1);
            ivSignInGuest.setVisibility(mode);
            tvSignInConfirm.setVisibility(View.VISIBLE);

            if (PlatformConfig.isEnableEglsSignIn) {
                btnSignInChannel.setVisibility(mode);
                btnSignInChannel.setText(getString(R.string.egls_agp_index_text_2));
            }

            // The register link becomes the CR or LINE button, with CR winning when both are on.
            // This matches the order onClick checks on the base page.
            if (EglsPlatform.isEnableCRSignIn) {
                tvSignInHyphen1.setVisibility(mode);
                btnSignInRegister.setVisibility(mode);
                btnSignInRegister.setText(getString(R.string.egls_agp_index_text_6));
            } else if (EglsPlatform.isEnableLineSignIn) {
                tvSignInHyphen1.setVisibility(mode);
                btnSignInRegister.setVisibility(mode);
                btnSignInRegister.setText(getString(R.string.egls_agp_index_text_7));
            } else {
                btnSignInRegister.setVisibility(View.GONE);
            }

        } else {
            // CN publishment uses icon buttons for Egls, WeChat and QQ, separated by the divider
            // lines and the OR label, plus the guest confirm. The text links stay hidden.
            tvSignInTip.setVisibility(mode);

            if (PlatformConfig.isEnableEglsSignIn) {
                ibSignInEgls.setVisibility(mode);

            }

            if (EglsPlatform.isEnableWeChatSignIn) {
                ibSignInWeChat.setVisibility(mode);
            }

            if (EglsPlatform.isEnableQQSignIn) {
                ibSignInQQ.setVisibility(mode);
            }

            ivSignInLineLeft.setVisibility(mode);
            ivSignInLineRight.setVisibility(mode);
            tvSignInOR.setVisibility(mode);

            ivSignInConfirm.setVisibility(mode);
            tvSignInConfirm.setText(R.string.egls_agp_index_text_1);
            ivSignInGuest.setVisibility(mode);
            tvSignInConfirm.setVisibility(View.VISIBLE);

            btnSignInChannel.setVisibility(View.GONE);
            tvSignInHyphen1.setVisibility(View.GONE);
            btnSignInRegister.setVisibility(View.GONE);
        }

        // The retrieval link and its separator never appear on the base page.
        tvSignInHyphen2.setVisibility(View.GONE);
        btnSignInForget.setVisibility(View.GONE);
    }

    /**
     * Manual sign-in page: account row, password row, and the register and forget links. The code
     * row is hidden whatever mode is. The account field is rewritten and the password cleared on
     * every call, so leaving this page also wipes what was typed. The area-code label's visibility
     * is left to the text watcher.
     */
    private void setSignInUI4Egls(int mode) {
        ivSignInInput1.setVisibility(mode);
        ivSigninInputFrame1.setVisibility(mode);

        if (!EglsSupport.getInstance().isCNPublishment()) {
            if (PlatformConfig.isEnableMobileSignIn) {
                // Each call sets the label text back to the first entry of Settings.areaCodeInfos,
                // underlined. It is skipped on CN publishment or when the list is null.
                if (Settings.areaCodeInfos != null) {
                    tvSignInAreaCode.setText(FormatUtil
                            .getUnderLineSpanned(Settings.areaCodeInfos[0]
                                    .getCodeForUI()));
                }
            }
        }

        etSignInInput1.setVisibility(mode);

        // In re-login mode the field is prefilled with the current account (a mobile one without
        // the area code the sign-in puts before it) and the cursor is placed at its end.
        if (isPasswordChanged) { // 重登
            etSignInInput1.setText(AppUtil.deCode(EglsPlatformHelper.getInstance()
                    .getCurrentAccount().getUserAccount()).replaceFirst("^" + EglsPlatformHelper.getInstance().getAreaCode() + "(?=[0-9]+$)", ""));
            etSignInInput1.setFocusable(true);
            etSignInInput1.requestFocus();
            etSignInInput1.setSelection(etSignInInput1.getText().toString()
                    .length());
        } else {
            etSignInInput1.setText("");
        }

        ivSignInInput2.setVisibility(View.GONE);
        etSignInInput2.setVisibility(View.GONE);
        asmstvSignInGetVerifyCode.setVisibility(View.GONE);

        ivSignInInput3.setVisibility(mode);
        etSignInInput3.setVisibility(mode);
        etSignInInput3.setText("");

        ivSignInConfirm.setVisibility(mode);
        tvSignInConfirm.setText(getString(R.string.egls_agp_accountLogin_text_1));

        if (EglsPlatformHelper.getInstance().getSavedAccount() != null) {
            btnSignInChannel.setVisibility(View.GONE);
            tvSignInHyphen1.setVisibility(View.GONE);
        } else {
            btnSignInChannel.setVisibility(View.GONE);
            tvSignInHyphen1.setVisibility(View.GONE);
        }

        // On this page the register link leads to the verify page, because onClick only treats it
        // as a provider sign-in when the base page is on top.
        btnSignInRegister.setVisibility(mode);
        tvSignInHyphen2.setVisibility(mode);
        btnSignInForget.setVisibility(mode);
    }

    /**
     * Shows the saved account's head image and name. Confirm signs in with the last account, the
     * channel link opens provider choice and, with Egls sign-in enabled, the register link opens
     * registration. The image and name are refreshed even when the page is being hidden.
     */
    private void setSignInUI4PlayerInfo(int mode) {

        setHeadImage();
        ivSignInHead.setVisibility(mode);
        setNickName();
        tvSignInNickName.setVisibility(mode);

        ivSignInConfirm.setVisibility(mode);
        tvSignInConfirm.setText(getString(R.string.egls_agp_newaccount_text_7));

        btnSignInChannel.setVisibility(mode);
        btnSignInChannel.setText(R.string.egls_agp_loggedin_text_2);

        if (PlatformConfig.isEnableEglsSignIn) {
            tvSignInHyphen1.setVisibility(mode);
            btnSignInRegister.setVisibility(mode);
            btnSignInRegister.setText(R.string.egls_agp_loggedin_text_3);
        }
    }

    /**
     * Draws nothing without a saved account. Provider icons follow the publishment and their
     * flags, and the CR and LINE icons appear only outside CN and KR.
     */
    private void setSignInUI4ChannelSelect(int mode) {
        if (EglsPlatformHelper.getInstance().getSavedAccount() != null) {
            tvSignInTip.setVisibility(mode);

            // guest accounts don't get the guest button
            if (!EglsPlatformHelper.getInstance().getSavedAccount()
                    .isGuest()) {
                ibSignInGuest.setVisibility(mode);
            }

            if (PlatformConfig.isEnableEglsSignIn) {
                ibSignInEgls.setVisibility(mode);
            }

            if (EglsSupport.getInstance().isCNPublishment()) {
                if (EglsPlatform.isEnableWeChatSignIn) {
                    ibSignInWeChat.setVisibility(mode);
                }
                if (EglsPlatform.isEnableQQSignIn) {
                    ibSignInQQ.setVisibility(mode);
                }
            } else if (EglsSupport.getInstance().isKRPublishment()) { // 韩服
                if (EglsPlatform.isEnableGoogleSignIn) {
                    ibSignInGoogle.setVisibility(mode);
                }
                if (EglsPlatform.isEnableFacebookSignIn) {
                    ibSignInFacebook.setVisibility(mode);
                }
            } else {
                if (EglsPlatform.isEnableGoogleSignIn) {
                    ibSignInGoogle.setVisibility(mode);
                }
                if (EglsPlatform.isEnableFacebookSignIn) {
                    ibSignInFacebook.setVisibility(mode);
                }

                if (EglsPlatform.isEnableCRSignIn) {
                    ibSignInCR.setVisibility(mode);
                }
                if (EglsPlatform.isEnableLineSignIn) {
                    ibSignInLine.setVisibility(mode);
                }
            }
        }
    }

    /**
     * Acts only when history was loaded; otherwise the list and add button keep their layout
     * state. The adapter and click listener are replaced on every call, even when hiding. A tap on
     * a row signs in with that stored AccountInfo.
     */
    private void setSignInUI4PlayerList(int mode) {
        if (eglsAgpPlayerList != null) {
            lvSignInList.setVisibility(mode);
            lvSignInList.setAdapter(new PlayerListAdapter(this,
                    eglsAgpPlayerList));
            lvSignInList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (eglsAgpPlayerList != null) {
                        new Intent().putExtra("position", position);
                        if (eglsAgpPlayerList.get(position) != null) {
                            showProgress();
                            EglsPlatformHelper.getInstance().signInWithAccount(
                                    EglsSignInActivity.this, true,
                                    eglsAgpPlayerList.get(position));
                        }
                    }
                }
            });

            btnSignInAdd.setVisibility(mode);
            ivSignInAdd.setVisibility(mode);
        }
    }

    /**
     * Registration page: account, code and password rows, the get-code button and the agreement
     * line. It empties the account and code fields and ticks the agreement box again on each call,
     * so these values never survive a redraw. The agreement link text depends on the publisher; if
     * neither check matches, the link keeps its layout text.
     */
    private void setSignInUI4RegisterVerify(int mode) {
        ivSignInInput1.setVisibility(mode);
        ivSigninInputFrame1.setVisibility(mode);

        if (!EglsSupport.getInstance().isCNPublishment()) {
            if (PlatformConfig.isEnableMobileSignIn) {
                if (Settings.areaCodeInfos != null) {
                    tvSignInAreaCode.setText(FormatUtil
                            .getUnderLineSpanned(Settings.areaCodeInfos[0]
                                    .getCodeForUI()));
                }
            }
        }

        etSignInInput1.setVisibility(mode);
        etSignInInput1.setText("");

        ivSignInInput2.setVisibility(mode);
        etSignInInput2.setVisibility(mode);
        etSignInInput2.setText("");
        asmstvSignInGetVerifyCode.setVisibility(mode);

        ivSignInInput3.setVisibility(mode);
        etSignInInput3.setVisibility(mode);

        ivSignInConfirm.setVisibility(mode);
        tvSignInConfirm.setText(getString(R.string.egls_agp_register_text_4));

        llSignInAgreement.setVisibility(mode);

        if (EglsPlatform.isEglsPublisher()) {
            tvSignInAgreement2.setText(getString(R.string.egls_agp_newaccount_text_5));
        } else if (EglsPlatform.isELivePublisher()) {
            tvSignInAgreement2.setText(getString(R.string.egls_agp_newaccount_text_11));
        }

        isAgreementChecked = true;
        ibSignInCheck.setImageResource(R.drawable.kr_40);
    }

    /**
     * Shows only the password row and the confirm button; the first two rows are hidden regardless
     * of mode. Only setAction can put this page on the stack.
     */
    private void setSignInUI4RegisterInfo(int mode) {
        ivSignInInput1.setVisibility(View.GONE);
        etSignInInput1.setVisibility(View.GONE);

        ivSignInInput2.setVisibility(View.GONE);
        etSignInInput2.setVisibility(View.GONE);
        asmstvSignInGetVerifyCode.setVisibility(View.GONE);

        ivSignInInput3.setVisibility(mode);
        etSignInInput3.setVisibility(mode);
        etSignInInput3.setText("");

        ivSignInConfirm.setVisibility(mode);
        tvSignInConfirm.setText(getString(R.string.egls_agp_newaccount_text_7));
    }

    /**
     * Picks the head image from the saved account's type string. The provider buttons pass the
     * same strings "2" to "8" to setNeedLogoutByType. A type that matches no branch, such as "7",
     * leaves the previous image in place.
     */
    private void setHeadImage() {
        if (EglsPlatformHelper.getInstance().getSavedAccount() != null) {

            String userAccountType = (EglsPlatformHelper.getInstance()
                    .getSavedAccount().getAccountType());
            if ("0".equals(userAccountType)) {
                ivSignInHead.setImageResource(R.drawable.kr_76);
            } else if ("1".equals(userAccountType)) {
                ivSignInHead.setImageResource(R.drawable.kr_75);
            } else if ("4".equals(userAccountType)) {
                ivSignInHead.setImageResource(R.drawable.kr_111);
            } else if ("5".equals(userAccountType)) {
                ivSignInHead.setImageResource(R.drawable.kr_102);
            } else if ("2".equals(userAccountType)) {
                ivSignInHead.setImageResource(R.drawable.kr_70_1);
            } else if ("3".equals(userAccountType)) {
                ivSignInHead.setImageResource(R.drawable.kr_69);
            } else if ("6".equals(userAccountType)) {
                ivSignInHead.setImageResource(R.drawable.kr_136);
            } else if ("8".equals(userAccountType)) {
                ivSignInHead.setImageResource(R.drawable.kr_137);
            }
        }
    }

    /**
     * Uses the nickname, or the decoded user account when the nickname is empty. This is the same
     * fallback the QUERY_ACCOUNT banner uses.
     */
    private void setNickName() {
        if (EglsPlatformHelper.getInstance().getSavedAccount() != null) {
            String userNickName = (EglsPlatformHelper.getInstance()
                    .getSavedAccount().getNickname());
            if (FormatUtil.isEmpty(userNickName)) {
                userNickName = AppUtil.deCode(EglsPlatformHelper.getInstance()
                        .getSavedAccount().getUserAccount());
            }

            tvSignInNickName.setText(userNickName);
        }
    }

    @Override
    protected void onDestroy() {
        mVerifyViewCDT.cancel();
        super.onDestroy();
    }

    /**
     * Countdown for the get-code button. isStarted turns true at the first tick, not at start(),
     * and turns false in onFinish. onFinish runs when the countdown ends or when
     * handleResultFromHelper calls it after a failed send.
     */
    private class VerifyViewCDT extends CountDownTimer {
        private boolean isStarted = false;

        public boolean isStarted() {
            return isStarted;
        }

        public VerifyViewCDT(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onFinish() {
            asmstvSignInGetVerifyCode.setClickable(true);
            asmstvSignInGetVerifyCode
                    .setBackgroundResource(com.norlavex.support.R.drawable.egls_support_selector_common_button_r12);
            asmstvSignInGetVerifyCode
                    .setText(getString(R.string.egls_agp_newaccount_text_3));
            isStarted = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // While counting, the button is unclickable and grey. The seconds come from integer
            // division, so 45,700 ms remaining shows 45.
            if (asmstvSignInGetVerifyCode != null) {
                isStarted = true;
                asmstvSignInGetVerifyCode.setClickable(false);
                asmstvSignInGetVerifyCode.setBackgroundResource(com.norlavex.support.R.drawable.egls_support_shape_r12_666666);
                asmstvSignInGetVerifyCode
                        .setText(getString(R.string.egls_agp_sys_tip_34)
                                + millisUntilFinished / 1000 + getString(R.string.egls_agp_sys_tip_35));
            }
        }
    }

    /**
     * Limits the GamePlus field to 8 digits. Example: with 7 digits typed, one more digit makes 8
     * and is accepted, but pasting two makes 9 and the whole paste is dropped. Deletions arrive
     * with an empty source, so returning "" still lets them through.
     */
    private class GamePlusInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // A full field rejects any insertion, whatever is typed or pasted.
            if (dest.toString().length() >= 8) {
                return "";
            } else {
                // A chunk of several digits is accepted whole only if the text then holds at most 8.
                if (!FormatUtil.isNumber(source.toString()) || dest.length() + end - start > 8) {
                    return "";
                }
                return source;
            }
        }
    }

    /**
     * Hard-coded Korean notice, built as non-cancelable. Its only button dismisses it and clears
     * the number field for another attempt.
     */
    private void showGamePlusDialog() {
        EglsDialog.Builder builder = new EglsDialog.Builder(this);
        builder.setTitle("게임플러스 안내");
        builder.setMessage("게임 플러스에 등록된 휴대폰 번호를 정확히 입력해주세요\n" +
                "게임플러스 회원이 아닌 경우 www.gameplus.kr 에서\n" +
                "가입하실 수 있습니다.");
        builder.setCancelable(false);
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                etSignInInput1.setText("");
            }
        });
        builder.create().show();
    }
}
