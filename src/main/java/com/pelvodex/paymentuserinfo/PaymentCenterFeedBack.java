/*
 * One click handler reads the three inputs, turns the checked radio button into its position
 * within the group, and sends everything in one sendFeedback call with an empty second argument.
 * On success it toasts and finishes on the UI thread. On error it only toasts the error text and
 * keeps the inputs for another try.
 */
package com.pelvodex.paymentuserinfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import account.AccountServiceFactory;
import account.ResponseCallback;
import app.payment.ResourceUtil;
import solnefen.ToastUtils;

/**
 * The SDK's feedback screen, which the feedback dialog opens: the question, the kind of contact (QQ, phone or
 * email, in that order 0, 1, 2) and the contact go to the server (AccountService.sendFeedback); a success
 * says thanks and closes the screen.
 */
public class PaymentCenterFeedBack extends Activity {
    public EditText questionInput;
    public RadioGroup contactKinds;
    public EditText contactInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourceUtil.init(this);
        setTitle("问题反馈");
        setContentView(ResourceUtil.getLayoutId("paycenter_activity_feed_back"));
        questionInput = (EditText) findViewById(ResourceUtil.getId("et_feedback_question"));
        contactKinds = (RadioGroup) findViewById(ResourceUtil.getId("rg_feedback_contact"));
        contactInput = (EditText) findViewById(ResourceUtil.getId("et_feedback_contact"));
        findViewById(ResourceUtil.getId("btn_feedback_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The kind is the checked button's position among all children of the group, so
                // the layout's child order defines the codes. With nothing checked, the id is -1,
                // findViewById finds no view, and indexOfChild of null gives -1.
                int kind = contactKinds.indexOfChild(findViewById(contactKinds.getCheckedRadioButtonId()));
                // The question and contact are trimmed; empty values are sent unchanged, with no
                // local check.
                AccountServiceFactory.getAccountService(PaymentCenterFeedBack.this).sendFeedback(
                        questionInput.getText().toString().trim(), "", kind,
                        contactInput.getText().toString().trim(), new ResponseCallback() {
                            @Override
                            public void onResponse(Object response) {
                                // Thanks the user, then closes the screen on the UI thread, so it
                                // closes only after a confirmed send.
                                ToastUtils.showLongToast(PaymentCenterFeedBack.this, "感谢您的反馈~");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onResponseError(Object error) {
                                // Shows whatever String.valueOf gives for the error object; the
                                // screen stays open with its inputs kept.
                                ToastUtils.showLongToast(PaymentCenterFeedBack.this, String.valueOf(error));
                            }
                        });
            }
        });
    }
}
