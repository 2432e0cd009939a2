/*
 * On click, checks the VerifyPage input and reports the outcome to the page's listeners. When the
 * page needs verification, it builds a JSON result and sets it as the clicked view's tag. It then
 * calls every success listener with that view. Otherwise it clears the input field, marks the page
 * unverified and calls every fail listener.
 */
package app.payment;

import android.text.TextUtils;
import android.view.View;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import app.form.VerifyPage;

public final class VerifyClickListener implements View.OnClickListener {

	public final VerifyPage owner;

	public VerifyClickListener(VerifyPage owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		// The message is stored under errMsg unless the input passes the pattern, in which case
		// the key becomes action.
		String key = "errMsg";
		if(VerifyPage.needsVerify(owner)) {
			JSONObject ontapJson = new JSONObject();
			try {
				String message;
				if (!TextUtils.isEmpty(owner.getInput())) {
					// 输入须为8到32位字母或数字
					if (owner.getInput().matches("[A-Za-z0-9]{8,32}")) {
						// Valid input also stores the page's value under value, next to the action
						// result.
						owner.setVerified(true);
						ontapJson.put("value", owner.getValue());
						key = "action";
						message = VerifyPage.getResult(owner);
					} else {
						PaymentConstants strings = PaymentConstants.current;
						// Invalid input: the message is the enterCorrect template with the
						// reduceCoupon label put in its %s.
						message = String.format(strings.enterCorrect, strings.reduceCoupon);
					}
				} else {
					PaymentConstants strings = PaymentConstants.current;
					message = String.format(strings.notEmpty, strings.reduceCoupon);
				}
				ontapJson.put(key, message);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Set before the loop, so the view handed to each success listener carries the JSON as
			// its tag.
			v.setTag(ontapJson);
			Iterator iterator = VerifyPage.getSuccessListeners(owner).iterator();

			while (iterator.hasNext()) {
				((View.OnClickListener) iterator.next()).onClick(v);
			}

		} else {
			// Clearing the input and resetting the verified flag happen before the fail listeners
			// run.
			owner.inputField.clear();
			owner.setVerified(false);
			Iterator iterator1 = VerifyPage.getFailListeners(owner).iterator();

			while (iterator1.hasNext()) {
				((View.OnClickListener) iterator1.next()).onClick(v);
			}

		}
	}
}
