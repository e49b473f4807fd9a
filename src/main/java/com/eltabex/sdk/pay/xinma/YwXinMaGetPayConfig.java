/*
 * Loads payment configuration from the server's pay/util/config endpoint and turns it into static
 * visibility flags and per-method product arrays that other payment screens read. getPayConfig
 * starts a timer that calls getConfig at once and then every ten seconds, up to three times, and a
 * reply that reaches onSuccess stops it. onSuccess parses the content object, builds the Google
 * product list, raises a flag for each method key present and passes the arrays to
 * YwXinMaPayConfig.init. Both success and failure then start the logout configuration task through
 * getPayConfigListenter.
 */
package com.eltabex.sdk.pay.xinma;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.eltabex.sdk.DebugUtil;
import com.eltabex.sdk.GetPayConfigListenter;
import com.eltabex.sdk.YwSyNetConfig;
import com.eltabex.sdk.base.data.AppInfo;
import com.eltabex.sdk.base.entity.YwSyTradeWay;
import com.eltabex.sdk.base.login.LoginManager;
import com.eltabex.sdk.base.login.ViewLogout;
import com.eltabex.xutils.HttpUtils;
import com.eltabex.xutils.exception.HttpException;
import com.eltabex.xutils.http.RequestParams;
import com.eltabex.xutils.http.ResponseInfo;
import com.eltabex.xutils.http.callback.RequestCallBack;
import com.eltabex.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YwXinMaGetPayConfig {
	private static YwXinMaGetPayConfig getPayConfig;
	
	private Context mContext;
	/**
	 * Same values as Android's View.VISIBLE and View.GONE, so the int flags below can be passed
	 * straight to setVisibility.
	 */
	public static final int VISIBLE = 0;   //可见
    public static final int GONE = 8;   //没有占位
    public static String areaCode;
    public static boolean showGoogleWallet=false;//是否显示google支付.
    /**
     * Each int flag starts as GONE, and getConfig only ever sets it to VISIBLE, so once raised it
     * stays raised for the life of the process.
     */
    public static int showMyEasy2Pay=GONE;//是否显示马币easy2pay
    public static int showThEasy2Pay=GONE;//是否显示泰铢easy2pay
    public static int showMyCardInGame=GONE;//是否显示mycard面板支付
    public static int showGmolPrepaidCard=GONE;//是否显示gmol面板支付
    public static int showGmolEWallet=GONE;//是否显示gmol面板支付
    public static int showPlatformCoin=GONE;//是否显示平台币支付
    public static int showPhNewE2P=GONE;//是否显示菲律宾新版E2P
    public static int showThNewE2P=GONE;//是否显示泰国新版E2P
    public static int show12Call=GONE;//是否显示12call
    public static int showMolPoint=GONE;//是否显示molpoint
    public static int showLinePay=GONE;//是否显示LINEPay
    public static int showMPay=GONE;//是否显示mPay
    public static int showTrueWallet=GONE;//是否显示TrueWallet
    public static int showTrueMoney=GONE;//是否显示TrueMoney
    public static int showDtacHappy=GONE;//是否显示DTAC Happy
    public static int showIdrNewE2P=GONE;//是否显示印尼新版E2P
    public static int showPayPal=GONE;//是否显示Pay Pal
    public static int showCodaPay=GONE;//是否显示Coda Pay
    public static int showCodaDcbPay=GONE;//是否显示Coda DCB Pay
	public static boolean showThaiPay=false;//是否显示THAIPAY
    public static String inAppProductName;
    public static String thE2pMerchantId = "";
    public static String thE2pSecretKey = "";
    public static String mOwnCoins = "";
    public static String mMinPlatformCoinsAmount = "99";
    public static String platCurrency;
	
    /**
     * getTradeWayList returns these by country name; a null list means none was set.
     */
    public static List<YwSyTradeWay> mTradeWayList_Malaysia = null;
    public static List<YwSyTradeWay> mTradeWayList_Singapore = null;
    public static List<YwSyTradeWay> mTradeWayList_Philippines = null;
    public static List<YwSyTradeWay> mTradeWayList_Indonesia = null;
    public static List<YwSyTradeWay> mTradeWayList_Thailand = null;
    public static List<YwSyTradeWay> mTradeWayList_Myanmar = null;
    public static List<YwSyTradeWay> mTradeWayList_Indonesia_Dcb = null;
    
    public final static String MOL_EWALLET = "ewallet";
    public final static String MOL_12CALL = "12call";
    public final static String MOL_POINT = "molpoint";
    public final static String MOL_TRUE_MONEY = "truemoney";
    public final static String MOL_DTAC_HAPPY = "dtachappy";
    
    /**
     * Passed positionally to YwXinMaPayConfig.init; any array not built from the reply is passed
     * as null or as an earlier call left it.
     */
    private YwXinMaShowPayViewInfo[] mGooglePayViewList;//google支付商品列表
    private YwXinMaShowPayViewInfo[] mMyCardPayViewList;//MyCard支付商品列表.
    private YwXinMaShowPayViewInfo[] mGMolEWalletPayViewList;//GMOL EWallet支付商品列表.
    private YwXinMaShowPayViewInfo[] mMyrEasy2PayViewList;//马币Easy2Pay支付商品列表.
    private YwXinMaShowPayViewInfo[] mThbEasy2PayViewList;//泰铢Easy2Pay支付商品列表.
    private YwXinMaShowPayViewInfo[] mThbNewEasy2PayViewList;//新版泰铢Easy2Pay支付商品列表.
    private YwXinMaShowPayViewInfo[] mPhpNewEasy2PayViewList;//新版菲律宾Easy2Pay支付商品列表.
    private YwXinMaShowPayViewInfo[] mIdrNewEasy2PayViewList;//新版印尼Easy2Pay支付商品列表.
    private YwXinMaShowPayViewInfo[] mGMolPrepaidCardPayViewList;//GMOL Prepaid Card支付商品列表.
    private YwXinMaShowPayViewInfo[] mPayPalPayViewList;//Pay Pal支付商品列表.
    
    /**
     * Keyed by sub-payment name such as 12call or ewallet. Entries are put and never removed, so a
     * later reply overwrites keys with the same name and keeps the rest.
     */
    private Map<String, YwXinMaShowPayViewInfo[]> mThbNewEasy2PayMolViewListMap = new HashMap<String, YwXinMaShowPayViewInfo[]>();
    
    private boolean showAlipay;//是否显示支付宝显示
    
	//定时重试获取支付配置项,获取成功后取消.
	private static Timer mTimer = null;
	/**
	 * Static, so every call shares one retry loop; getPayConfig resets it to 3 before scheduling.
	 */
	private static int reTry = 3;
	
	public static final String DARK_ARES = "1397270742680750";
	
    /**
     * Lazily creates the shared instance; mContext and the product arrays live on it between
     * calls.
     */
    public static YwXinMaGetPayConfig getInstance(){
    	if(getPayConfig==null) getPayConfig = new YwXinMaGetPayConfig();
		return getPayConfig;
    }
    
    /**
     * Called after every config reply, success or failure, to load logout settings. From Honeycomb
     * on, AsyncTask.execute runs tasks one at a time on a shared serial executor, so the thread
     * pool executor is used to keep this task from waiting behind others.
     */
    GetPayConfigListenter getPayConfigListenter = new GetPayConfigListenter() {
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void getSuccess() {//获取注销配置
			ViewLogout.init(mContext);
			ViewLogout.getLogoutConfigTask logoutConfigTask = new ViewLogout.getLogoutConfigTask();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				//如果Android版本是3.0以上的话，使用这个方法
				logoutConfigTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else {
				logoutConfigTask.execute();
			}
		}
	};
    
    /**
     * Scans the whole array and returns true if any element, read as a string, equals str. An
     * empty array gives false, an element that getString rejects is logged and skipped, and a null
     * str throws once the array has an element.
     */
    private boolean hasStr(JSONArray jsonArray, String str){
    	boolean flag = false;
    	for(int i=0; i<jsonArray.length(); i++){
    		try {
				jsonArray.getString(i);
				if(str.equals(jsonArray.getString(i))){
					flag = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
    	}
    	return flag;
    }
    
    /**
     * Matches case-sensitively; "dcb" selects the Indonesian DCB list, and any other name,
     * including null, returns null.
     */
    public static List<YwSyTradeWay> getTradeWayList(String countyName) {
    	if ("Malaysia".equals(countyName)) {
			return mTradeWayList_Malaysia;
		} else if ("Philippines".equals(countyName)) {
			return mTradeWayList_Philippines;
		} else if ("Singapore".equals(countyName)) {
			return mTradeWayList_Singapore;
		} else if ("Indonesia".equals(countyName)) {
			return mTradeWayList_Indonesia;
		} else if ("Thailand".equals(countyName)) {
			return mTradeWayList_Thailand;
		} else if ("Myanmar".equals(countyName)) {
			return mTradeWayList_Myanmar;
		} else if ("dcb".equals(countyName)) {
			return mTradeWayList_Indonesia_Dcb;
		}
		return null;
    }
    
    /**
     * Sends at most three requests, ten seconds apart, and the first reply handled by onSuccess
     * cancels the rest.
     */
    public void getPayConfig (Context context){
		this.mContext = context;
		try {
			// Cancels a loop left from an earlier call, so only one timer fires at a time.
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
			reTry = 3;
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The decrement comes before the request: ticks at 0s, 10s and 20s leave reTry
					// at 2, 1 and 0, and the third tick cancels the timer after sending.
					reTry--;
		            getConfig(context);
					if (reTry <= 0) {
						mTimer.cancel();
					}
				}
			}, 0, 1000 * 10);
        } catch (Exception e) {
			e.printStackTrace();
			// If the timer cannot be set up, one request is sent directly with no retry.
			getConfig(context);
		}
	}
    
	public void getConfig(final Context context){
		String url = YwSyNetConfig.mApiSite + "pay/util/config";
		
		RequestParams parameters = new RequestParams();
		// Fills in default app info when none has been loaded yet, so fillCommon below has an
		// object to work on.
		if(LoginManager.getInstance().mAppInfo==null){
			LoginManager.getInstance().mAppInfo = AppInfo.getDefault(context);
		}
		LoginManager.getInstance().mAppInfo.fillCommon(parameters);
		parameters.addQueryStringParameter("oauth_token", LoginManager.getInstance().getUser().oauthToken);
		parameters.setHeader("Cookie", LoginManager.getInstance().setLanguageCookie(context));
		

		HttpUtils http = new HttpUtils(10000);
		http.send(HttpRequest.HttpMethod.GET, url, parameters, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				JSONObject rltobj;
				try {
					rltobj = new JSONObject(result);

					// Parsing needs code "0" and a non-empty content string that holds a JSON
					// object with a pay_list object. A missing key throws JSONException and skips
					// the rest of the parse, but the timer is still cancelled and the listener
					// still runs below.
					if("0".equals(rltobj.getString("code")) && !"".equals(rltobj.getString("content"))){
						JSONObject content = new JSONObject(rltobj.getString("content"));
						
						JSONObject pay_list = new JSONObject(content.getString("pay_list"));
						
						if (content.has("plat_currency")) { // 此字段可能不存在,需先判断
					    	platCurrency = content.getString("plat_currency");
					    }
						
						if (content.has("in_app_product_name")) {
							inAppProductName = content.getString("in_app_product_name");
						}
												
						// Writes the static areaCode into the default AppInfo; the value comes
						// from this class, not from the reply.
						AppInfo.getDefault(mContext).area_code=YwXinMaGetPayConfig.areaCode;//更改项目里的支付方式标识值
						
						if (pay_list.has("google_wallet")) {
							try {
								JSONObject google_wallet = new JSONObject(pay_list.getString("google_wallet"));
								JSONArray google_pro_list = google_wallet.getJSONArray("product_list");
								mGooglePayViewList = new YwXinMaShowPayViewInfo[google_pro_list.length()];
								for(int i=0; i<google_pro_list.length(); i++){
									JSONObject product_info = google_pro_list.getJSONObject(i);
									String price = product_info.getString("price");
									// For example, price 30, plat_currency MYR, gold_num 300 and
									// product name Gold give "30MYR——300Gold" and the label
									// "30MYR". If plat_currency never arrived, string
									// concatenation inserts the text null.
									String exchangeRates = price + platCurrency + "——" + product_info.getString("gold_num") + inAppProductName;
									mGooglePayViewList[i] = new YwXinMaShowPayViewInfo(product_info.getString("product_id"), "pay_image1.png", exchangeRates, price + platCurrency, price);
								}
								// Raised only after the whole list parses. An exception part way
								// through leaves the array partly filled with null slots and the
								// flag unchanged, and it is caught here so the other keys still
								// apply.
								showGoogleWallet = true;
								
							}catch( Exception e )
							{
								e.printStackTrace();
							}
						}
						
						if (pay_list.has("alipay")) {
							showAlipay = true;							
						}

						// 配置里有的支付方式才显示
						if (pay_list.has("gmol_ewallet")) showGmolEWallet = VISIBLE;
						// The presence of the key alone raises each flag; the values under these
						// keys are not read.
						if (pay_list.has("gmol_prepaid_card")) showGmolPrepaidCard = VISIBLE;
						if (pay_list.has("paypal")) showPayPal = VISIBLE;
						if (pay_list.has("idr_new_e2p")) showIdrNewE2P = VISIBLE;
						if (pay_list.has("ph_new_e2p")) showPhNewE2P = VISIBLE;
						if (pay_list.has("platform_coin")) showPlatformCoin = VISIBLE;
												
						YwXinMaPayConfig.getInstance().init(
								mGooglePayViewList, 
								mMyCardPayViewList, 
								mGMolEWalletPayViewList, 
								mMyrEasy2PayViewList, 
								mPhpNewEasy2PayViewList, 
								mIdrNewEasy2PayViewList, 
								mGMolPrepaidCardPayViewList, 
								mPayPalPayViewList, 
								mThbEasy2PayViewList,
								mThbNewEasy2PayViewList,
								mThbNewEasy2PayMolViewListMap);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Runs on every onSuccess, even when code was not "0" or parsing failed, so any
				// HTTP reply ends the retry loop.
				try {
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
						DebugUtil.dev("test", "mTimer.cancel()");
					}
				} catch (Exception e) {
				}
				
				try {
					getPayConfigListenter.getSuccess();//获取注销配置。用于控制显示或隐藏注销按钮
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Builds one product array for each sub-payment key under product_list_of_sub_payment,
			// stores it in the map and raises the matching flag. Ids are "easy2pay_" plus the
			// index, so the second 12call product is easy2pay_1. The currency is always THB: price
			// 100 with gold_num 1000 gives "100THB——1000" followed by the product name.
			private void setNewEasy2PayMolConfig(JSONObject neweasy2pay) {
				if (neweasy2pay.has("product_list_of_sub_payment")) {
					try {
						JSONObject easy2pay_mol_pro_list = neweasy2pay.getJSONObject("product_list_of_sub_payment");
						if (easy2pay_mol_pro_list.has("12call")) {
							JSONArray easy2pay_pro_list = easy2pay_mol_pro_list.getJSONArray("12call");
							YwXinMaShowPayViewInfo[] newEasy2PayViewList = new YwXinMaShowPayViewInfo[easy2pay_pro_list.length()];
							for(int i=0; i<easy2pay_pro_list.length(); i++){
								JSONObject product_info = easy2pay_pro_list.getJSONObject(i);
								String price = product_info.getString("price");
								String exchangeRates = price + "THB" + "——" + product_info.getString("gold_num") + inAppProductName;
								newEasy2PayViewList[i] = new YwXinMaShowPayViewInfo("easy2pay_" + i, "pay_image1.png", exchangeRates, price + "THB", product_info.getString("price"));
							}
							show12Call = VISIBLE;
							mThbNewEasy2PayMolViewListMap.put("12call", newEasy2PayViewList);
						}
						if (easy2pay_mol_pro_list.has("molpoint")) {
							JSONArray easy2pay_pro_list = easy2pay_mol_pro_list.getJSONArray("molpoint");
							YwXinMaShowPayViewInfo[] newEasy2PayViewList = new YwXinMaShowPayViewInfo[easy2pay_pro_list.length()];
							for(int i=0; i<easy2pay_pro_list.length(); i++){
								JSONObject product_info = easy2pay_pro_list.getJSONObject(i);
								String price = product_info.getString("price");
								String exchangeRates = price + "THB" + "——" + product_info.getString("gold_num") + inAppProductName;
								newEasy2PayViewList[i] = new YwXinMaShowPayViewInfo("easy2pay_" + i, "pay_image1.png", exchangeRates, price + "THB", product_info.getString("price"));
							}
							showMolPoint = VISIBLE;
							mThbNewEasy2PayMolViewListMap.put("molpoint", newEasy2PayViewList);
						}
						if (easy2pay_mol_pro_list.has("truemoney")) {
							JSONArray easy2pay_pro_list = easy2pay_mol_pro_list.getJSONArray("truemoney");
							YwXinMaShowPayViewInfo[] newEasy2PayViewList = new YwXinMaShowPayViewInfo[easy2pay_pro_list.length()];
							for(int i=0; i<easy2pay_pro_list.length(); i++){
								JSONObject product_info = easy2pay_pro_list.getJSONObject(i);
								String price = product_info.getString("price");
								String exchangeRates = price + "THB" + "——" + product_info.getString("gold_num") + inAppProductName;
								newEasy2PayViewList[i] = new YwXinMaShowPayViewInfo("easy2pay_" + i, "pay_image1.png", exchangeRates, price + "THB", product_info.getString("price"));
							}
							showTrueMoney = VISIBLE;
							mThbNewEasy2PayMolViewListMap.put("truemoney", newEasy2PayViewList);
						}
						if (easy2pay_mol_pro_list.has("dtachappy")) {
							JSONArray easy2pay_pro_list = easy2pay_mol_pro_list.getJSONArray("dtachappy");
							YwXinMaShowPayViewInfo[] newEasy2PayViewList = new YwXinMaShowPayViewInfo[easy2pay_pro_list.length()];
							for(int i=0; i<easy2pay_pro_list.length(); i++){
								JSONObject product_info = easy2pay_pro_list.getJSONObject(i);
								String price = product_info.getString("price");
								String exchangeRates = price + "THB" + "——" + product_info.getString("gold_num") + inAppProductName;
								newEasy2PayViewList[i] = new YwXinMaShowPayViewInfo("easy2pay_" + i, "pay_image1.png", exchangeRates, price + "THB", product_info.getString("price"));
							}
							showDtacHappy = VISIBLE;
							mThbNewEasy2PayMolViewListMap.put("dtachappy", newEasy2PayViewList);
						}
						// An ewallet list raises three flags at once, so LINE Pay, mPay and
						// TrueWallet share this one product array.
						if (easy2pay_mol_pro_list.has("ewallet")) {
							JSONArray easy2pay_pro_list = easy2pay_mol_pro_list.getJSONArray("ewallet");
							YwXinMaShowPayViewInfo[] newEasy2PayViewList = new YwXinMaShowPayViewInfo[easy2pay_pro_list.length()];
							for(int i=0; i<easy2pay_pro_list.length(); i++){
								JSONObject product_info = easy2pay_pro_list.getJSONObject(i);
								String price = product_info.getString("price");
								String exchangeRates = price + "THB" + "——" + product_info.getString("gold_num") + inAppProductName;
								newEasy2PayViewList[i] = new YwXinMaShowPayViewInfo("easy2pay_" + i, "pay_image1.png", exchangeRates, price + "THB", product_info.getString("price"));
							}
							showLinePay = VISIBLE;
							showMPay = VISIBLE;
							showTrueWallet = VISIBLE;
							mThbNewEasy2PayMolViewListMap.put("ewallet", newEasy2PayViewList);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				try {
					getPayConfigListenter.getSuccess();// 获取注销配置。用于控制显示或隐藏注销按钮
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
