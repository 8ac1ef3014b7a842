/*
 * Plain bean for a user. Login.getUser sets only userId and leaves userCname null.
 */
package jes.pub.entity;

/**
 * 用户（JES_USER 表的一行）。
 */
public class User {
	private String userId;

	private String userCname; //中文名

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserCname() {
		return userCname;
	}

	public void setUserCname(String userCname) {
		this.userCname = userCname;
	}
}
