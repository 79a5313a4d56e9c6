/*
 * Loads hot search keywords, which are the BookName values under data[].hvalue in a JSON payload.
 * loadHotKeys first sends any cached list as message 1000, then calls fetchHotKeys and passes its
 * result to deliverHotKeys, which sends 1000 with the list or 2000 when there is nothing.
 * fetchHotKeys tries the "BookSearchHotKey" cache first and otherwise asks the server, storing the
 * raw response back under the same key. Because the settings fields are captured when the object
 * is created, a later network change does not alter the cache policy.
 */
package unnamed;

import android.os.Handler;

import com.evrotia.bookv4.common.ReaderApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotSearchLoader {
	private Handler handler;
	private AppConfig session = AppConfig.getInstance();
	private int versionCode = session.getPackageInfo2().versionCode;
	private String channel = session.getChannel();
	private int userId = AppConfig.sourceType;
	/**
	 * Chooses the cache rule in fetchHotKeys: when false, any cached copy is used whatever its
	 * age.
	 */
	private boolean isLogin = session.isNetworkAvailable();
	
	public HotSearchLoader(Handler h) {
		handler = h;
	}
	
	/**
	 * Blocks on the network request inside fetchHotKeys. When the cache is fresh, the same list is
	 * sent as 1000 twice.
	 */
	public void loadHotKeys(Void... params){
		// 先发送本地缓存，再请求最新数据
		List<String> hotKeys = new ArrayList<>();
		CacheManager cm = CacheManager.getInstance();
		String content = null;
		try {
			// A failing cache read is only logged; content stays null and the early send is
			// skipped.
			content = cm.get("BookSearchHotKey");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(!StringUtils.isEmpty(content)){
			try {
				JSONObject jsonObj = new JSONObject(content);
				JSONArray jsonArray = new JSONArray(
						jsonObj.get("data").toString());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject hvalue = jsonArray.getJSONObject(i)
							.getJSONObject("hvalue");
					String bookname = hvalue.getString("BookName");
					hotKeys.add(bookname);
				}
				// Sent only after the whole array parses, so a malformed entry suppresses the
				// early message entirely.
				handler.obtainMessage(1000, hotKeys).sendToTarget();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		hotKeys = fetchHotKeys(versionCode, isLogin, channel, userId);
		deliverHotKeys(hotKeys);
	}
	
	protected void deliverHotKeys(List<String> hotKeys){
		if(hotKeys == null || hotKeys.isEmpty()){
			handler.sendEmptyMessage(2000);
		}else{
			 handler.obtainMessage(1000, hotKeys).sendToTarget();
		}
	}
	
	
	
	public List<String> fetchHotKeys(int versionCode,boolean isLogin,String channel, int userId){
		List<String> hotKeys = new ArrayList<>();
		CacheManager cm = CacheManager.getInstance();
		String jsonStr = null;
		try {
			if(!isLogin){//还没登录，获取缓存
				jsonStr = cm.get("BookSearchHotKey");
            }else if(!cm.isExpired("BookSearchHotKey", 120)){
            	jsonStr = cm.get("BookSearchHotKey");
            }
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// If the cached JSON fails to parse, the method falls through to the network request
		// instead of returning.
		if(!StringUtils.isEmpty(jsonStr)){
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				JSONArray jsonArray = new JSONArray(
						jsonObj.get("data").toString());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject hvalue = jsonArray.getJSONObject(i)
							.getJSONObject("hvalue");
					String bookname = hvalue.getString("BookName");
					hotKeys.add(bookname);
				}
				return hotKeys;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Offline with no usable cache returns null, which deliverHotKeys turns into message 2000.
		if(!AppConfig.isNetworkConnected(ReaderApplication.getInstance())
				){
			return null;
		}
		ApiResponse resp = null;
		Map<String, Object> map = new HashMap<>();
		map.put(ApiPaths.paramPid, userId);
		map.put(ApiPaths.paramMid, channel);
		try {
			resp = ApiClient.request(ApiPaths.searchHadUrl, map, true, false);
		} catch (ApiException e) {
			e.printStackTrace();
		}
		if (resp == null){
			return null;
		}
		// A parse error partway through still caches the raw response and returns the names read
		// before the error.
		if (resp.Success && resp.Content != null && !resp.Content.equals("")) {
			try {
				JSONObject jsonObj = new JSONObject(resp.Content);
				JSONArray jsonArray = new JSONArray(
						jsonObj.get("data").toString());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject hvalue = jsonArray.getJSONObject(i)
							.getJSONObject("hvalue");
					String bookname = hvalue.getString("BookName");
					hotKeys.add(bookname);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				cm.put("BookSearchHotKey", resp.Content);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return hotKeys;
		} else {
			return null;
		}
	}
}
