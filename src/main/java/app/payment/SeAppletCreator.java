/*
 * Lets Android rebuild SeApplet objects from a Parcel by handing the parcel to SeApplet's Parcel
 * constructor. It also makes typed arrays for Parcelable lists.
 */
package app.payment;

import android.os.Parcel;
import android.os.Parcelable;

import app.model.SeApplet;

/**
 * Rebuilds a SeApplet from the parcel its writeToParcel filled.
 */
public class SeAppletCreator implements Parcelable.Creator<SeApplet> {
	@Override
	public SeApplet createFromParcel(Parcel source) {
		return new SeApplet(source);
	}

	@Override
	public SeApplet[] newArray(int size) {
		return new SeApplet[size];
	}
}
