/*
 * Keeps a per-book reading history in a JSON file and syncs it with the server, running one
 * numbered request type per background task. The file holds a LinkedHashMap from the decimal book
 * id to its ReadRecord. loadHistory reads it, and saveRecord and saveHistoryList rewrite it whole,
 * so every change goes load, modify, write. doInBackground picks the action from the Integer in
 * params[0] and keeps it in requestType. onPostExecute reads requestType again to decide whether
 * to post the result to the handler under that same number as message code.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.common.ReaderApplication;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 阅读记录
 */
public class BookHistoryTask extends BaseTask<Object, Void, Object> {

	/**
	 * Action code taken from params[0] in doInBackground. It stays 0 until the task runs, and 0
	 * makes onPostExecute post nothing.
	 */
	private int requestType = 0;
	private Handler handler;
	/**
	 * Built only by the seven-argument constructor; saveCurrent, type 4 and type 16 read it, so
	 * those paths need that constructor.
	 */
	private ReadRecord currentRecord;
	/**
	 * Reads and deletes join the path as historyDir + historyFileName, so historyDir must keep its
	 * trailing slash. AppPaths.basePath is read once, when the class loads.
	 */
	private static String historyDir = AppPaths.basePath + "/user/";
	private static String historyFileName = "book_history.dat";
	private BookInfo bookInfo;

	/**
	 * Book looked up by dispatchRecord; only the (Handler, int) constructor sets it.
	 */
	private int bookId;

	/**
	 * 初始化阅读记录
	 */
	public BookHistoryTask() {
	}

	/**
	 * Copies the book's identity, cover and storage fields and the reader's chapter, buffer range,
	 * percent and text into a new record. The read_time stamped here is replaced when saveRecord
	 * runs.
	 */
	public BookHistoryTask(BookInfo bookInfo, int menu_id, String menu_name, int buf_begin, int buf_end, String percent, String read_content) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		currentRecord = new ReadRecord();
		this.bookInfo = bookInfo;
		currentRecord.author_name = bookInfo.Author;
		currentRecord.book_id = bookInfo.BookId;
		currentRecord.book_name = bookInfo.BookName;
		currentRecord.image_url = bookInfo.Webface;
		currentRecord.menu_id = menu_id;
		currentRecord.menu_name = menu_name;
		currentRecord.read_time = df.format(new Date());
		currentRecord.buf_begin = buf_begin;
		currentRecord.buf_end = buf_end;
		currentRecord.percent = percent;
		currentRecord.read_content = read_content;
		currentRecord.nativeFilePath = bookInfo.nativeFilePath;
		currentRecord.dependType = bookInfo.dependType;
	}

	public BookHistoryTask(Handler handler) {
		this.handler = handler;
	}

	public BookHistoryTask(Handler handler, int bookId) {
		this.bookId = bookId;
		this.handler = handler;
	}

	/**
	 * 保存阅读记录
	 */
	public void saveCurrent() {
		saveRecord(bookInfo, currentRecord);
	}

	/**
	 * Stamps the current time on the record, stores it as the newest entry of the history file,
	 * then sets the shelf preference flags.
	 */
	private static void saveRecord(BookInfo bookInfo, ReadRecord currentRecord) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		currentRecord.read_time = df.format(new Date());
		LinkedHashMap<String, ReadRecord> historyMap = loadHistory();
		if (historyMap == null || historyMap.size() <= 0) {
			historyMap = new LinkedHashMap<String, ReadRecord>();
		}
		String bookId = Integer.toString(currentRecord.book_id);
		// 先删除，在添加
		if (historyMap.containsKey(bookId)) {
			// LinkedHashMap.put on an existing key keeps the old position, so this remove is what
			// moves a re-read book to the end of the insertion order.
			historyMap.remove(bookId);
		}

		historyMap.put(bookId, currentRecord);

		Gson mJsonParser = new GsonBuilder().create();
		java.lang.reflect.Type type = new TypeToken<LinkedHashMap<String, ReadRecord>>() {
		}.getType();
		String json = mJsonParser.toJson(historyMap, type);
		// The file is overwritten (append false) on each save, so it always holds the complete
		// history as one JSON object.
		FileUtil.writeFile(historyDir, historyFileName, json, false);

		if (bookInfo != null) {
			String mBookInfoJson = CacheManager.getInstance().get("BookInfo_" + bookInfo.BookId);
			if (!StringUtils.isEmpty(mBookInfoJson)) {
				try {
					BookInfo dao = mJsonParser.fromJson(mBookInfoJson, new TypeToken<BookInfo>() {
					}.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		//第一次添加历史记录，提示书架列表刷新图标小提示
		if (!PrefUtil.getBoolean(ReaderApplication.getInstance(), "bookrack", "first_current_3_2")) {
			// first_current_3_2 marks that the tip was raised, so refresh_current_tips is set only
			// on the first save. CURRENT_READ is set on every save.
			PrefUtil.putBoolean(ReaderApplication.getInstance(), "bookrack", "first_current_3_2", true);
			PrefUtil.putBoolean(ReaderApplication.getInstance(), "bookrack", "refresh_current_tips", true);
		}
		PrefUtil.putBoolean(ReaderApplication.getInstance(), "CURRENT_READ", "CURRENT_READ", true);
	}
	/**
	 * Returns an empty map when the file is missing or empty. If parsing throws, the file is
	 * deleted and the empty map returned, so a corrupt file loses the whole history and later
	 * saves start a new one.
	 */
	public static LinkedHashMap<String, ReadRecord> loadHistory() {
		LinkedHashMap<String, ReadRecord> historyMap = new LinkedHashMap<String, ReadRecord>();

		String json = FileUtil.readFile(historyDir + historyFileName);
		try {
			if (!StringUtils.isEmpty(json)) {

				java.lang.reflect.Type type = new TypeToken<LinkedHashMap<String, ReadRecord>>() {
				}.getType();
				Gson mJsonParser = new Gson();
				historyMap = mJsonParser.fromJson(json, type);
			}
		} catch (Exception e) {
			File file = new File(historyDir + historyFileName);
			if (file.exists()) {
				file.delete();
			}
			e.printStackTrace();
		}

		return historyMap;
	}

	/**
	 * Looks up by the decimal string of the id, the same key both save paths use. Returns null
	 * when the history is empty or the book has no entry.
	 */
	public static ReadRecord getRecordByBookId(int bookId) {
		String id = "-1";
		LinkedHashMap<String, ReadRecord> historyMap = loadHistory();
		if (historyMap != null && historyMap.size() > 0) {
			id = Integer.toString(bookId);

			if (historyMap.containsKey(id)) {
				return historyMap.get(id);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * 读取阅读记录
	 */
	public void dispatchRecord() {
		// Reads the file off the calling thread and posts message code 6 with the record, or null,
		// to the handler. The handler must come from a constructor that sets it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.obtainMessage(6, getRecordByBookId(bookId)).sendToTarget();
			}
		}).start();
	}

	/**
	 * 获取 历史阅读记录列表
	 */
	public ArrayList<ReadRecord> getHistoryList() {
		LinkedHashMap<String, ReadRecord> historyMap = loadHistory();

		// Returns null, not an empty list, when there is no history; fetchServerRecord and
		// uploadHistoryList test for that null.
		if (historyMap != null && historyMap.size() > 0) {
			ArrayList<ReadRecord> readRecordList = new ArrayList<ReadRecord>();

			Iterator<Map.Entry<String, ReadRecord>> iterator = historyMap.entrySet().iterator();

			String key = "";
			while (iterator.hasNext()) {

				Map.Entry<String, ReadRecord> entry = iterator.next();
				key = entry.getKey();
				readRecordList.add(historyMap.get(key));

			}
			// Sorted newest first by read_time, so index 0 is the most recently read book whatever
			// the file order.
			Collections.sort(readRecordList, new ReadTimeComparator());
			return readRecordList;
		} else {
			return null;
		}
	}

	/**
	 * Takes element 0 of the newest-first list; null when there is no history.
	 */
	public ReadRecord getLatestRecord(String ggId) {
		ArrayList<ReadRecord> readRecordList = getHistoryList();

		if (readRecordList != null && readRecordList.size() > 0) {
			return readRecordList.get(0);
		} else {
			return null;
		}
	}

	/**
	 * 保存历史列表
	 */
	private void saveHistoryList(List<ReadRecord> readRecordList) {

		LinkedHashMap<String, ReadRecord> historyMap = new LinkedHashMap<String, ReadRecord>();

		for (int i = 0; i < readRecordList.size(); i++) {
			ReadRecord readRecord = readRecordList.get(i);

			// If the list names a book twice, the later record wins the value but keeps the first
			// one's position in the map.
			historyMap.put(String.valueOf(readRecord.book_id), readRecord);
		}

		Gson mJsonParser = new GsonBuilder().create();
		java.lang.reflect.Type type = new TypeToken<LinkedHashMap<String, ReadRecord>>() {
		}.getType();
		String json = mJsonParser.toJson(historyMap, type);
		// Overwrites the file, so the given list replaces the entire local history.
		FileUtil.writeFile(historyDir, historyFileName, json, false);
	}

	/**
	 * 上传当前阅读记录到服务器
	 */
	private void reportCurrentRecord(String ggId) {

		StringBuffer book_list = new StringBuffer();

		Map<String, Object> param = RequestHelper.buildCommonParams();

		param.put("ggid", ggId);

		// One comma-joined line of id, name, chapter id, chapter name, buffer begin, buffer end
		// and percent, e.g. 12,Title,3,Ch3,0,800,15%, which is then URL-encoded as UTF-8. Needs
		// bookInfo and currentRecord from the seven-argument constructor.
		book_list.append(bookInfo.BookId+ "," + bookInfo.BookName + "," + currentRecord.menu_id + "," + currentRecord.menu_name + "," + currentRecord.buf_begin + "," + currentRecord.buf_end + "," + currentRecord.percent);
		
		try {
			param.put("book_list", URLEncoder.encode(book_list.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		RequestHelper.requestCached(ApiPaths.syncBookHistoryUrl, param ,false,null);
	}
	/**
	 * Sends the whole local history, newest first, in the same seven-field form as
	 * reportCurrentRecord but not URL-encoded. Does nothing when there is no history.
	 */
	private void uploadHistoryList(String ggId) {
		ArrayList<ReadRecord> readRecordList = getHistoryList();

		StringBuffer book_list = new StringBuffer();

		if (readRecordList != null) {
			ReadRecord readRecord = null;

			Map<String, Object> map = RequestHelper.buildCommonParams();

			map.put("ggid", ggId);

			for (int i = 0; i < readRecordList.size(); i++) {
				readRecord = readRecordList.get(i);

				book_list.append(readRecord.book_id + "," + readRecord.book_name + "," + readRecord.menu_id + "," + readRecord.menu_name + "," + readRecord.buf_begin + "," + readRecord.buf_end + "," + readRecord.percent);

				// 多本书时中间以 “|”分隔
				if (i != readRecordList.size() - 1) {
					book_list.append("|");
				}
			}
			// Two books give e.g. 12,A,3,C3,0,800,15%|7,B,1,C1,0,50,2%, with no trailing
			// separator.
			String res = book_list.toString();

			Log.e("BookHistory", "res:" + res);
			map.put("book_list", res);

			RequestHelper.uploadFiles(ApiPaths.syncBookHistoryUrl, map, null,false,null);

		}

	}

	/**
	 * 请求服务器数据,并跟本地的数据的比较
	 */
	private ReadRecord fetchServerRecord(String ggId) {

		Gson mJsonParser = new GsonBuilder().create();

		ReadRecord localRecord = null;

		java.lang.reflect.Type type;

		Map<String, Object> param = RequestHelper.buildCommonParams();
		param.put("ggid", ggId);

		// A null response skips the merge, and the method returns null.
		ApiResponse apiResponse = RequestHelper.requestCached(ApiPaths.userHistoryUrl, param ,false,null);

		if (apiResponse != null) {
			try {
				type = new TypeToken<List<ReadRecord>>() {
				}.getType();
				List<ReadRecord> serverList = (List<ReadRecord>) mJsonParser.fromJson(apiResponse.Content, type);

				List<ReadRecord> localRecordList = getHistoryList();

				if (localRecordList == null) {
					// 本地空保存下服务器
					saveHistoryList(serverList);
					// Needs a non-empty server list. An empty or unparsable list throws into the
					// catch below, which falls back to the newest local record.
					localRecord = serverList.get(0);
				} else {
					// Compares the newest local time, taken from the sorted list, with the first
					// server entry in the order the server sent it. A newer server replaces the
					// local file, a newer local list is uploaded, and equal times keep local.
					Date upTime = StringUtils.parseDate(localRecordList.get(0).read_time);
					Date serverTime = StringUtils.parseDate(serverList.get(0).read_time);

					if (serverTime.getTime() > upTime.getTime()) {
						// 服务器时间 比本地时间还大，先清空本地记录,保存服务器数据
						File file = new File(historyDir + historyFileName);
						if (file.exists()) {
							file.delete();
						}

						saveHistoryList(serverList);

						localRecord = serverList.get(0);
					} else if (serverTime.getTime() < upTime.getTime()) {
						// 服务器时间 比本地时间还小,上传本地列表,并返回本地数据
						uploadHistoryList(ggId);
						localRecord = localRecordList.get(0);
					} else {
						localRecord = localRecordList.get(0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				List<ReadRecord> localList = getHistoryList();
				if (localList != null && localList.size() > 0) {
					localRecord = localList.get(0);
				}
			}
		}

		return localRecord;
	}

	/**
	 * Orders records newest first by parsed read_time. For example, 10:05 against 09:30 on the
	 * same day returns -1, so 10:05 comes first. Records whose time does not parse sort ahead of
	 * any dated record, and two such records compare equal.
	 */
	public class ReadTimeComparator implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) { // 从大到小
			ReadRecord entry0 = (ReadRecord) arg0;
			ReadRecord entry1 = (ReadRecord) arg1;
			Date time0 = StringUtils.parseDate(entry0.read_time); // string
															// 转date(时间)
			Date time1 = StringUtils.parseDate(entry1.read_time);
			if (time0 == null && time1 == null) {
				return 0;
			}
			// 防止read_time为null时空指针异常
			if(time0 == null){
				return -1;
			}
			if(time1 == null){
				return 1;
			}
			
			if (time0.getTime() > time1.getTime()) // 如果 > ，则返回一个值（-1，0，1）
			{
				return -1;
			} else if (time0.getTime() < time1.getTime()) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	@Override
	protected Object doInBackground(Object... params) {

		// params[0] must be an Integer. params[1] must be a String ggid for types 5, 8, 9 and 16
		// and an Integer book id for type 6, or the casts throw.
		requestType = (Integer) params[0];

		if (requestType == 5) {
			return getLatestRecord((String) params[1]);
		} else if (requestType == 4) {
			// Type 4 returns null and uses the fields from the seven-argument constructor.
			saveRecord(bookInfo, currentRecord);
		} else if (requestType == 6) {
			return getRecordByBookId((Integer) params[1]);
		} else if (requestType == 7) {
			return getHistoryList();
		} else if (requestType == 8) {
			uploadHistoryList((String) params[1]);
		} else if (requestType == 9) {
			return fetchServerRecord((String) params[1]);
		} else if (requestType == 16) {
			reportCurrentRecord((String) params[1]);
		}

		return null;

	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		Message msg = null;

		// Types 4, 8 and 16 only write or upload, and 0 means no type was set, so nothing is
		// posted. Types 5, 6, 7 and 9 post the result under their own number.
		if (requestType == 4 || requestType == 0 || requestType == 8 || requestType == 16) {
			// 不处理
		} else {
			if (requestType == 5) {
				msg = handler.obtainMessage(5, result);
			} else if (requestType == 6) {
				msg = handler.obtainMessage(6, result);
			} else if (requestType == 7) {
				msg = handler.obtainMessage(7, result);
			} else if (requestType == 9) {
				msg = handler.obtainMessage(9, result);
			}

			msg.sendToTarget();
		}

	}

}
