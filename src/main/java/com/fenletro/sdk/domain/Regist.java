/*
 * Account row kept by DbUtils: code holds the user name and password holds the password as
 * entered.
 */
package com.fenletro.sdk.domain;

/**
 * 帐号信息,保存在userInfo.db中
 */
public class Regist {
	public String code;
	public String password;
}
