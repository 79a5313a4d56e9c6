/*
 * Stores reading bookmarks as JSON in one file under the user data directory, as a map from book
 * id string to a list of records. The full constructor captures one record plus the book id and a
 * Handler. A task command code chooses whether that record is saved (12001) or looked up (12000).
 * The resulting Integer is posted to the Handler as message 12002. Every read and every write
 * reloads or rewrites the whole file.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.os.Handler;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class ReadRecordTask extends BaseTask {

	private static String userDataDir = AppPaths.basePath + "/user/";
	private static String bookLabelFile = "book_label.dat";

	/**
	 * Only filled by the full constructor; both commands read it, so running a command on a task
	 * built with the no-argument constructor passes null.
	 */
	ReadRecord readRecord = null;

	int bookId;
	Handler handler;

	@Override
	protected Object doInBackground(Object[] params) {
		// Copying into an Integer[] lets runCommand take varargs; a parameter that is not an
		// Integer fails the copy with ArrayStoreException.
		return runCommand(java.util.Arrays.copyOf(params, params.length, Integer[].class));
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult((Integer) result);
	}

	public ReadRecordTask() {
	}

	public ReadRecordTask(int book_id, String book_name, String image_url,
			String author_name, int menu_id, String menu_name, int buf_begin,
			int buf_end, String percent, String read_content, Handler handler) {
		// Timestamp text uses a fixed pattern and locale, such as "2000-01-31 08:05:09",
		// regardless of the device locale.
		SimpleDateFormat bartDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		readRecord = new ReadRecord();

		readRecord.author_name = author_name;
		readRecord.book_id = book_id;
		readRecord.book_name = book_name;
		readRecord.image_url = image_url;
		readRecord.menu_id = menu_id;
		readRecord.menu_name = menu_name;
		readRecord.read_time = bartDateFormat.format(new Date());

		readRecord.buf_begin = buf_begin;
		readRecord.buf_end = buf_end;
		readRecord.percent = percent;
		readRecord.read_content = read_content;
		// Kept separately because runCommand passes bookId, not readRecord.book_id, to the save
		// and query methods.
		bookId = book_id;
		this.handler = handler;
	}

	/**
	 * Returns 1 when the record is appended and -1 when the book already has a record with the
	 * same menu_id and buf_begin.
	 */
	private int saveRecord(int book_id, ReadRecord readRecord) {
		LinkedHashMap<String, List<ReadRecord>> recordMap = loadRecordMap();

		if (recordMap == null || recordMap.size() <= 0) {
			recordMap = new LinkedHashMap<String, List<ReadRecord>>();
		}

		String key = Integer.toString(book_id);
		List<ReadRecord> lRecords = recordMap.get(key);
		int result = 1;
		if (lRecords != null) {

			// Only menu_id plus buf_begin identify a record, so a repeat with a different percent
			// or content is still treated as a duplicate.
			boolean bNew = true;
			Iterator<ReadRecord> iterator = lRecords.iterator();
			while (iterator.hasNext()) {
				ReadRecord s = iterator.next();
				if ((s.menu_id == readRecord.menu_id)
						&& (s.buf_begin == readRecord.buf_begin)) {
					bNew = false;
					result = -1;
				}
			}

			if (bNew) {
				lRecords.add(readRecord);
				recordMap.put(key, lRecords);
			}
		} else {
			List<ReadRecord> records = new ArrayList<ReadRecord>();
			records.add(readRecord);
			recordMap.put(key, records);
		}

		// Runs on both paths, so the file is rewritten even when the record was a duplicate.
		Gson gson = new GsonBuilder().create();
		Type type = new TypeToken<LinkedHashMap<String, List<ReadRecord>>>() {
		}.getType();
		String result_json = gson.toJson(recordMap, type);

		FileUtil.writeFile(userDataDir, bookLabelFile, result_json, false);

		return result;
	}

	/**
	 * 返回阅读记录标签状态
	 */
	public int queryRecordStatus(int book_id, ReadRecord readRecord) {
		LinkedHashMap<String, List<ReadRecord>> recordMap = loadRecordMap();

		if (recordMap == null || recordMap.size() <= 0) {
			recordMap = new LinkedHashMap<String, List<ReadRecord>>();
		}

		String key = Integer.toString(book_id);
		List<ReadRecord> lRecords = recordMap.get(key);
		int result = -2;
		if (lRecords != null) {
			Iterator<ReadRecord> iterator = lRecords.iterator();
			while (iterator.hasNext()) {
				ReadRecord s = iterator.next();
				if ((s.menu_id == readRecord.menu_id)
						&& (s.buf_begin == readRecord.buf_begin)) {
					result = 2;
				}
			}

		}
		return result;
	}

	/**
	 * Returns an empty map when the file text is empty, so callers need no file-exists check; the
	 * null checks in callers cover a null result from the parse.
	 */
	public static LinkedHashMap<String, List<ReadRecord>> loadRecordMap() {
		LinkedHashMap<String, List<ReadRecord>> recordMap = new LinkedHashMap<String, List<ReadRecord>>();
		String s = FileUtil.readFile(userDataDir + bookLabelFile);
		if (!StringUtils.isEmpty(s)) {
			Type type = new TypeToken<LinkedHashMap<String, List<ReadRecord>>>() {
			}.getType();

			Gson gson = new Gson();
			recordMap = gson.fromJson(s, type);
		}

		return recordMap;
	}

	/**
	 * Returns null, not an empty list, when the file is empty or the book id is absent.
	 */
	public List<ReadRecord> getRecords(int book_id) {
		LinkedHashMap<String, List<ReadRecord>> recordMap = loadRecordMap();

		if (recordMap != null && recordMap.size() > 0) {
			String key = Integer.toString(book_id);
			if (recordMap.containsKey(key)) {
				return recordMap.get(key);
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	/**
	 * Removes at most the first match. Returns true whenever the book key exists and rewrites the
	 * file even if nothing matched.
	 */
	public boolean removeRecord(int book_id, int menu_id, int buf_begin_key) {
		LinkedHashMap<String, List<ReadRecord>> recordMap = loadRecordMap();

		if (recordMap != null && recordMap.size() > 0) {
			String key = Integer.toString(book_id);
			if (recordMap.containsKey(key)) {
				List<ReadRecord> records = recordMap.get(key);

				{
					Iterator<ReadRecord> iterator = records.iterator();
					while (iterator.hasNext()) {
						ReadRecord record = iterator.next();
						if (record.menu_id == menu_id && record.buf_begin == buf_begin_key) {
							records.remove(record);
							// Stopping right after list.remove keeps the iterator from being
							// advanced over a modified list.
							break;
						}
					}
				}

				recordMap.put(key, records);

				Gson gson = new GsonBuilder().create();
				Type type = new TypeToken<LinkedHashMap<String, List<ReadRecord>>>() {
				}.getType();
				String result_json = gson.toJson(recordMap, type);
				FileUtil
						.writeFile(userDataDir, bookLabelFile, result_json, false);
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * For example, 12001 with bookId 42 saves under key "42". Any other code yields null.
	 */
	protected Integer runCommand(Integer... params) {
		if (12001 == (params[0]).intValue())
			return saveRecord(bookId, readRecord);
		else if (12000 == (params[0]).intValue())// 返回标签状态
			return queryRecordStatus(bookId, readRecord);
		else
			return null;
	}

	protected void notifyResult(Integer result) {
		// The result becomes message what 12002 with the Integer as obj, delivered on the
		// Handler's thread.
		handler.obtainMessage(12002, result).sendToTarget();
		super.onPostExecute(result);
	}

}
