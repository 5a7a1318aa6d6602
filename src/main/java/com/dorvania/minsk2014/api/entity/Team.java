/*
 * Holds a team's id and the resource ids of its name, logo and shirt, and can travel through
 * intents and saved state as a Parcelable.
 */
package com.dorvania.minsk2014.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Team implements Parcelable {
	public final String id;
	public final int nameId;
	public final int logoId;
	public final int tshirtId;

	public Team(String id, int nameId, int logoId, int tshirtId) {
		this.id = id;
		this.nameId = nameId;
		this.logoId = logoId;
		this.tshirtId = tshirtId;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them.
	 */
	public Team(Parcel in) {
		id = in.readString();
		nameId = in.readInt();
		logoId = in.readInt();
		tshirtId = in.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeInt(nameId);
		dest.writeInt(logoId);
		dest.writeInt(tshirtId);
	}

	/**
	 * Android finds this field by name to rebuild teams from a parcel.
	 */
	public static Parcelable.Creator<Team> CREATOR = new Parcelable.Creator<Team>() {
		@Override
		public Team createFromParcel(Parcel source) {
			return new Team(source);
		}

		@Override
		public Team[] newArray(int size) {
			return new Team[size];
		}
	};
}
