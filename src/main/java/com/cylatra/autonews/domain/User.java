package com.cylatra.autonews.domain;

import com.cylatra.autonews.R;

/**
 * The signed-in user, one row of UserDao's table (_id, nickname, phoneno, province, city,
 * district, sex, birthday, token, face, isUpload). province, city and district are area ids (0 when
 * unset); sex is 1 male, 0 female, -1 not given; birthday is yyyy-MM-dd or "null"; face the avatar
 * URL; isUpload 1 while profile changes still have to reach the server.
 */
public class User {
	private int _id;
	private String nickname;
	private String phoneno;
	private Integer province;
	private Integer city;
	private Integer district;
	private Integer sex;
	private String birthday;
	private String token;
	private String face;
	private int isUpload;

	public User(int _id, String nickname, String phoneno, int province, int city, int district,
			int sex, String birthday, String token, String face, int isUpload) {
		this._id = _id;
		this.nickname = nickname;
		this.phoneno = phoneno;
		this.province = province;
		this.city = city;
		this.district = district;
		this.sex = sex;
		this.birthday = birthday;
		this.token = token;
		this.face = face;
		this.isUpload = isUpload;
	}

	public int get_id() {
		return _id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhoneno() {
		return phoneno;
	}

	public Integer getProvince() {
		return province;
	}

	public void setProvince(Integer province) {
		this.province = province;
	}

	public Integer getCity() {
		return city;
	}

	public void setCity(Integer city) {
		this.city = city;
	}

	public Integer getDistrict() {
		return district;
	}

	public Integer getSex() {
		return sex;
	}

	public void setSex(Integer sex) {
		this.sex = sex;
	}

	/**
	 * The string resource naming the sex: male for 1, female for 0, "secret" for anything else.
	 */
	public int getSexRes() {
		if (sex == 1) {
			return R.string.sex_male;
		} else if (sex == 0) {
			return R.string.sex_female;
		}
		return R.string.sex_secret;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getToken() {
		return token;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}
}
