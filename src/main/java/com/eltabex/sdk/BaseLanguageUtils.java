/*
 * Loads a translation table for UI strings from a JSON file chosen by region and a saved language
 * preference, then serves lookups through getValue. loadLanguage stores the context that
 * getFileContext and both file readers rely on, so it must run before them. getFileContext picks a
 * subdirectory and tries the app's private files first, then assets. Each entry in the
 * "translation" array maps its "cn" text to its "fr" text. getValue falls back to the key itself
 * when no translation exists.
 */
package com.eltabex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltabex.net.YwSyLog;
import com.eltabex.sdk.base.data.AppInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseLanguageUtils {

	/**
	 * Becomes null when no file content is found, so getLanguage can return null.
	 */
	public static Map<String,String> languageMap  = new HashMap<String, String>();

	private static Context mContext;

	public static void loadLanguage(Context context,String langName){

		mContext = context;

		String res = getFileContext(langName);

		// A parse error leaves the previous map in place, while missing or empty content clears
		// it.
		if(!"".equals(res) && res != null){
			// The table is built in a local map and swapped in only after the whole array is read.
			// A bad entry therefore never leaves a half-filled table, and for duplicate "cn"
			// values the later entry wins.
			Map<String,String> langMap  = new HashMap<String, String>();

			try{
				JSONObject jsonObject = new JSONObject(res);

				JSONArray jsonArray = jsonObject.getJSONArray("translation");

				for(int i=0;i<jsonArray.length();i++){
					JSONObject object = jsonArray.getJSONObject(i);

					String cn = object.getString("cn");
					String en = object.getString("fr");

					langMap.put(cn, en);
				}

				languageMap = langMap;

			}catch(JSONException e){
				e.printStackTrace();
			}
		}else {
			languageMap = null;
		}
	}

	public static Map<String,String> getLanguage(){
		return languageMap;
	}

	public static String getValue(String key){

		String tempKey = null;
		
		if(languageMap != null){
			tempKey = languageMap.get(key);

			// Untranslated keys are logged in quotes.
			if("".equals(tempKey) || tempKey == null){
				//原始文件中没有的字
				YwSyLog.d("\""+key+"\"");
			}
		}

		// For example, getValue("认证") with no entry, or with no table loaded, returns "认证"
		// unchanged.
		if("".equals(tempKey) || tempKey == null){
			tempKey = key;
		}

		return tempKey;
	}

	//从assets 文件夹中获取文件并读取数据
	public static String getFileContextFromAssets(String fileName) {
		// Reads the asset into a buffer sized by available() and decodes it as UTF-8. Any
		// IOException, including a missing asset, returns null.
		String result = null;
		try {
			InputStream in = mContext.getResources().getAssets().open(fileName);
			//获取文件的字节数
			int lenght = in.available();
			//创建byte数组
			byte[] buffer = new byte[lenght];
			//将文件中的数据读到byte数组中
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
			in.close();
		} catch (IOException e) {
			return null;
		}
		return result;
	}

	//从自定义路径下获取文件并读取数据
	public static String getFileContextFromPath(String fileName) {
		String result = null;
		try {
			// A missing file returns null silently, and other IO errors are printed before
			// returning null.
			InputStream in = new FileInputStream(fileName);
			//获取文件的字节数
			int lenght = in.available();
			//创建byte数组
			byte[] buffer = new byte[lenght];
			//将文件中的数据读到byte数组中
			in.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
			in.close();
		}catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return result;
	}

	/**
	 * 根据地区和语言设置获取翻译文件内容，先读本地文件，读不到再读assets
	 */
	public static String getFileContext(String langFileName){

		String result = null;
		String base = "base";
		String filePath = "/data/data/"+mContext.getPackageName()+"/files/"+base+"/files/";
		String assetPath = "";

		SharedPreferences sp = mContext.getSharedPreferences("language", Context.MODE_PRIVATE);
		// The saved preference defaults to "", which several region branches treat as "use the
		// region's own folder".
		String psptIMSI = sp.getString("language", "");
		// Region "5" uses xinma for preference "6", returns null for "1" and uses taiguo
		// otherwise.
		if("5".equals(AppInfo.getDefault(mContext).region)){
			if("6".equals(psptIMSI)){
				filePath = filePath + "xinma/" + langFileName;
				assetPath = base + "/files/xinma/" + langFileName;
			}else{
				if("1".equals(psptIMSI)){
					// Returns before any read, so loadLanguage clears the table and getValue
					// returns keys unchanged.
					return result;
				}
				filePath = filePath + "taiguo/" + langFileName;
				assetPath = base + "/files/taiguo/" + langFileName;
			}
			//新马
		}else if( "6".equals(AppInfo.getDefault(mContext).region)){
			if("".equals(psptIMSI)){
				filePath = filePath + "xinma/" + langFileName;
				assetPath = base + "/files/xinma/" + langFileName;
			}else{
				if("5".equals(psptIMSI)){
					filePath = filePath + "taiguo/" + langFileName;
					assetPath = base + "/files/taiguo/" + langFileName;
				}else if("1".equals(psptIMSI)){
					return result;
				}else{
					filePath = filePath + "xinma/" + langFileName;
					assetPath = base + "/files/xinma/" + langFileName;
				}
			}
			//越南
		}else if( "8".equals(AppInfo.getDefault(mContext).region)){
			if("".equals(psptIMSI)){
				filePath = filePath + "vietnam/" + langFileName;
				assetPath = base + "/files/vietnam/" + langFileName;
			}else{
				if("5".equals(psptIMSI)){
					filePath = filePath + "taiguo/" + langFileName;
					assetPath = base + "/files/taiguo/" + langFileName;
				}else if("6".equals(psptIMSI)){
					filePath = filePath + "xinma/" + langFileName;
					assetPath = base + "/files/xinma/" + langFileName;
				}else if("8".equals(psptIMSI)){
					filePath = filePath + "vietnam/" + langFileName;
					assetPath = base + "/files/vietnam/" + langFileName;
				}
			}
		}
		// For example, region "8" with preference "" tries <files>/base/files/vietnam/<name> first
		// and then the asset base/files/vietnam/<name>.
		result = getFileContextFromPath(filePath);

		if(result == null){
			result = getFileContextFromAssets(assetPath);
		}

		return result;
	}
	
}
