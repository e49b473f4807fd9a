/*
 * Holds one shared, lazily created set of payment-option arrays and a keyed map of further arrays,
 * filled in a single init call and read back through one getter per list. Region names and
 * lowercase two-letter area codes are kept as string constants beside them. Until init runs, each
 * array getter returns null while getTHNewEasy2PayMolConfig returns an empty map. init keeps the
 * caller's array and map references as given, and the getters hand back those same references.
 */
package com.eltabex.sdk.pay.xinma;

import java.util.HashMap;
import java.util.Map;

public class YwXinMaPayConfig{
	
	public static final String GLOBAL = "Global";
	public static final String MALAYSIA = "Malaysia";
	public static final String PHILIPPINES  = "Philippines";
	public static final String INDONESIA = "Indonesia";
	public static final String THAILAND= "Thailand";
	public static final String SINGAPORE= "Singapore";
	public static final String MYANMAR= "Myanmar";
	public static final String BRAZIL = "Brazil";
	public static final String OTHER = "other";
	
	/**
	 * Two-letter lowercase area codes; the trailing comment on each gives the currency code used
	 * with that area.
	 */
	public static final String AREA_CODE_MALAYSIA = "my";//MYR
	public static final String AREA_CODE_PHILIPPINES = "ph";//PHP
	public static final String AREA_CODE_INDONESIA = "id";//IDR
	public static final String AREA_CODE_THAILAND = "th";//THB
	public static final String AREA_CODE_BRAZIL = "br";
	
	/**
	 * Created on the first getInstance call and reused after that; it is public and non-final, so
	 * other code can also replace it directly.
	 */
	public static YwXinMaPayConfig mXinMaPayConfig;
	/**
	 * Public, static and not final, so any code can change this shared limit of 9 at run time.
	 */
	public static int MaxPayViewList=9;
	
	/**
	 * The null check and the assignment happen without locking, so callers are expected to reach
	 * this from one thread.
	 */
	public static YwXinMaPayConfig getInstance() { 
		if( mXinMaPayConfig == null ){
			mXinMaPayConfig = new YwXinMaPayConfig();
		}
        return mXinMaPayConfig; 
    } 
	
	private YwXinMaShowPayViewInfo[] google_pay_view_list;
	private YwXinMaShowPayViewInfo[] mycard_pay_view_list;
	private YwXinMaShowPayViewInfo[] ewallet_pay_view_list;
	private YwXinMaShowPayViewInfo[] myeasy2pay_pay_view_list;
	private YwXinMaShowPayViewInfo[] phneweasy2pay_pay_view_list;
	private YwXinMaShowPayViewInfo[] idrneweasy2pay_pay_view_list;
	private YwXinMaShowPayViewInfo[] paypal_pay_view_list;
	private YwXinMaShowPayViewInfo[] gmol_prepaid_card_pro_list;
	private YwXinMaShowPayViewInfo[] theasy2pay_pay_view_list;
	private YwXinMaShowPayViewInfo[] thneweasy2pay_pay_view_list;
	/**
	 * Starts as an empty map so the getter never returns null before init; init replaces it with
	 * whatever map the caller passes, null included.
	 */
	private Map<String, YwXinMaShowPayViewInfo[]> mThbNewEasy2PayMolViewListMap = new HashMap<String, YwXinMaShowPayViewInfo[]>();
	
	
	/**
	 * Arguments are matched by position, and the prepaid-card list comes before the PayPal list
	 * here, the reverse of the field order above. Callers must follow this parameter order or the
	 * two lists end up swapped.
	 */
	public void init( YwXinMaShowPayViewInfo[] google_pay_view_list,
					  YwXinMaShowPayViewInfo[] mycard_pay_view_list,
					  YwXinMaShowPayViewInfo[] ewallet_pay_view_list,
					  YwXinMaShowPayViewInfo[] myeasy2pay_pay_view_list,
					  YwXinMaShowPayViewInfo[] phneweasy2pay_pay_view_list,
					  YwXinMaShowPayViewInfo[] idrneweasy2pay_pay_view_list,					 
					  YwXinMaShowPayViewInfo[] gmol_prepaid_card_pro_list,
					  YwXinMaShowPayViewInfo[] paypal_pay_view_list,
					  YwXinMaShowPayViewInfo[] theasy2pay_pay_view_list,
					  YwXinMaShowPayViewInfo[] thneweasy2pay_pay_view_list,
					  Map<String, YwXinMaShowPayViewInfo[]> mThbNewEasy2PayMolViewListMap
					  ){
		this.google_pay_view_list = google_pay_view_list;
		this.mycard_pay_view_list = mycard_pay_view_list;
		this.ewallet_pay_view_list = ewallet_pay_view_list;
		this.myeasy2pay_pay_view_list = myeasy2pay_pay_view_list;
		this.phneweasy2pay_pay_view_list = phneweasy2pay_pay_view_list;
		this.idrneweasy2pay_pay_view_list = idrneweasy2pay_pay_view_list;
		this.gmol_prepaid_card_pro_list = gmol_prepaid_card_pro_list;
		this.paypal_pay_view_list = paypal_pay_view_list;
		this.theasy2pay_pay_view_list = theasy2pay_pay_view_list;
		this.thneweasy2pay_pay_view_list = thneweasy2pay_pay_view_list;
		this.mThbNewEasy2PayMolViewListMap = mThbNewEasy2PayMolViewListMap;
	}
	
	public YwXinMaShowPayViewInfo[] getGooglePayViewList(){
		return this.google_pay_view_list;
	}
	public YwXinMaShowPayViewInfo[] getMyCardPayViewList(){
		return this.mycard_pay_view_list;
	}
	public YwXinMaShowPayViewInfo[] getEWalletPayViewList(){
		return this.ewallet_pay_view_list;
	}
	public YwXinMaShowPayViewInfo[] getMYEasy2PayPayViewList(){
		return this.myeasy2pay_pay_view_list;
	}
	public YwXinMaShowPayViewInfo[] getPHNewEasy2PayPayViewList(){
		return this.phneweasy2pay_pay_view_list;
	}
	
	public YwXinMaShowPayViewInfo[] getIDRNewEasy2PayPayViewList(){
		return this.idrneweasy2pay_pay_view_list;
	}
	
	public YwXinMaShowPayViewInfo[] getPaypalPayViewList(){
		return this.paypal_pay_view_list;
	}
	
	/**
	 * Returns the array that was passed to init as gmol_prepaid_card_pro_list.
	 */
	public YwXinMaShowPayViewInfo[] getPointPrepaidCardPayViewList(){
		return this.gmol_prepaid_card_pro_list;
	}
	
	public YwXinMaShowPayViewInfo[] getTHEasy2PayPayViewList(){
		return this.theasy2pay_pay_view_list;
	}
	
	public YwXinMaShowPayViewInfo[] getTHNewEasy2PayPayViewList(){
		return this.thneweasy2pay_pay_view_list;
	}
	
	/**
	 * Returns the map stored by init, or the initial empty map if init has not run.
	 */
	public Map<String, YwXinMaShowPayViewInfo[]> getTHNewEasy2PayMolConfig(){
		return this.mThbNewEasy2PayMolViewListMap;
	}
	
	
}
