/*
 * Shows a two-button dialog in one of two modes chosen by type. Type 0 offers a problem-feedback
 * screen, and any other value offers to email the address held in the email field. The views are
 * looked up in onCreate, then updateTexts fills the title and tip for the mode. On confirm the
 * dialog is cancelled first and then either opens the feedback activity or asks the user to pick a
 * mail app through a chooser. Cancel only closes the dialog.
 */
package app.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvodex.paymentuserinfo.PaymentCenterFeedBack;

import solnefen.PayLogger;

/**
 * 自定义FQS弹出框
 */
public class FeedbackDialog extends Dialog implements View.OnClickListener {

    /**
     * 取消按钮
     */
    public Button btnCancel;

    /**
     * 确认按钮
     */
    public Button btnOk;

    /**
     * 提示文本
     */
    public TextView tvTip;

    /**
     * 弹出框标题
     */
    public TextView tvTitle;

    /**
     * 邮箱
     */
    public String email = "support@service.example";

    /**
     * 上下文
     */
    public Context context;

    /**
     * 类型：0-》问题反馈  其他-》联系邮箱
     */
    public int type = 0;
    
    /**
     * @param context
     * @param themeResId
     */
    public FeedbackDialog(Context context, int themeResId, int type) {
        // themeResId is passed straight to Dialog. The type stays fixed unless the field is
        // changed and updateTexts is called again.
        super(context, themeResId);
        this.context = context;
        this.type = type;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(
                ResourceUtil.getLayoutId("paycenter_fqs_dialog"), null);
        setContentView(view);
        btnCancel = (Button) findViewById(ResourceUtil.getId("btn_fqs_cancel"));
        btnCancel.setOnClickListener(this);

        btnOk = (Button) findViewById(ResourceUtil.getId("btn_fqs_ok"));
        btnOk.setOnClickListener(this);

        tvTip = (TextView) findViewById(ResourceUtil.getId("tv_tip"));
        tvTitle = (TextView) findViewById(ResourceUtil.getId("tv_dialog_title"));
        // 切换提示文本
        updateTexts();
    }

    /**
     * 切换提示文本
     */
    public final void updateTexts() {
        // This relies on tvTitle and tvTip from onCreate, so calling it before the dialog is
        // created throws a NullPointerException.
        if (type == 0){
            tvTitle.setText("问题反馈");
            tvTip.setText("给示例团队反馈问题");
        } else {
            tvTitle.setText("联系邮箱");
            // The tip shows whatever email holds at call time.
            tvTip.setText("发送邮件到:"+email);
        }

    }

    @Override
    public void onClick(View v) {
        // These are two separate ifs, but a view cannot be both buttons, so at most one branch
        // runs.
        if (v== btnCancel) {
            cancel();
        }
        if (v== btnOk) {
            cancel();
            if (type == 0) {
                Intent intent = new Intent(context, PaymentCenterFeedBack.class);
                // 判断这个Context是否为Activity,非Activity则跳转时需设置Activity启动模式
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } else {
                // If no app handles the mail intent, the exception is only logged, and by then the
                // dialog is already closed.
                try {
                    Uri uri = Uri.parse("mailto:" + email);
                    Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                    it.putExtra(Intent.EXTRA_SUBJECT, "问题反馈");// 主题
                    it.putExtra(Intent.EXTRA_TEXT, "这是内容");// 内容
                    it.putExtra(Intent.EXTRA_EMAIL, new String[]{email});// 发给
                    it.putExtra(Intent.EXTRA_CC, new String[]{email});// 抄送
                    it.putExtra(Intent.EXTRA_BCC, new String[]{email});// 暗送
                    context.startActivity(Intent.createChooser(it, "请选择邮件类应用"));
                } catch (ActivityNotFoundException e) {
                    PayLogger.getInstance().error("FQSDialog", e);
                }
            }
        }
    }

    
}
