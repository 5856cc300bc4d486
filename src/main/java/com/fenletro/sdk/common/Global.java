/*
 * Static session state read by every screen; LoginView fills the user fields after a successful
 * login.
 */
package com.fenletro.sdk.common;

/**
 * 全局变量: 当前登录的用户与游戏的应用编号
 */
public class Global {
	/** 游戏在启动SDK之前设置 */
	public static String mAppId;
	public static String userName;
	public static String password;
	/** 绑定的手机号,没有绑定时为空 */
	public static String contact;
}
