/*
 * Flattens a plist XML stream into a JSON object string, and stores or reads strings in a private
 * SharedPreferences file. parser runs a PListXMLParser with a PListXMLHandler, then walks the root
 * dictionary one level deep; the preference methods use the Context passed to them, not the
 * constructor's.
 */
package com.eltabex.sdk.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.eltabex.sdk.plist.PListXMLHandler;
import com.eltabex.sdk.plist.PListXMLParser;
import com.eltabex.sdk.plist.domain.Dict;
import com.eltabex.sdk.plist.domain.PList;
import com.eltabex.sdk.plist.domain.PListObject;
import com.eltabex.sdk.plist.domain.PListObjectType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：邮箱类
 */

public class MailInfoPlistUtil {
	private String MAILBOX_INFO = "mailbox_infos";
	private String MAIL_INFO_VERSION = "mail_info_version";

	private Context mContext;


	public MailInfoPlistUtil(Context context) {
		mContext = context;
	}



	/**
	 * Returns "{}" when the stream is null or yields no root; parse errors are printed, and the
	 * handler's plist, if any, is still read.
	 */
	public String parser(InputStream in) {
		String value="";
		JSONObject json = new JSONObject();
		// create plist xml parser
		PListXMLParser parser = new PListXMLParser();
		// create plist xml handler and assign to parser
		PListXMLHandler handler = new PListXMLHandler();
		parser.setHandler(handler);

		// parse given plist xml file
		if(in!=null){
			try {
				parser.parse(in);
			}  catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// obtain plist
			PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
			if (actualPList!=null){
				// get parsed data as structured java objects

				Dict root = (Dict) actualPList.getRootElement();

				if (root!=null){
					//parse first object
					Map<String, PListObject> firstDictList = root.getConfigMap();
					Iterator<String> fList = firstDictList.keySet().iterator();
					while (fList.hasNext()){
						String key = fList.next();
						value = "";
						// A nested dictionary is not copied whole: its entries are looped over and
						// value ends as the last one visited, so a dict with one entry stores that
						// entry's value under the outer key.
						if (PListObjectType.DICT.equals(firstDictList.get(key).getType())){

							//parse second object
							Dict engineRoot = (Dict) firstDictList.get(key);
							if (engineRoot!=null) {

								Map<String, PListObject> secondDictList = engineRoot.getConfigMap();
								Iterator<String> sList = secondDictList.keySet().iterator();
								while (sList.hasNext()) {
									String sKey = sList.next();
									value = engineRoot.getConfiguration(sKey).getValue();
								}
							}
						}else {
							value = root.getConfiguration(key).getValue();
						}

						try {
							json.put(key,value);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}

		}
		return json.toString();
	}

	public void saveToPref(Context context, String type, String info){
		SharedPreferences pref = context.getSharedPreferences(MAILBOX_INFO,0);
		// commit writes synchronously, and a later put with the same type replaces the earlier
		// string.
		pref.edit().putString(type, info).commit();
	}

	public String getFromPref(Context context, String type) {
		SharedPreferences pref = context.getSharedPreferences(MAILBOX_INFO, 0);
		// An absent key yields an empty string.
		return pref.getString(type,"");
	}

}
