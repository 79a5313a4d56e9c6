package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Supplies a book's chapter list and chapter text. getMenuList reads the "bookmenu_<bookId>" cache
 * entry; when activeNet is false it falls back to assets, otherwise it requests the list from the
 * server and caches it. markMenuOrdered sets HasOrder in that cached list. Chapter text lives at
 * basePath/bookcon/<bookId>/<menuId>.t: downloadBookContent copies it from assets in single_book
 * builds, and requestBookContent fetches it from the server, decrypting it when ErrorMsg is
 * "pass".
 */
public class MenuLoader2 {

	public MenuLoader2(){
	}
	
	public List<BookMenuItem> getMenuList(Context context,int bookId,boolean isRefresh, String type,boolean activeNet){
		AppConfig sessionManager = AppConfig.getInstance();
		int vCode = sessionManager.getPackageInfo2().versionCode;
		String channel = sessionManager.getChannel();
		int uid = AppConfig.sourceType;
		List<BookMenuItem> menuList = new ArrayList<>();
		Gson parser = new GsonBuilder().create();
		
		String filekey = "bookmenu_"+bookId;
		String content = null;
		CacheManager cm = CacheManager.getInstance();
		try {
			// Three cases: activeNet false reads the cache whatever its age; activeNet true with
			// isRefresh skips the cache; activeNet true without isRefresh uses the cache only if
			// isExpired reports false.
			if(!activeNet){//不被动网络获取，需要读取本地数据
				content = cm.get(filekey);
			}else{//被动网络获取
				boolean effictive = true;
				if(!isRefresh){
					effictive = cm.isExpired(filekey, 120);
				}
				if(effictive){
					content = null;
				}else{
					content = cm.get(filekey);
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if(!StringUtils.isEmpty(content)){
			menuList = parser.fromJson(content,new TypeToken<List<BookMenuItem>>(){}.getType());
			// A cache entry that parses to null falls through to the assets or network path
			// instead of being returned.
			if(menuList!=null){
				return menuList;
			}
		}
		if(!activeNet){
			// Returns null outside single_book builds or when the asset cannot be read.
			return loadMenuFromAssets(context, bookId);
		}

		Md5Util md5 = new Md5Util();
		String pass = md5.md5(bookId + channel + Integer.toString(uid) + ApiPaths.saltKey);
		
		Map<String, Object> map = new HashMap<>();
		map.put(ApiPaths.paramBookId, bookId);
		map.put(ApiPaths.paramPn, 1);
		map.put(ApiPaths.paramPs, 0);
		map.put(ApiPaths.paramPass, pass);
		map.put(ApiPaths.paramPid, uid);
		map.put(ApiPaths.paramMid, channel);
		map.put(ApiPaths.paramVersionCode, vCode);
		map.put("producttype", "kuaikan");
		ApiResponse resp = null;
		try {
			map.put(ApiPaths.paramGgid, PrefUtil.getString(context, "ggid"));
			resp = ApiClient.request(
					ApiPaths.newMenuListUrl,
					map, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A request exception and an empty reply both give null, the same as a server failure.
		if (resp == null){
			return null;
		}
		if (resp.Success && resp.Content != null &&
				!resp.Content.equals("")) {
			try {
				Type oType = new TypeToken<List<BookMenuItem>>() {
				}.getType();
				// If parsing throws, the response is not cached and the list from before is
				// returned, which is either the initial empty list or null from a cache parse.
				menuList = parser.fromJson(resp.Content, oType);
				cm.put(filekey, resp.Content);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return menuList;
		} else {
			return null;
		}
	}
	
	public void markMenuOrdered(Context context,int bookId,int menuId){
		// Reads with activeNet false, so it only uses the cache or the assets and never the
		// network. A list that came from assets is written to the cache once a chapter matches.
		List<BookMenuItem> bookMenuList = getMenuList(context, bookId, false, "", false);
		if(bookMenuList != null && bookMenuList.size() > 0){
			boolean isExist = false;
			for(int i = 0; i < bookMenuList.size(); i++){
				// Every entry with this MenuId is marked; if none matches, the cache is left
				// untouched.
				if(bookMenuList.get(i).MenuId == menuId){
					bookMenuList.get(i).HasOrder = true;
					isExist = true;
				} 
			}
			if(!isExist){
				return;
			}
			String filekey = "bookmenu_"+bookId;
			try {
				Type type = new TypeToken<List<BookMenuItem>>(){}.getType();
				Gson parser = new GsonBuilder().create();
				String json = parser.toJson(bookMenuList,type);
				CacheManager cm = CacheManager.getInstance();
				cm.put(filekey, json);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 从assets复制某一章的内容到本地文件
	 */
	public Boolean downloadBookContent(Context context, int bookId, int menuId){
		// Same path layout as DownloadThread.BOOK_CONTENT_DIR, so either class sees the other's
		// files.
		final String SAVE_PATH = AppPaths.basePath + "bookcon/" + bookId + "/" + menuId + ".t";
		File saveFile = new File(SAVE_PATH);
		// An existing file counts as success without checking its contents.
		if (saveFile.exists())
		{
			return true;
		}
		
		String data = "";
		// The text read here is used only to test that the asset exists and is non-empty. Outside
		// single_book builds data keeps the literal "", so nothing is copied and false is
		// returned.
		if(context.getString(R.string.version_type).equals("single_book")){ //只有在一本书版本的情况下才读plist
			data = readBookText(context, bookId, menuId);
		}
		
		if(data != null && data != ""){
			File dm = new File(AppPaths.basePath + "bookcon/" + bookId);
			if (!dm.exists()){
				dm.mkdirs();
			}
			File dmc = new File(SAVE_PATH);
			if (!dmc.exists())
			{
				try {
					dmc.createNewFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			
			InputStream in = null;
			OutputStream out = null;
			try {
				in = context.getAssets().open(bookId + "/" + menuId + ".t");
				out = new FileOutputStream(SAVE_PATH);
				byte[] buffer = new byte[1024];
				int size = 0;
				// Copies the asset in 1 KB chunks, overwriting the file created above.
				while ((size = in.read(buffer)) > 0) {
					out.write(buffer, 0, size);
				}
				return true;
				
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				if(out != null){
					try {
						out.flush();
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(in != null){
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	/**
	 * 读出具体某一章的内容
	 */
	public String readBookText(Context context, int bookId, int menuId){
		String data = "";
		try
		{
			if ("single_book".equals(context.getString(R.string.version_type)))
			{
				InputStream in = context.getAssets().open(bookId + "/" + menuId + ".t");
				if (in != null)
					data = FileUtil.readStream(in);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return data;
	}
	
	public boolean fetchBookContent(boolean forceNet,int bookId, int menuId,String imei,String ggid){
	// netAvailable is passed as false, so this never reaches the network: it returns true only
	// when forceNet is false and the chapter file already exists.
	ApiResponse resp = requestBookContent(forceNet, imei, 0, bookId, menuId, false, 
				"", 0, ggid,"2","0");
		if (resp != null && resp.Success) {
			return true;
		}
		return false;
	}

	/**
	 * 获取某一章的内容，成功后写入本地文件
	 */
	public ApiResponse requestBookContent(boolean forceNet,
			String imei, int channelType, int bookId, int menuId,
			boolean netAvailable, String mid, int userId,String ggid,String isAutoBuy , String isUseDoudou) {
		String menupath = AppPaths.basePath + "bookcon/" + bookId + "/";
		String menufile = menuId + ".t";
		// A chapter already on disk short-circuits with a bare successful response that has no
		// Content.
		if (!forceNet && FileUtil.exists(menupath + menufile)) {
			ApiResponse resp2 = new ApiResponse();
			resp2.Success = true;
			return resp2;
		}
		// Reports "nonet" in ErrorMsg so callers can tell offline apart from a server error.
		if (!netAvailable) {
			ApiResponse rsp = new ApiResponse();
			rsp.Success = false;
			rsp.ErrorMsg = "nonet";
			return rsp;
		}
		Md5Util md5 = new Md5Util();
		String pass = md5.md5(bookId + Integer.toString(menuId) + mid + Integer.toString(userId) + ApiPaths.saltKey);
		Map<String, Object> map = new HashMap<>();
		map.put(ApiPaths.paramVersionCode, AppConfig.getInstance().getPackageInfo2().versionCode);
		map.put(ApiPaths.paramBookId, bookId);
		map.put(ApiPaths.paramMenuId, menuId);
		map.put(ApiPaths.paramMid, mid);
		map.put(ApiPaths.paramPid, userId);
		map.put(ApiPaths.paramPass, pass);
		map.put("isautobuy", isAutoBuy);
		map.put("isusedoudou", isUseDoudou);
		map.put(ApiPaths.paramImei, imei);
		map.put("producttype", "kuaikan");

		ApiResponse resp = null;
		try {
			map.put(ApiPaths.paramGgid, ggid);
			resp = ApiClient.request(ApiPaths.vipContentUrl, map, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (resp == null) {
			return null;
		}
		// "pass" marks encrypted content; it is decrypted in place, and if decryption fails null
		// is returned and nothing is written.
		if (resp.ErrorMsg.equals("pass")) {
			try {
				resp.Content = CryptoUtil.decrypt(resp.Content, ApiPaths.signKey);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		// Content is written only when the server reports success with no error text or with
		// "pass", that is, after decryption.
		if (resp.Success && (StringUtils.isEmpty(resp.ErrorMsg) || resp.ErrorMsg.equals("pass"))) {
			FileUtil.writeFile(menupath, menufile, resp.Content, false);
		}
		return resp;
	}

	/**
	 * Parses assets/<bookId>/menu.t; returns null outside single_book builds or on any read or
	 * parse error.
	 */
	private List<BookMenuItem> loadMenuFromAssets(Context context, int bookId){
		List<BookMenuItem> bookMenuList = null;
		try {
			if("single_book".equals(context.getString(R.string.version_type))){ //只有在一本书版本的情况下才读plist
				InputStream is = context.getAssets().open(bookId + "/menu.t");
				String strJson = "";
				if(is != null){
					strJson = FileUtil.readStream(is);
					Type type = new TypeToken<List<BookMenuItem>>() {}.getType(); 
					Gson gson = new Gson();
					bookMenuList = gson.fromJson(strJson, type);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bookMenuList;
	}
}
