/*
 * Provides data access for the ReadNotes SQLite table: it creates and drops the table, inserts,
 * deletes and updates single notes, and reads a book's or a paragraph's notes in order. Insert,
 * delete and update each reuse one compiled SQLiteStatement that is built on first use and rebound
 * on every call, so those methods are synchronized to keep bindings from interleaving. Every
 * operation catches and discards exceptions; insert then reports -1, and a query returns whatever
 * rows it had read.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 划线笔记 SQLite DAO。
 * <p>
 * 管理 ReadNotes 表，提供笔记的增删改查。
 * 使用预编译的 SQLiteStatement 执行插入、删除与更新。
 * </p>
 */
public class NoteManager extends BaseDao<BookNote> {
	private static NoteManager instance;
	SQLiteStatement insertStatement = null;
	SQLiteStatement deleteStatement = null;
	SQLiteStatement updateStatement = null;

	/**
	 * Lazily creates one shared instance that holds the application context, so it does not keep
	 * any Activity passed in.
	 */
	public static NoteManager getInstance(Context context) {
		if (instance == null) {
			instance = new NoteManager(context.getApplicationContext());
		}
		return instance;
	}
	
	private NoteManager(Context mContext) {
		super(mContext);
	}

	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS ReadNotes("
				+ "[_id] INTEGER PRIMARY KEY AUTOINCREMENT, [bookId] TEXT, [pId] INT, [segId] INT, [beginIndex] INT, [endIndex] INT, "
				+ "[content] TEXT, [colorType] INT, [noteDate] INTEGER, [remark] TEXT,[charIndexInChapter] INT,[contentStart] INT,[contentEnd] INT)");
		// This unique index on bookId, pId, segId, beginIndex and endIndex is what makes
		// insertNote's REPLACE overwrite a row with the same range instead of adding a duplicate.
		db.execSQL("CREATE UNIQUE INDEX [ReadNote2_INDEX] ON [ReadNotes]([bookId]  DESC,[pId]  DESC,[segId]  DESC,[beginIndex]  DESC,[endIndex]  DESC)");

	}

	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("drop table if exists ReadNotes");
	}
	
	
	public synchronized long insertNote(BookNote note){
		SQLiteDatabase db = super.getDatabase();
		try {
			// Compiled once against the database returned on the first call, then reused
			// afterwards.
			if (insertStatement == null) {
				String sql = "REPLACE INTO ReadNotes (bookId, pId, segId, beginIndex, endIndex, content, "
						+"colorType, noteDate, remark,charIndexInChapter,contentStart,contentEnd)VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
				insertStatement = db.compileStatement(sql);
			}
			
			SqlUtils.bindString(insertStatement, 1, note.getBookId());
			insertStatement.bindLong(2, note.getPId());
			insertStatement.bindLong(3, note.getSegId());
			insertStatement.bindLong(4, note.getBeginIndex());
			insertStatement.bindLong(5, note.getEndIndex());
			SqlUtils.bindString(insertStatement, 6, note.getContent());
			insertStatement.bindLong(7, note.getColorType());
			// The stored date is the current time, not the note's own noteDate.
			SqlUtils.bindDate(insertStatement, 8, new Date());
			SqlUtils.bindString(insertStatement, 9, note.getRemark());
			insertStatement.bindLong(10, note.getCharIndexInChapter());
			insertStatement.bindLong(11, note.contentStart);
			insertStatement.bindLong(12, note.contentEnd);
			// Returns the new row id; the note object's noteId is not set from it.
			long noteId = insertStatement.executeInsert();
			return noteId;
		} catch (Exception e) {
		}
		return -1;
	}
	
	
	/**
	 * 根据书籍、段落与起止索引删除笔记。
	 */
	public synchronized void deleteNote(String bookId,int pId,int beginIndex,int endIndex) {
		SQLiteDatabase db = super.getDatabase();
		try{
			if(deleteStatement == null){
				// segId is not part of the match, so every row with this book, paragraph and range
				// is removed, whatever its segment.
				String sql = "DELETE FROM ReadNotes WHERE beginIndex =? AND endIndex=? AND bookId=? AND pId=?";
				deleteStatement = db.compileStatement(sql);
			}
			deleteStatement.bindLong(1, beginIndex);
			deleteStatement.bindLong(2, endIndex);
			SqlUtils.bindString(deleteStatement, 3, bookId);
			deleteStatement.bindLong(4, pId);
			deleteStatement.execute();
		}catch(Exception e){
		}
	}
	
	
	public synchronized void updateNote(BookNote note) {
		SQLiteDatabase db = super.getDatabase();
		try {
			if (updateStatement == null) {
				// Only date, remark and color change, while the range columns identify the row; OR
				// IGNORE makes SQLite skip a row whose update would break a constraint instead of
				// raising an error.
				String sql = "UPDATE OR IGNORE ReadNotes SET noteDate = ?, remark = ?, colorType = ? WHERE beginIndex = ? AND endIndex = ? AND bookId = ? AND pId = ?";
				updateStatement = db.compileStatement(sql);
			}
			SqlUtils.bindDate(updateStatement, 1, note.getNoteDate());
			SqlUtils.bindString(updateStatement, 2, note.getRemark());
			updateStatement.bindLong(3,note.getColorType());
			updateStatement.bindLong(4,note.getBeginIndex());
			updateStatement.bindLong(5,note.getEndIndex());
			SqlUtils.bindString(updateStatement, 6,note.getBookId());
			updateStatement.bindLong(7,note.getPId());
			updateStatement.execute();
		} catch (Exception e) {
		}
	}
	
	
	/**
	 * 查询书籍笔记。 pId != -1 时按段落过滤，否则返回全书笔记
	 */
	public List<BookNote> queryNotes(String bookId,int pId) {
		SQLiteDatabase db = super.getDatabase();
		List<BookNote> results = new ArrayList<BookNote>();
		try {
			String sql;
			// -1 selects the whole book ordered by paragraph and then start; any other value
			// limits the result to that paragraph. pId is an int, so concatenating it into the SQL
			// only ever adds a number.
			if(pId==-1){
				sql="SELECT * FROM ReadNotes WHERE bookId = ? ORDER BY pId,beginIndex ";
			}else{
				sql="SELECT * FROM ReadNotes WHERE bookId = ? AND pId="+pId+" ORDER BY beginIndex";
			}
			Cursor cursor = db.rawQuery(sql, new String[]{bookId});
			 while (cursor.moveToNext()) {
		          BookNote note=new BookNote(bookId);
		          // Columns are read by position, which follows the column order in createTable: 0
		          // is _id, 1 is bookId (taken from the argument instead), and 2 pId through 12
		          // contentEnd follow.
		          note.setNoteId(cursor.getInt(0));
		          note.setPId(cursor.getInt(2));
		          note.setSegId(cursor.getInt(3));
		          note.setBeginIndex(cursor.getInt(4));
		          note.setEndIndex(cursor.getInt(5));
		          note.setContent(cursor.getString(6));
		          note.setColorType(cursor.getInt(7));//设置颜色
		          note.setNoteDate(SqlUtils.getDate(cursor, 8));
		          note.setRemark(cursor.getString(9));
		          note.setCharIndexInChapter(cursor.getInt(10));
		          note.contentStart=cursor.getInt(11);
		          note.contentEnd=cursor.getInt(12);
		          
		          results.add(note);
			 }
			 cursor.close();
		} catch (Exception e) {
		}
		return results;
	}
		
	
	
}
