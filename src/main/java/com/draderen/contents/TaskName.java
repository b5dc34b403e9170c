/*
 * Constant string keys, one per kind of network call, so code handling an answer can tell which
 * call it belongs to by comparing the key.
 */
package com.draderen.contents;

/**
 * Names of the network tasks, handed back with each response.
 */
public class TaskName {
	/**
	 * Every value differs from every other, so equals never confuses two tasks; a new task needs a
	 * new distinct value.
	 */
	public static final String TASK_LOGIN = "taskLogin";
	public static final String REG_USER = "regUser";
	public static final String VERIFY_PHONE = "verifyPhone";
	public static final String SEND_CODE = "sendCode";
	public static final String REG_VERIFY_PHONE = "regVerifyPhone";
	public static final String FIND_USER = "findUser";
	public static final String USER_INFO = "userInfo";
	public static final String UPDATE_USER = "updateUser";
	public static final String GET_IMAGE_TOKEN = "getImageToken";
	public static final String FEED_BACK = "feedBack";
	public static final String THEME_TABS = "themeTabs";
	public static final String THEME_LIST = "themeList";
	public static final String THEME_INFO = "themeInfo";
	public static final String SHARE_NUM = "shareNum";
	public static final String COLL_OR_CANCEL = "collOrCancel";
	public static final String MY_COLL = "myColl";
	public static final String COMMENT_LIST = "commentList";
	public static final String SEND_COMMENT = "sendComment";
	public static final String WEIXIN_AUTH_INFO = "weixinAuthInfo";
	public static final String WEIXIN_GET_USER_INFO = "weixinGetUserInfo";
}
