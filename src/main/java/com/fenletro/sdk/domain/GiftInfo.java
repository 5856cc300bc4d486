/*
 * Plain holder for one gift list row, where giftType carries the gift's id.
 */
package com.fenletro.sdk.domain;

/**
 * 礼包列表中的一行
 */
public class GiftInfo {
	public String giftName;
	/** 礼包的id */
	public String giftType;
	public String giftTime;
	public String giftPic;
}
