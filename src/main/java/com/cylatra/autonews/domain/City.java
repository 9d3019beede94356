package com.cylatra.autonews.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A province or city of the area table (AreaDao: _id, name, pid). A province's pid is ROOT_PID, a
 * city's the id of its province. The area picker hands the chosen one back in an Intent, so it is
 * Parcelable. An empty City (the no-argument constructor) has no id and no name.
 */
public class City implements Parcelable {
	public static final Integer ROOT_PID = 0;

	private Integer _id;
	private String name;
	private Integer pid;

	public City() {
	}

	public City(int _id, String name, int pid) {
		this._id = _id;
		this.name = name;
		this.pid = pid;
	}

	public Integer get_id() {
		return _id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeValue(_id);
		dest.writeString(name);
		dest.writeValue(pid);
	}

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {

		@Override
		public City createFromParcel(Parcel source) {
			City city = new City();
			city._id = (Integer) source.readValue(Integer.class.getClassLoader());
			city.name = source.readString();
			city.pid = (Integer) source.readValue(Integer.class.getClassLoader());
			return city;
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};
}
