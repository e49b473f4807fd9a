/*
 * Plain data holder for one payment method: an id, a type string, a minimum amount and a currency,
 * all kept as strings and set or read only through the accessors below.
 */
package com.eltabex.sdk.base.entity;

public class YwSyTradeWay {
	private String	tradeWay_id;			//支付类型id
	private String	tradeWay;				//支付方式类别字符串
	/**
	 * Kept as a String; nothing here parses or checks it as a number, so callers must convert and
	 * validate it themselves.
	 */
	private String	tradeWayMinMoney;		//最小金额
	private String	tradeWayCurrency;		//支付的币种
	/**
	 * 获取支付类型唯一id
	 */
	public String getTradeWay_id() {
		return tradeWay_id;
	}
	/**
	 * 设置支付类型唯一id
	 */
	public void setTradeWay_id(String tradeWay_id) {
		this.tradeWay_id = tradeWay_id;
	}
	/**
	 * 获取支付方式
	 */
	public String getTradeWay() {
		return tradeWay;
	}
	/**
	 * 设置支付方式
	 */
	public void setTradeWay(String tradeWay) {
		this.tradeWay = tradeWay;
	}
	/**
	 * 获取最小金额
	 */
	public String getTradeWayMinMoney() {
		return tradeWayMinMoney;
	}
	/**
	 * 设置最小金额
	 */
	public void setTradeWayMinMoney(String tradeWayMinMoney) {
		this.tradeWayMinMoney = tradeWayMinMoney;
	}
	/**
	 * 获取支付的币种
	 */
	public String getTradeWayCurrency() {
		return tradeWayCurrency;
	}
	/**
	 * 设置支付的币种
	 */
	public void setTradeWayCurrency(String tradeWayCurrency) {
		this.tradeWayCurrency = tradeWayCurrency;
	}
}
