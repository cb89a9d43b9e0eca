/*
 * Shows a screen where a user who already has a stored account record links it to another sign-in
 * channel. The channel can be a third-party one reached through EglsPlatformHelper, or a mail or
 * mobile account set up with a verification code and a password. The activity switches between a
 * channel-choice view and a mail/mobile form by storing an Action.UI ordinal in action and calling
 * changeUI, which hides one group of views and shows the other. Clicks handled in onClick start
 * the requests, and their outcomes come back through handleResultFromHelper, which closes the
 * screen, sets a result or reports to the SDK action handler. A VerifyViewCDT countdown blocks
 * repeated code requests and is ended early when a code request fails.
 */
package com.norlavex.platform.account;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.norlavex.nat.components.EglsNative;
import com.norlavex.platform.R;
import com.norlavex.platform.components.EglsBaseActivity;
import com.norlavex.platform.components.EglsPlatform;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.components.EglsPlatformHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.base.Settings;
import com.norlavex.support.components.EglsSupport;
import com.norlavex.support.line.LINEHelper;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.views.EglsAutoScaleMinSizeTextView;

/**
 * The base activity's hooks initData, initViews, changeUI, handleResultFromHelper and onPressCross
 * are overridden here. The class is itself the click listener for its clickable views, so onClick
 * tells them apart by comparing the clicked view with each field.
 */
public class EglsChannelBindActivity extends EglsBaseActivity implements View.OnClickListener {

    /*
     控件View区：
     */
    private LinearLayout llChannelBindRoot;
    /**
     * Parent ConstraintLayout of the account input; the text watcher clones its constraints to
     * change only the input's width.
     */
    private ConstraintLayout clGuestBindFrame;
    private TextView tvGuestBindTitle;
    private TextView tvGuestBindTip;

    /**
     * Routes to onPressCross(false), so from the form it steps back to the channel choice before a
     * second press closes the screen.
     */
    private ImageButton ibGuestBindClose;
    /**
     * Opens the in-screen mail/mobile form instead of calling a helper bind method like the other
     * channel buttons.
     */
    private ImageButton ibGuestBindEgls;
    private ImageButton ibGuestBindWeChat;
    private ImageButton ibGuestBindQQ;
    private ImageButton ibGuestBindGoogle;
    private ImageButton ibGuestBindFacebook;
    private ImageButton ibGuestBindCR;
    private ImageButton ibGuestBindLINE;

    /**
     * Icon beside the account input; the text watcher swaps it to show whether the text reads as a
     * phone number, an email or neither.
     */
    private ImageView ivGuestBindInput1;
    /**
     * Made visible only for a phone number outside the CN publishment; clicking it opens the
     * area-code picker.
     */
    private TextView tvGuestBindAreaCode;
    private EditText etGuestBindInput1;
    private ImageView ivGuestBindInput2;
    /**
     * Verification code field; cleared and focused again when the server reports a wrong code.
     */
    private EditText etGuestBindInput2;
    /**
     * Get-code control; VerifyViewCDT disables it and writes the remaining seconds into it while
     * counting down.
     */
    private EglsAutoScaleMinSizeTextView asmstvGuestBindGetVerifyCode;
    private ImageView ivGuestBindInput3;
    /**
     * New password, sent together with the account and the code when the bind is confirmed.
     */
    private EditText etGuestBindInput3;
    private Button btnGuestBindConfirm;

    private LinearLayout llGuestBindAgreement;
    /**
     * Agreement checkbox; its image is the only visible record of isAgreementChecked.
     */
    private ImageButton ibGuestBindCheck;
    private TextView tvGuestBindAgreement2;

    /*
     数据区：
     */
    private int action = -1;
    /**
     * Countdown shared by the get-code click handler, the code-request results and onDestroy; it
     * is built in initData and stays null until then.
     */
    private VerifyViewCDT mVerifyViewCDT;
    /**
     * Starts true and is set back to true every time setGuestBindUI4Egls runs, so entering or
     * leaving the form re-checks the agreement. Confirm refuses to bind while it is false.
     */
    private boolean isAgreementChecked = true;
    //绑定方式的个数
    private int count = 0;

    /**
     * 关闭自身
     */
    private void closeSelf() {
        // Used for the exits after a bind outcome or a cancel; any result set before this call is
        // what the calling activity receives.
        finish();
    }

    /**
     * 初始化基础UI的布局
     *
     * @param status 视图状态
     */
    private void setGuestBindUI4Base(int status) {
        // Applies status to the title, the tip and the channel buttons allowed for the publishment
        // region: CN offers mail/mobile, WeChat and QQ; KR offers Google and Facebook; other
        // regions offer mail/mobile, Google, Facebook, CR and LINE. A button is touched only if
        // its PlatformConfig flag is on, and it is forced GONE when multi-bind mode is on and the
        // matching EglsNative check returns true. Buttons outside the region's branch keep their
        // layout visibility. count goes up by one for each button given status, on hide calls as
        // well as show calls.
        tvGuestBindTitle.setVisibility(status);
        tvGuestBindTip.setVisibility(status);

        //按发行地区区分：国内、韩国、其他
        if (EglsSupport.getInstance().isCNPublishment()) {
            //国内
            //邮箱/手机账号
            if (PlatformConfig.isEnableEglsSignIn) {
                // For mail/mobile the two EglsNative checks are combined, so either one returning
                // true hides the button.
                if (PlatformConfig.isMultiBind() && (EglsNative.isMultiBindMail() || EglsNative.isMultiBindMobile())) {
                    ibGuestBindEgls.setVisibility(View.GONE);
                } else {
                    ibGuestBindEgls.setVisibility(status);
                    count++;
                }
            }
            //微信
            if (PlatformConfig.isEnableWeChatSignIn) {
                if (PlatformConfig.isMultiBind() && EglsNative.isMultiBindWechat()) {
                    ibGuestBindWeChat.setVisibility(View.GONE);
                } else {
                    ibGuestBindWeChat.setVisibility(status);
                    count++;
                }
            }
            //QQ
            if (PlatformConfig.isEnableQQSignIn) {
                if (PlatformConfig.isMultiBind() && EglsNative.isMultiBindQQ()) {
                    ibGuestBindQQ.setVisibility(View.GONE);
                } else {
                    ibGuestBindQQ.setVisibility(status);
                    count++;
                }
            }
        } else if (EglsSupport.getInstance().isKRPublishment()) {
            //韩国
            //Google
            if (PlatformConfig.isEnableGoogleSignIn) {
                if (PlatformConfig.isMultiBind() && EglsNative.isMultiBindGoogle()) {
                    ibGuestBindGoogle.setVisibility(View.GONE);
                } else {
                    ibGuestBindGoogle.setVisibility(status);
                    count++;
                }
            }
            //Facebook
            if (PlatformConfig.isEnableFacebookSignIn) {
                if (PlatformConfig.isMultiBind() && EglsNative.isMultiBindFacebook()) {
                    ibGuestBindFacebook.setVisibility(View.GONE);
                } else {
                    ibGuestBindFacebook.setVisibility(status);
                    count++;
                }
            }
        } else {
            //邮箱/手机账号
            if (PlatformConfig.isEnableEglsSignIn) {
                // Same mail/mobile rule as in the CN branch.
                if (PlatformConfig.isMultiBind() && (EglsNative.isMultiBindMail() || EglsNative.isMultiBindMobile())) {
                    ibGuestBindEgls.setVisibility(View.GONE);
                } else {
                    ibGuestBindEgls.setVisibility(status);
                    count++;
                }
            }
            //Google
            if (PlatformConfig.isEnableGoogleSignIn) {
                if (PlatformConfig.isMultiBind() && EglsNative.isMultiBindGoogle()) {
                    ibGuestBindGoogle.setVisibility(View.GONE);
                } else {
                    ibGuestBindGoogle.setVisibility(status);
                    count++;
                }
            }
            //Facebook
            if (PlatformConfig.isEnableFacebookSignIn) {
                if (PlatformConfig.isMultiBind() && EglsNative.isMultiBindFacebook()) {
                    ibGuestBindFacebook.setVisibility(View.GONE);
                } else {
                    ibGuestBindFacebook.setVisibility(status);
                    count++;
                }
            }
            //CR
            if (PlatformConfig.isEnableCRSignIn) {
                if (PlatformConfig.isMultiBind() && EglsNative.isMultiBindCR()) {
                    ibGuestBindCR.setVisibility(View.GONE);
                } else {
                    ibGuestBindCR.setVisibility(status);
                    count++;
                }
            }
            //LINE
            if (PlatformConfig.isEnableLineSignIn) {
                if (PlatformConfig.isMultiBind() && EglsNative.isMultiBindLINE()) {
                    ibGuestBindLINE.setVisibility(View.GONE);
                } else {
                    ibGuestBindLINE.setVisibility(status);
                    count++;
                }
            }
        }
    }

    /**
     * 初始化邮箱/手机账号绑定的布局
     *
     * @param status 视图状态
     */
    private void setGuestBindUI4Egls(int status) {
        // Applies status to the form views, sets the agreement text for the publisher and resets
        // the checkbox to checked. Outside CN with mobile sign-in on, the area-code label gets the
        // first entry of Settings.areaCodeInfos, underlined. The label's visibility is not set
        // here; the account text watcher controls it.
        ivGuestBindInput1.setVisibility(status);
        if (!EglsSupport.getInstance().isCNPublishment()) {
            //国际版设置默认区号
            if (PlatformConfig.isEnableMobileSignIn) {
                if (Settings.areaCodeInfos != null) {
                    tvGuestBindAreaCode.setText(FormatUtil.getUnderLineSpanned(Settings.areaCodeInfos[0].getCodeForUI()));
                }
            }
        }
        etGuestBindInput1.setVisibility(status);
        ivGuestBindInput2.setVisibility(status);
        etGuestBindInput2.setVisibility(status);
        asmstvGuestBindGetVerifyCode.setVisibility(status);
        ivGuestBindInput3.setVisibility(status);
        etGuestBindInput3.setVisibility(status);
        btnGuestBindConfirm.setVisibility(status);
        llGuestBindAgreement.setVisibility(status);

        // Picks the agreement link text by publisher; if neither check matches, the text from the
        // layout stays.
        if (PlatformConfig.isEglsPublisher()) {
            tvGuestBindAgreement2.setText(getString(R.string.egls_agp_newaccount_text_5));
        } else if (PlatformConfig.isELivePublisher()) {
            tvGuestBindAgreement2.setText(getString(R.string.egls_agp_newaccount_text_11));
        }

        // This reset runs on both show and hide calls, so leaving and reopening the form always
        // restores the checked state with the kr_40 image.
        isAgreementChecked = true;
        ibGuestBindCheck.setImageResource(R.drawable.kr_40);
    }

    /**
     * Chooses the view group from the action field and hides the current group before showing the
     * new one. The view argument is not read, and any other action value leaves the views
     * unchanged.
     */
    @Override
    protected void changeUI(View v) {
        if (action == Action.UI.GUEST_BIND_BASE.ordinal()) {
            //初始化基础UI的布局
            setGuestBindUI4Egls(View.GONE);
            setGuestBindUI4Base(View.VISIBLE);
        } else if (action == Action.UI.GUEST_BIND_EGLS.ordinal()) {
            //初始化邮箱/手机账号绑定的布局
            setGuestBindUI4Base(View.GONE);
            setGuestBindUI4Egls(View.VISIBLE);
        }
    }

    /**
     * Receives the outcome of a helper request as Action ordinals. request picks the branch and
     * response picks the case inside it. The progress indicator is hidden first in every case.
     */
    @Override
    protected void handleResultFromHelper(int state, int request, int response, String message) {
        LogUtil.debug("EglsChannelBindActivity -> handleResultFromHelper():state = " + state);
        LogUtil.debug("EglsChannelBindActivity -> handleResultFromHelper():requestAction = " + request);
        LogUtil.debug("EglsChannelBindActivity -> handleResultFromHelper():responseAction = " + response);
        LogUtil.debug("EglsChannelBindActivity -> handleResultFromHelper():message = " + message);

        hideProgress();
        //请求手机验证码
        if (request == Action.Request.SEND_MOBILE_AUTH_CODE.ordinal()) {
            // A failed code request ends the countdown at once. onFinish restores the get-code
            // control and clears isStarted so the user can ask again. cancel then stops the
            // pending ticks, because calling onFinish directly does not stop the timer by itself.
            if (response != Action.Response.SUCCESS.ordinal()) {
                //请求手机验证码失败的情况
                mVerifyViewCDT.onFinish();
                mVerifyViewCDT.cancel();
            }
            // The message is shown whether the request succeeded or not.
            LogUtil.toast(this, message);
        }
        //请求邮箱验证码
        else if (request == Action.Request.SEND_MAIL_AUTH_CODE.ordinal()) {
            if (response != Action.Response.SUCCESS.ordinal()) {
                //请求邮箱验证码失败的情况
                mVerifyViewCDT.onFinish();
                mVerifyViewCDT.cancel();
            }
            LogUtil.toast(this, message);
        }
        // 绑定手机账号 或 绑定邮箱账号
        else if (request == Action.Request.BIND_MOBILE.ordinal() || request == Action.Request.BIND_MAIL.ordinal()) {
            // Mobile and mail binds share this branch; on success the result code that is set
            // tells the caller which of the two it was.
            if (response == Action.Response.SUCCESS.ordinal()) {
                //手机或邮箱账号绑定成功的情况
                if (request == Action.Request.BIND_MOBILE.ordinal()) {
                    // setResult receives the Action.Step ordinal as the activity result code, with
                    // no Intent data.
                    setResult(Action.Step.BIND_MOBILE_SUCCESS.ordinal());
                } else if (request == Action.Request.BIND_MAIL.ordinal()) {
                    setResult(Action.Step.BIND_EMAIL_SUCCESS.ordinal());
                }
                LogUtil.toast(this, message);
                // The success case does not call the SDK action handler; only the failure cases
                // below do.
                closeSelf();
            } else if (response == Action.Response.AUTH_CODE_WRONG.ordinal()) {
                //验证码错误的情况
                hideProgress();
                // Focuses the code field again and clears it so the user can type the right code
                // straight away.
                etGuestBindInput2.setFocusable(true);
                etGuestBindInput2.requestFocus();
                etGuestBindInput2.setText("");
                etGuestBindInput2.setSelection(0);
                LogUtil.toast(this, message);

                //回调帐号绑定结果
                if (!EglsSupport.getInstance().isHaveSDKActionHandler()) {
                    // Without a registered handler the method ends here, after the toast has
                    // already been shown.
                    return;
                }
                // Failure is reported with code 2, null for the two middle arguments and the
                // server message, the same call as in the other bind failure cases.
                EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(2, null, null, message);
            } else if (response == Action.Response.ACCOUNT_REPEAT.ordinal()) {
                //账号重复的情况
                hideProgress();
                LogUtil.toast(this, message);

                //回调帐号绑定结果
                if (!EglsSupport.getInstance().isHaveSDKActionHandler()) {
                    return;
                }
                EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(2, null, null, message);
            } else if (response == Action.Response.MAIL_BOUND.ordinal() || response == Action.Response.MOBILE_BOUND.ordinal() || response == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
                //邮箱账号已被绑定、手机账号已被绑定 或 该渠道帐号已被绑定
                hideProgress();
                // Already-bound outcomes close the screen without a toast, without setting a
                // result and without a handler callback.
                closeSelf();
            } else {
                //账号绑定其他失败的情况
                hideProgress();
                // Any other bind failure keeps the form open with its input intact, so the user
                // can retry.
                LogUtil.toast(this, message);

                //回调帐号绑定结果
                if (!EglsSupport.getInstance().isHaveSDKActionHandler()) {
                    return;
                }
                EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(2, null, null, message);
            }
        } else {
            //其他请求的结果
            if (response == Action.Response.SUCCESS.ordinal()) {
                // Third-party binds started from the channel buttons land in this branch. Success
                // closes the screen without setting a result, already-bound closes silently, and
                // anything else shows the message and keeps the screen open. No handler callback
                // is made in this branch.
                LogUtil.toast(this, message);
                closeSelf();
            } else if (response == Action.Response.MAIL_BOUND.ordinal() || response == Action.Response.MOBILE_BOUND.ordinal() || response == Action.Response.BIND_CHANNEL_PRESENT.ordinal()) {
                //邮箱账号已被绑定、手机账号已被绑定 或 该渠道帐号已被绑定
                hideProgress();
                closeSelf();
            } else {
                LogUtil.toast(this, message);
            }
        }
    }

    /**
     * Starts on the channel-choice view and builds the countdown.
     * PlatformConfig.verifyIntervalTime is multiplied by 1000, so a value of 60 gives a 60000 ms
     * timer that ticks every 1000 ms.
     */
    @Override
    protected void initData() {
        action = Action.UI.GUEST_BIND_BASE.ordinal();
        mVerifyViewCDT = new VerifyViewCDT(PlatformConfig.verifyIntervalTime * 1000, 1000);
    }

    /**
     * Inflates the layout, binds each view and registers this activity as the click listener. It
     * sets only hints and listeners and leaves visibility to changeUI.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.egls_agp_channelbind_layout);

        llChannelBindRoot = (LinearLayout) findViewById(R.id.ll_channelbind_root);
        clGuestBindFrame = (ConstraintLayout) findViewById(R.id.cl_guestbind_frame);
        tvGuestBindTitle = (TextView) findViewById(R.id.tv_guestbind_title);
        tvGuestBindTip = (TextView) findViewById(R.id.tv_guestbind_tip);

        ibGuestBindClose = (ImageButton) findViewById(R.id.ib_guestbind_close);
        ibGuestBindClose.setOnClickListener(this);
        ibGuestBindEgls = (ImageButton) findViewById(R.id.ib_guestbind_egls);
        ibGuestBindEgls.setOnClickListener(this);
        ibGuestBindWeChat = (ImageButton) findViewById(R.id.ib_guestbind_wechat);
        ibGuestBindWeChat.setOnClickListener(this);
        ibGuestBindQQ = (ImageButton) findViewById(R.id.ib_guestbind_qq);
        ibGuestBindQQ.setOnClickListener(this);
        ibGuestBindGoogle = (ImageButton) findViewById(R.id.ib_guestbind_google);
        ibGuestBindGoogle.setOnClickListener(this);
        ibGuestBindFacebook = (ImageButton) findViewById(R.id.ib_guestbind_facebook);
        ibGuestBindFacebook.setOnClickListener(this);
        ibGuestBindCR = (ImageButton) findViewById(R.id.ib_guestbind_cr);
        ibGuestBindCR.setOnClickListener(this);
        ibGuestBindLINE = (ImageButton) findViewById(R.id.ib_guestbind_line);
        ibGuestBindLINE.setOnClickListener(this);

        ivGuestBindInput1 = (ImageView) findViewById(R.id.iv_guestbind_input1);
        tvGuestBindAreaCode = (TextView) findViewById(R.id.tv_guestbind_area_code);
        tvGuestBindAreaCode.setOnClickListener(this);
        etGuestBindInput1 = (EditText) findViewById(R.id.et_guestbind_input1);
        // With mobile sign-in on, the account field accepts a phone number or an email, and a
        // watcher adapts the form to what is typed. Otherwise only the other hint is set and no
        // watcher is added.
        if (PlatformConfig.isEnableMobileSignIn) {
            etGuestBindInput1.setHint(getString(R.string.egls_agp_accountLogin_hint_1));
            etGuestBindInput1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s != null) {
                        // ivGuestBindInput2 is assigned only after this watcher is added, so the
                        // check keeps early text changes from reaching a null view.
                        if (ivGuestBindInput2 != null) {
                            // Phone number is tested before email, so text that matches both is
                            // treated as a phone number.
                            if (FormatUtil.isPhoneNumber(s.toString())) {
                                //输入正确的手机号
                                ivGuestBindInput1.setImageResource(R.drawable.kr_117_1);
                                ivGuestBindInput2.setImageResource(R.drawable.kr_112_1);
                                // Outside CN the area-code label appears and the input narrows to
                                // the 150 dp dimension to make room for it.
                                if (!EglsSupport.getInstance().isCNPublishment()) {
                                    //国际版显示区号选择布局
                                    if (PlatformConfig.isEnableMobileSignIn) {
                                        tvGuestBindAreaCode.setVisibility(View.VISIBLE);

                                        // The current constraints are cloned so that only the
                                        // input width changes when the set is applied back.
                                        ConstraintSet constraintSet = new ConstraintSet();
                                        constraintSet.clone(clGuestBindFrame);
                                        constraintSet.constrainWidth(etGuestBindInput1.getId(), getResources().getDimensionPixelSize(R.dimen.egls_support_dp_150));
                                        constraintSet.applyTo(clGuestBindFrame);
                                    }
                                }
                            } else if (FormatUtil.isEmail(s.toString())) {
                                //输入正确的邮箱号
                                ivGuestBindInput1.setImageResource(R.drawable.kr_114_1);
                                ivGuestBindInput2.setImageResource(R.drawable.kr_118_1);
                                // For an email the label is hidden and the input goes back to the
                                // wider 180 dp dimension.
                                if (!EglsSupport.getInstance().isCNPublishment()) {
                                    //国际版隐藏区号选择布局
                                    if (PlatformConfig.isEnableMobileSignIn) {
                                        tvGuestBindAreaCode.setVisibility(View.GONE);

                                        ConstraintSet constraintSet = new ConstraintSet();
                                        constraintSet.clone(clGuestBindFrame);
                                        constraintSet.constrainWidth(etGuestBindInput1.getId(), getResources().getDimensionPixelSize(R.dimen.egls_support_dp_180));
                                        constraintSet.applyTo(clGuestBindFrame);
                                    }
                                }
                            } else {
                                //输入的既不是手机号也不是邮箱
                                ivGuestBindInput1.setImageResource(R.drawable.kr_115_1);
                                // For text that is neither, only the first icon changes; the
                                // second icon keeps whatever the last match set.
                                if (!EglsSupport.getInstance().isCNPublishment()) {
                                    //国际版隐藏区号选择布局
                                    if (PlatformConfig.isEnableMobileSignIn) {
                                        tvGuestBindAreaCode.setVisibility(View.GONE);

                                        ConstraintSet constraintSet = new ConstraintSet();
                                        constraintSet.clone(clGuestBindFrame);
                                        constraintSet.constrainWidth(etGuestBindInput1.getId(), getResources().getDimensionPixelSize(R.dimen.egls_support_dp_180));
                                        constraintSet.applyTo(clGuestBindFrame);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            // With mobile sign-in off the field gets the other hint, and the click handlers alone
            // check the input's format.
            etGuestBindInput1.setHint(getString(R.string.egls_agp_accountLogin_hint_3));
        }
        ivGuestBindInput2 = (ImageView) findViewById(R.id.iv_guestbind_input2);
        etGuestBindInput2 = (EditText) findViewById(R.id.et_guestbind_input2);
        asmstvGuestBindGetVerifyCode = (EglsAutoScaleMinSizeTextView) findViewById(R.id.asmstv_guestbind_getverifycode);
        asmstvGuestBindGetVerifyCode.setOnClickListener(this);
        ivGuestBindInput3 = (ImageView) findViewById(R.id.iv_guestbind_input3);
        etGuestBindInput3 = (EditText) findViewById(R.id.et_guestbind_input3);
        btnGuestBindConfirm = (Button) findViewById(R.id.btn_guestbind_confirm);
        btnGuestBindConfirm.setOnClickListener(this);

        llGuestBindAgreement = (LinearLayout) findViewById(R.id.ll_guestbind_agreement);
        ibGuestBindCheck = (ImageButton) findViewById(R.id.ib_guestbind_check);
        ibGuestBindCheck.setOnClickListener(this);
        tvGuestBindAgreement2 = (TextView) findViewById(R.id.tv_guestbind_agreement2);
        tvGuestBindAgreement2.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gated by EglsPlatform.isEnableLineSignIn, not by the PlatformConfig flag that controls
        // the LINE button; the result is passed on to LINEHelper.
        if (EglsPlatform.isEnableLineSignIn) {
            LINEHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Dispatches on the clicked view. The third-party buttons show progress and hand off to the
     * helper, whose result comes back through handleResultFromHelper; the mail/mobile button only
     * switches the view.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(ibGuestBindClose)) {
            onPressCross(false);
        } else if (v.equals(ibGuestBindEgls)) {
            action = Action.UI.GUEST_BIND_EGLS.ordinal();
            changeUI(v);
        } else if (v.equals(ibGuestBindWeChat)) {
            showProgress();
            EglsPlatformHelper.getInstance().bindWeChat(this);
        } else if (v.equals(ibGuestBindQQ)) {
            showProgress();
            EglsPlatformHelper.getInstance().bindQQ(this);
        } else if (v.equals(ibGuestBindGoogle)) {
            showProgress();
            EglsPlatformHelper.getInstance().bindGoogle(this);
        } else if (v.equals(ibGuestBindFacebook)) {
            showProgress();
            EglsPlatformHelper.getInstance().bindFacebook(this);
        } else if (v.equals(ibGuestBindCR)) {
            showProgress();
            EglsPlatformHelper.getInstance().bindCrunchyroll(this);
        } else if (v.equals(ibGuestBindLINE)) {
            showProgress();
            EglsPlatformHelper.getInstance().bindLine(this);
        } else if (v.equals(ibGuestBindCheck)) {
            // Flips the flag and its image together, so the image always matches
            // isAgreementChecked.
            if (isAgreementChecked) {
                isAgreementChecked = false;
                ibGuestBindCheck.setImageResource(R.drawable.kr_39);
            } else {
                isAgreementChecked = true;
                ibGuestBindCheck.setImageResource(R.drawable.kr_40);
            }
        } else if (v.equals(tvGuestBindAgreement2)) {
            // Opens the agreement page as a separate activity with isHideRootBG set to true,
            // leaving this screen underneath.
            Intent mIntent = new Intent(EglsChannelBindActivity.this, EglsAgreementActivity.class);
            mIntent.putExtra("isHideRootBG", true);
            startActivity(mIntent);
        } else if (v.equals(asmstvGuestBindGetVerifyCode)) {
            String content = etGuestBindInput1.getText().toString();
            // While a countdown runs, further clicks do nothing, so at most one code request goes
            // out per interval.
            if (mVerifyViewCDT.isStarted()) {
                return;
            } else {
                if (!TextUtils.isEmpty(content)) {
                    boolean isPhoneNumber = FormatUtil.isPhoneNumber(content);
                    boolean isEmail = FormatUtil.isEmail(content);
                    // CN accepts a phone number or an email; other regions accept only an email
                    // here, even though the area-code label can appear for a phone number.
                    if (EglsSupport.getInstance().isCNPublishment()) {
                        if (isPhoneNumber || isEmail) {
                            // The countdown starts before the request is sent; if the request
                            // fails, handleResultFromHelper ends it early.
                            mVerifyViewCDT.start();
                            if (isPhoneNumber) {
                                // The formatted number is written back into the field, and the
                                // helper's area code is placed in front of it to form the number
                                // sent with the request.
                                content = EglsPlatformHelper.getInstance().formatMobileNumber(content);
                                etGuestBindInput1.setText(content);
                                String mobileNumber = EglsPlatformHelper.getInstance().getAreaCode() + content;

                                //请求手机绑定账户,发送短信验证码
                                EglsPlatformHelper.getInstance().requestMobileBindVerify(mobileNumber, null);
                            } else if (isEmail) {
                                //请求邮箱绑定账户,发送邮箱验证码
                                EglsPlatformHelper.getInstance().requestMailBindVerify(content, null);
                            }
                        } else {
                            LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_74));
                        }
                    } else {
                        if (isEmail) {
                            mVerifyViewCDT.start();

                            //请求邮箱绑定账户,发送邮箱验证码
                            EglsPlatformHelper.getInstance().requestMailBindVerify(content, null);
                        } else {
                            LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_22));
                        }
                    }
                } else {
                    // Empty input gets a different prompt in CN than elsewhere, matching the kinds
                    // of account each region accepts.
                    if (!EglsSupport.getInstance().isCNPublishment()) {
                        LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_20));
                    } else {
                        LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_75));
                    }
                }
            }
        } else if (v.equals(btnGuestBindConfirm)) {
            // Checks run in this order: account present, account format for the region, code
            // present, password present, agreement checked. The first failure shows its own
            // message and stops.
            String account = etGuestBindInput1.getText().toString();
            String authCode = etGuestBindInput2.getText().toString();
            String pwdNew = etGuestBindInput3.getText().toString();

            if (!TextUtils.isEmpty(account)) {
                boolean isPhoneNumber = FormatUtil.isPhoneNumber(account);
                boolean isEmail = FormatUtil.isEmail(account);
                if (EglsSupport.getInstance().isCNPublishment()) {
                    if (!isPhoneNumber && !isEmail) {
                        LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_74));
                        return;
                    }
                } else {
                    if (!isEmail) {
                        LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_22));
                        return;
                    }
                }
                if (TextUtils.isEmpty(authCode)) {
                    LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_11));
                    return;
                } else {
                    if (TextUtils.isEmpty(pwdNew)) {
                        LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_2));
                        return;
                    } else {
                        if (isAgreementChecked) {
                            // Progress is shown before the bind call and hidden again when
                            // handleResultFromHelper receives the result.
                            showProgress();
                            if (isPhoneNumber) {
                                // Uses the same formatting as the code request, so the bind sends
                                // the same area-code-plus-number string as long as the area code
                                // has not been changed in between.
                                account = EglsPlatformHelper.getInstance().formatMobileNumber(account);
                                etGuestBindInput1.setText(account);
                                String mobileNumber = EglsPlatformHelper.getInstance().getAreaCode() + account;

                                //绑定手机账号
                                EglsPlatformHelper.getInstance().bindMobile(mobileNumber, authCode, pwdNew);
                            } else if (isEmail) {
                                //绑定邮箱账号
                                EglsPlatformHelper.getInstance().bindMail(account, authCode, pwdNew);
                            }
                        } else {
                            LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_27));
                            return;
                        }
                    }
                }
            } else {
                if (!EglsSupport.getInstance().isCNPublishment()) {
                    LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_20));
                } else {
                    LogUtil.toast(this, getString(R.string.egls_agp_sys_tip_75));
                }
                return;
            }
        } else if (v.equals(tvGuestBindAreaCode)) {
            // Shows the area-code list; picking an entry stores its index in the helper and
            // relabels this view from the helper.
            showPopSelectorDialog(new OnPopSelectorListener() {
                @Override
                public void onItemClicked(Dialog dialog, int position) {
                    // Without area-code data the pick is ignored, but the dialog still closes.
                    if (Settings.areaCodeInfos != null) {
                        LogUtil.debug(Settings.areaCodeInfos[position].getName());
                        LogUtil.debug(Settings.areaCodeInfos[position].getCode());

                        EglsPlatformHelper.getInstance().setAreaCodeIndex(position);
                        // From here on the label comes from getAreaCodeForUi, not from the
                        // underlined first entry that setGuestBindUI4Egls sets.
                        tvGuestBindAreaCode.setText(EglsPlatformHelper.getInstance().getAreaCodeForUi());
                    }
                    dialog.dismiss();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * A missing user record closes the screen right after creation. finish does not end this
     * method; the activity closes after onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //判断记录是否存在
        if (!EglsNative.isHaveUserRecord()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before the activity is torn down so that no later tick writes to
        // the get-code view.
        mVerifyViewCDT.cancel();
        super.onDestroy();
    }

    /**
     * The isBackKey argument is not read. In the form this goes back to the channel-choice view
     * and keeps the activity open. On the choice view it reports a cancel to the handler, if there
     * is one, with code 1 and the text "cancel", and then closes.
     */
    @Override
    protected void onPressCross(boolean isBackKey) {
        if (action == Action.UI.GUEST_BIND_EGLS.ordinal()) {
            action = Action.UI.GUEST_BIND_BASE.ordinal();
            changeUI(ibGuestBindClose);
        } else if (action == Action.UI.GUEST_BIND_BASE.ordinal()) {
            //回调帐号绑定结果
            if (EglsSupport.getInstance().isHaveSDKActionHandler()) {
                EglsSupport.getInstance().getSDKActionHandler().onHandleChannelBind(1, null, null, "cancel");
            }

            closeSelf();
        }
    }

    /**
     * 验证码倒计时器
     */
    private class VerifyViewCDT extends CountDownTimer {

        /**
         * Set on the first tick rather than in start(), and cleared in onFinish; the get-code
         * click handler reads it to ignore repeated requests.
         */
        private boolean isStarted = false;

        public VerifyViewCDT(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public boolean isStarted() {
            return isStarted;
        }

        /**
         * Locks the control and shows the remaining whole seconds between two texts. Integer
         * division truncates, so a millisUntilFinished of 59500 shows 59.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            if (asmstvGuestBindGetVerifyCode != null) {
                isStarted = true;
                asmstvGuestBindGetVerifyCode.setClickable(false);
                asmstvGuestBindGetVerifyCode.setBackgroundResource(com.norlavex.support.R.drawable.egls_support_shape_r12_666666);
                asmstvGuestBindGetVerifyCode.setText(getString(R.string.egls_agp_sys_tip_34) + millisUntilFinished / 1000 + getString(R.string.egls_agp_sys_tip_35));
            }
        }

        /**
         * Runs when the timer ends and is also called directly by handleResultFromHelper on a
         * failed code request. It restores the clickable control with its default text and
         * background.
         */
        @Override
        public void onFinish() {
            asmstvGuestBindGetVerifyCode.setClickable(true);
            asmstvGuestBindGetVerifyCode.setBackgroundResource(com.norlavex.support.R.drawable.egls_support_selector_common_button_r12);
            asmstvGuestBindGetVerifyCode.setText(getString(R.string.egls_agp_newaccount_text_3));
            // Cleared last, after the view is restored, so the next get-code click is accepted
            // again.
            isStarted = false;
        }
    }
}
