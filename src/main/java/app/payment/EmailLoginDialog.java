/*
 * A title-less login dialog that inflates its layout by name through ResourceUtil and registers
 * itself as the one click listener for the cancel button, the submit button and a
 * password-visibility toggle. onClick tells these three apart by comparing the clicked view with
 * the stored references. Submit first requires both the user name and the password to be
 * non-empty, and otherwise shows a toast and stops; with both filled it hands a Runnable to the
 * TaskExecutor singleton. The toggle flips a flag and switches the password field's input type and
 * icon to match.
 */
package app.payment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import solnefen.ToastUtils;

public class EmailLoginDialog extends Dialog implements android.view.View.OnClickListener
{

	public EditText userNameEdit;
	public EditText passwordEdit;
	public Button submitButton;
	public Button cancelButton;
	public ImageView togglePasswordView;
	public Context context;

	/**
	 * 控制密码显示状态
	 */
	public boolean passwordVisible = false;

	/**
	 * Keeps the context for the toast in onClick and for the looper and preferences lookups made
	 * during onCreate.
	 */
	public EmailLoginDialog(Context context)
	{
		super(context);
		this.context = context;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
    	super.onCreate(savedInstanceState);
    	// A window feature must be requested before setContentView; Android throws if a feature is
    	// requested after content has been added.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView((RelativeLayout)getLayoutInflater().inflate(ResourceUtil.getLayoutId("paycenter_dialog_login_email"), null));
		
		cancelButton = (Button) findViewById(ResourceUtil.getId("btn_mail_cancel"));
		cancelButton.setOnClickListener(this);
		submitButton = (Button) findViewById(ResourceUtil.getId("btn_mail_submit"));
		submitButton.setOnClickListener(this);
		userNameEdit = (EditText) findViewById(ResourceUtil.getId("et_mail_user_name"));
		passwordEdit = (EditText) findViewById(ResourceUtil.getId("et_mail_password"));
		togglePasswordView = (ImageView) findViewById(ResourceUtil.getId("iv_mail_display_pass"));
		togglePasswordView.setOnClickListener(this);
		
		new Handler(context.getMainLooper());
		hideSoftInput();
	}
	
	@Override
    public void onClick(View v) 
	{
		// The view fields are assigned only in onCreate, so clicks are only handled correctly once
		// the dialog has been created.
		if (v == cancelButton) 
		{
			cancel();
		}
		if (v == submitButton) 
		{
			Editable pwdEditable = passwordEdit.getText();
			Editable userEditable = userNameEdit.getText();
			// A field counts as empty only when its text is null or has length zero, so input made
			// only of spaces passes this check.
			if (pwdEditable == null || pwdEditable.toString().equals("")
					|| userEditable == null
							|| userEditable.toString().equals(""))
			{
				ToastUtils.showLongToast(context, "请将信息填写完整~");
				return;
			}
			
			Runnable task = new Runnable() {
				@Override
				public void run() 
				{
				}
			};
			TaskExecutor.getInstance().execute(task);

		}
		if (v == togglePasswordView) 
		{
			// The flag starts false, so the first tap shows the password.
			passwordVisible = !passwordVisible;
			if (passwordVisible) 
			{
				// 144 is InputType's visible-password variation; 129, used below, is the text
				// class plus the password variation, which masks the input.
				passwordEdit.setInputType(144);
				togglePasswordView.setImageResource(ResourceUtil.getDrawableId("pay_display_password"));
			} else
			{
				passwordEdit.setInputType(129);
				togglePasswordView.setImageResource(ResourceUtil.getDrawableId("pay_undisplay_password"));
			}
		}

	}

	public final void hideSoftInput()
	{
		PaymentPreferences.getInstance(context);
	}

}
