/*
 * Serializable user profile holding ids, name, sex, birthday, avatar URI, score, phone, a new-user
 * flag, a token and a list of UserCookie. It has plain getters and setters with no checks, and
 * getCookie returns the stored list itself. Numeric fields default to 0 and strings to null when
 * never set.
 */
package com.draderen.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class User  implements Serializable {
	

	private int  userId ; //用户编号
	private String   userName ; //用户名
	/**
	 * Kept as a raw int; no mapping of its values appears here.
	 */
	private int  userSex ; //性别
	private String   userBirthday ; //生日
	private String   userAvatar ;//头像
	private int  userScore ; //积分
	private String   userPhone ; //手机号码
	private boolean   newPeople; //是否为新用户
	/**
	 * Token and cookie list are ordinary fields, so they are written out along with the rest
	 * whenever a User is serialized.
	 */
	private String   token ;
	/**
	 * UserCookie must be Serializable too, or writing a User with a non-empty list throws
	 * NotSerializableException.
	 */
	private ArrayList<UserCookie> cookie;
	
	
	public int getUserId() {
		return userId;
	}
	public String getUserName() {
		return userName;
	}
	public int getUserSex() {
		return userSex;
	}
	public String getUserBirthday() {
		return userBirthday;
	}
	public String getUserAvatar() {
		return userAvatar;
	}
	public int getUserScore() {
		return userScore;
	}
	public String getUserPhone() {
		return userPhone;
	}
	public boolean isNewPeople() {
		return newPeople;
	}
	public String getToken() {
		return token;
	}
	
	public ArrayList<UserCookie> getCookie() {
		return cookie;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setUserSex(int userSex) {
		this.userSex = userSex;
	}
	public void setUserBirthday(String userBirthday) {
		this.userBirthday = userBirthday;
	}
	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}
	public void setUserScore(int userScore) {
		this.userScore = userScore;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	public void setNewPeople(boolean newPeople) {
		this.newPeople = newPeople;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setCookie(ArrayList<UserCookie> cookie) {
		this.cookie = cookie;
	}


	
	 

}
