/*
 * Account data for a user, filled through setters and persisted to a PrefsStore. saveUser writes
 * each field, encoded with ValueEncoder, under fixed keys, and cleanUser overwrites the same keys
 * with blanks and false. Several getters normalise their field on the way out, so saveUser stores
 * the cleaned values rather than the raw ones. Some store keys differ from the field names: the
 * session goes to "session_id", the avatar to "logo" and the password to "upass".
 */
package app.model2;

import android.content.Context;
import android.text.TextUtils;

import solnefen.PrefsStore;

import app.payment.ValueEncoder;

import java.io.Serializable;

public class UserInfo implements Serializable {
    public static final String USER_DEFAULT = "x";
    public static final String USER_TYPE_AUTO = "auto";
    public static final String USER_TYPE_NORMAL = "normal";
    public String avator;
    public String birthday;
    public boolean isAuthenticated;
    public String loginTime;
    public String loginType;
    public String maYiCoin;
    public boolean modify_password;
    public String name;
    public String pass;
    public String phone;
    public String session;
    public String token;
    public String uid;
    public String userType;
    public String voucher_balance;

    /**
     * New instances start with userType "auto" and modify_password false until a setter changes
     * them.
     */
    public UserInfo() {
        this.userType = USER_TYPE_AUTO;
        this.modify_password = false;
    }

    /**
     * Writes plain empty strings and false under the same keys saveUser uses, so the stored
     * account reads back as blank; the in-memory fields of this object are not touched.
     */
    public void cleanUser(Context context, UserInfo userInfo) {
        PrefsStore ps = PrefsStore.getInstance(context);
        ps.putString("uid", "");
        ps.putString("name", "");
        ps.putString("userType", "");
        ps.putString("loginTime", "");
        ps.putString("loginType", "");
        ps.putString("phone", "");
        ps.putString("session_id", "");
        ps.putString("logo", "");
        ps.putString("upass", "");
        ps.putBoolean("modify_aotu_pass", false);
    }

    /**
     * Returns "" when avator is null, empty or the literal text "null"; otherwise returns the
     * value. getName, getPass, getPhone and getUserType follow the same rule.
     */
    public String getAvator() {
        if (TextUtils.isEmpty(this.avator) || this.avator.equals("null") || this.avator.equals("")) {
            return "";
        }
        return this.avator + "";
    }

    public String getBirthday() {
        return this.birthday;
    }

    /**
     * Has a side effect: a null, empty or whitespace-only loginTime is replaced in the field by
     * "0" before returning, so a later read of the field also sees "0".
     */
    public String getLoginTime() {
        if (this.loginTime == null || this.loginTime.trim().equals("")) {
            this.loginTime = "0";
        }
        return this.loginTime + "";
    }

    public String getLoginType() {
        // Appending "" turns a null field into the four-character text "null" rather than null;
        // getMaYiCoin, getUid and getVoucherBalance behave the same way.
        return this.loginType + "";
    }

    public String getMaYiCoin() {
        return this.maYiCoin + "";
    }

    public String getName() {
        if (TextUtils.isEmpty(this.name) || this.name.equals("null") || this.name.equals("")) {
            return "";
        }
        return this.name + "";
    }

    public String getPass() {
        if (TextUtils.isEmpty(this.pass) || this.pass.equals("null") || this.pass.equals("")) {
            return "";
        }
        return this.pass + "";
    }

    public String getPhone() {
        if (TextUtils.isEmpty(this.phone) || this.phone.equals("null") || this.phone.equals("")) {
            return "";
        }
        return this.phone + "";
    }

    public String getSession() {
        // Unlike most getters here, session and token are returned raw and may be null.
        return this.session;
    }

    public String getToken() {
        return this.token;
    }

    public String getUid() {
        return this.uid + "";
    }

    public String getUserType() {
        if (TextUtils.isEmpty(this.userType) || this.userType.equals("null") || this.userType.equals("")) {
            return "";
        }
        return this.userType + "";
    }

    public String getVoucherBalance() {
        return this.voucher_balance + "";
    }

    public boolean isAuthenticated() {
        return this.isAuthenticated;
    }

    public boolean isModify_password() {
        return this.modify_password;
    }

    /**
     * Reads from the userInfo argument, not from this object, so a caller can save another
     * instance. Values pass through the getters first: for example a null phone is stored as the
     * encoding of "", and an empty loginTime as the encoding of "0". Birthday, token, maYiCoin,
     * voucher_balance and isAuthenticated are not written.
     */
    public void saveUser(Context context, UserInfo userInfo) {
        PrefsStore ps = PrefsStore.getInstance(context);
        ps.putString("uid", ValueEncoder.encode(userInfo.getUid()));
        ps.putString("name", ValueEncoder.encode(userInfo.getName()));
        ps.putString("userType", ValueEncoder.encode(userInfo.getUserType()));
        ps.putString("loginTime", ValueEncoder.encode(userInfo.getLoginTime()));
        ps.putString("loginType", ValueEncoder.encode(userInfo.getLoginType()));
        ps.putString("phone", ValueEncoder.encode(userInfo.getPhone()));
        ps.putString("session_id", ValueEncoder.encode(userInfo.getSession()));
        ps.putString("logo", ValueEncoder.encode(userInfo.getAvator()));
        ps.putString("upass", ValueEncoder.encode(userInfo.getPass()));
        ps.putBoolean("modify_aotu_pass", userInfo.isModify_password());
    }

    public void setAuthenticated(boolean z) {
        this.isAuthenticated = z;
    }

    public void setAvator(String str) {
        this.avator = str;
    }

    public void setBirthday(String str) {
        this.birthday = str;
    }

    public void setLoginTime(String str) {
        this.loginTime = str;
    }

    public void setLoginType(String str) {
        this.loginType = str;
    }

    public void setMaYiCoin(String str) {
        this.maYiCoin = str;
    }

    public void setModify_password(boolean z) {
        this.modify_password = z;
    }

    public void setName(String str) {
        this.name = str;
    }

    public void setPass(String str) {
        this.pass = str;
    }

    public void setPhone(String str) {
        this.phone = str;
    }

    public void setSession(String str) {
        this.session = str;
    }

    public void setToken(String str) {
        this.token = str;
    }

    public void setUid(String str) {
        this.uid = str;
    }

    public void setUserType(String str) {
        this.userType = str;
    }

    public void setVoucherBalance(String str) {
        this.voucher_balance = str;
    }

    /**
     * Lists uid, name, loginTime, phone, session, userType, loginType and avator as raw fields, so
     * nulls print as "null"; pass and token are left out.
     */
    @Override
    public String toString() {
        return "UserBean [uid=" + this.uid + ", name=" + this.name + ", logintime=" + this.loginTime + ", phone=" + this.phone + ", session=" + this.session + ", userType=" + this.userType + ", loginType=" + this.loginType + ", avator=" + this.avator + "]";
    }
}
