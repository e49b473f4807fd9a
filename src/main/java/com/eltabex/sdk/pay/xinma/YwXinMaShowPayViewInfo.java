/*
 * Holds one purchasable item's display data as strings, all set once by the constructor: product
 * id, image name, gem count, price text and actual price.
 */
package com.eltabex.sdk.pay.xinma;

public class YwXinMaShowPayViewInfo
{
	public String productId;   //充值ID  SKU
	public String gems;        //应得到的币数目
	public String priceShow;   //需要付出的RMB数目  显示所用字串
	public String price;//实际RMB数目
	public String imageName;

	public YwXinMaShowPayViewInfo(String productId,String imageName,String gems,String priceShow,String price)
	{
		this.productId = productId;
		this.imageName = imageName;
		this.gems = gems;
		this.priceShow = priceShow;
		this.price = price;
	}


}
