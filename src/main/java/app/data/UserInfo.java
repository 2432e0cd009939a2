/*
 * Holds one user's profile as eleven strings, built either from a JSON object or from a Parcel. It
 * offers masked forms of the name, identity number and phone for display, plus two boolean checks.
 * Fields start as "", JSON keys that are missing read as "", and a Parcel restores what
 * writeToParcel wrote. Parcel strings are read back by position, so the Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package app.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

public class UserInfo implements Parcelable {

    public String uid = "";
    public String username = "";
    public String email = "";
    public String phone = "";
    public String authenticated = "";
    public String realName = "";
    public String identityNumber = "";
    public String tourist = "";
    public String personalInfo = "";
    public String authState = "";
    public String modified = "";

    /**
     * Reads the eleven strings in the order writeToParcel writes them; a new field must be added
     * at the same position in both.
     */
    public UserInfo(Parcel parcel) {
        uid = parcel.readString();
        username = parcel.readString();
        email = parcel.readString();
        phone = parcel.readString();
        authenticated = parcel.readString();
        realName = parcel.readString();
        identityNumber = parcel.readString();
        tourist = parcel.readString();
        personalInfo = parcel.readString();
        authState = parcel.readString();
        modified = parcel.readString();
    }

    public String getPhone() {
        return phone;
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {

        @Override
        public UserInfo createFromParcel(Parcel parcel) {
            return new UserInfo(parcel);
        }

        @Override
        public UserInfo[] newArray(int i) {
            return new UserInfo[i];
        }
    };

    /**
     * A null json leaves every field as "". The JSON keys differ from the field names; for
     * example, realName comes from "cname".
     */
    public UserInfo(JSONObject json) {
        if (json != null) {
            uid = json.optString("uid");
            username = json.optString("username");
            email = json.optString("email");
            phone = json.optString("phone");
            authenticated = json.optString("isAuthenticated");
            realName = json.optString("cname");
            identityNumber = json.optString("cidentity");
            tourist = json.optString("is_tourist");
            personalInfo = json.optString("pi");
            authState = json.optString("auth_state");
            modified = json.optString("is_modified");
        }
    }

    public String getRealName() {
        return realName;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Keeps the first and last characters and stars the rest, so "ABCD" becomes "A**D". A
     * one-character or empty name is returned unchanged.
     */
    public String getMaskedName() {
        if (!TextUtils.isEmpty(realName)) {
            int len = realName.length();
            if (len > 1) {
                char[] content = realName.toCharArray();
                // With two characters the loop below would mask nothing, so the second character
                // is starred directly: "AB" becomes "A*".
                if (len == 2) {
                    content[1] = '*';
                } else {
                    for (int i = 1; i < len - 1; i++) {
                        content[i] = '*';
                    }
                }
                return new String(content);
            }
        }
        return realName;
    }

    /**
     * Masks only when the value is longer than 8 characters, keeping the first four and the last
     * four. A 9-character value masks just index 4, and an 18-character one gets 10 stars.
     */
    public String getMaskedIdentity() {
        if (!TextUtils.isEmpty(identityNumber)) {
            int len = identityNumber.length();
            if (len > 8) {
                char[] content = identityNumber.toCharArray();
                for (int i = 4; i < len - 4; i++) {
                    content[i] = '*';
                }
                return new String(content);
            }
        }
        return identityNumber;
    }

    /**
     * For more than six characters, stars indices 3 to 6 and keeps the rest: "12345678901" becomes
     * "123****8901", and "1234567" becomes "123****".
     */
    public String getMaskedPhone() {
        if (!TextUtils.isEmpty(phone)) {
            int len = phone.length();
            if (len > 6) {
                char[] content = phone.toCharArray();
                content[3] = '*';
                content[4] = '*';
                content[5] = '*';
                content[6] = '*';
                return new String(content);
            }
        }
        return phone;
    }

    /**
     * True only for the exact text "true"; "TRUE" or "1" count as false.
     */
    public boolean isAuthenticated() {
        return "true".equals(authenticated);
    }

    /**
     * True only when modified is exactly "1".
     */
    public boolean isModified() {
        return "1".equals(this.modified);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(uid);
        parcel.writeString(username);
        parcel.writeString(email);
        parcel.writeString(phone);
        parcel.writeString(authenticated);
        parcel.writeString(realName);
        parcel.writeString(identityNumber);
        parcel.writeString(tourist);
        parcel.writeString(personalInfo);
        parcel.writeString(authState);
        parcel.writeString(modified);
    }
}
