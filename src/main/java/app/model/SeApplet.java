/*
 * Carries one account's profile and login data between Android components as a Parcelable.
 * writeToParcel writes thirteen values in a fixed order. The Parcel constructor and readFromParcel
 * read them back in that same order, and CREATOR is delegated to SeAppletCreator.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.payment.SeAppletCreator;

public class SeApplet implements Parcelable {
	public SeApplet() {
	}

	/**
	 * Fills the fields from a Parcel that was produced by writeToParcel.
	 */
	public SeApplet(Parcel source) {
		readFromParcel(source);
	}

	public String name;
	public String logo;
	public String uid;
	public String phone;
	public String avator;
	public String loginType;
	public String session;
	public String loginTime;
	public String userType;
	/**
	 * The only int field; in the parcel it sits between userType and avator.
	 */
	public int flag;
	public String extra;
	public String password;
	public String upass;

	public String getName() {
		return name;
	}

	// 读取顺序须与writeToParcel一致
	public void readFromParcel(Parcel source) {
		this.name = source.readString();
		this.uid = source.readString();
		this.phone = source.readString();
		this.logo = source.readString();
		this.loginType = source.readString();
		this.session = source.readString();
		this.loginTime = source.readString();
		this.userType = source.readString();
		this.flag = source.readInt();
		this.avator = source.readString();
		this.extra = source.readString();
		this.password = source.readString();
		this.upass = source.readString();
	}

	/**
	 * Android looks up this static field to rebuild instances; here the work goes to
	 * SeAppletCreator.
	 */
	public static final Parcelable.Creator<SeApplet> CREATOR = new SeAppletCreator();

	public String getAvator() {
		return avator;
	}

	@Override
	public int describeContents() {
		// Returns 0 because nothing written to the parcel is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The sequence name, uid, phone, logo, then the rest differs from the order the fields are
		// declared in, and readFromParcel must follow this write order.
		dest.writeString(name);
		dest.writeString(uid);
		dest.writeString(phone);
		dest.writeString(logo);
		dest.writeString(loginType);
		dest.writeString(session);
		dest.writeString(loginTime);
		dest.writeString(userType);
		dest.writeInt(flag);
		dest.writeString(avator);
		dest.writeString(extra);
		dest.writeString(this.password);
		dest.writeString(upass);
	}
}
