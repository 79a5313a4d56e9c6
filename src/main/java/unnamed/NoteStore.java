/*
 * Keeps an in-memory, beginIndex-keyed copy of one paragraph's notes for the current book and
 * routes every change through it to NoteManager. getNotes sets the current book and paragraph and
 * loads them from the database. addOrMerge acts only on notes of that book, folding overlapping or
 * adjacent highlights into one before storing it. All fields are static, so one book and one
 * paragraph are cached at a time, shared by every caller.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 划线笔记合并与内存缓存层。
 * <p>
 * 负责将新批注与已有划线合并（相邻区域自动拼接），并维护当前段落的划线列表内存缓存。
 * mergedNotes：getNotes 返回的最终列表。
 * notesByBegin（TreeMap by beginIndex）：当前段落的划线索引，用于查找重叠范围。
 * </p>
 */
public class NoteStore {
	/**
	 * Set only by getNotes; addOrMerge ignores notes of any other book.
	 */
	private static String currentBookId = "";
	private static int currentPId ;
	private static List<BookNote> leadingNotes=new ArrayList<BookNote>();
	private static List<BookNote> trailingNotes=new ArrayList<BookNote>();
	private static ArrayList<BookNote> mergedNotes = new ArrayList<BookNote>();	// getNotes 返回的列表
	private static SortedMap<Integer,BookNote> notesByBegin;	// 段落内按 beginIndex 排序的 TreeMap，用于定位重叠划线
	/**
	 * 若批注属于当前书籍，则将其与现有批注合并。
	 */
	public static void addOrMerge(Context context,BookNote note){
		// Notes added before getNotes has loaded their book are dropped without any error.
		Log.e("NoteManager", "mBook:"+currentBookId);
		if(note.getBookId().equals(currentBookId)){
			mergeNote(context,note);
		}
	}
	
	/**
	 * 将新批注与段落内已有批注合并，处理重叠/相邻场景：
	 * <p>
	 * 合并规则：
	 * <br><b>完全包含</b>：旧批注完全包含新批注，旧批注移除。
	 * <br><b>部分重叠</b>：取并集，拼接文本内容，笔记范围自适应扩展。
	 * <br><b>相邻</b>：两段批注首尾相邻，合并为一段（content 拼接，remark 合并）。
	 * <br><b>全文重叠</b>：完全相同位置，直接更新 remark、颜色与时间并持久化。
	 * </p>
	 */
	private static void mergeNote(Context con,BookNote newNote){
		Log.e("NoteManager", "start:"+newNote.getBeginIndex()+",end:"+newNote.getEndIndex());
		List<BookNote> tempList = new ArrayList<BookNote>();
		// Switching to another paragraph reloads the cache from the database for the current book.
		if(currentPId!=newNote.getPId()){
			tempList.clear();
			currentPId=newNote.getPId();
			notesByBegin =new TreeMap<Integer, BookNote>();
			List<BookNote> existingNotes = NoteManager.getInstance(con).queryNotes(currentBookId,currentPId);
			for (BookNote note : existingNotes) {
				notesByBegin.put(note.getBeginIndex(), note);
			}
		}

		if(notesByBegin != null){
			// Iterates in ascending beginIndex, so tempList ends up ordered by start, which the
			// second loop relies on.
			for (BookNote tempNote : notesByBegin.values()) {
				// ====== 合并
				if(tempNote.getAbsoluteStart()==newNote.getAbsoluteStart()&&tempNote.getAbsoluteEnd()==newNote.getAbsoluteEnd()){
					tempNote.setRemark(newNote.getRemark());
					tempNote.setColorType(newNote.getColorType());
					tempNote.setNoteDate(new Date());
					notesByBegin.put(tempNote.getBeginIndex(), tempNote);
					NoteManager.getInstance(con).updateNote(tempNote);
					return;
				}
				// The old note strictly encloses the new one, so it is removed and replaced by the
				// new note. The loop stops at once, because continuing to iterate the map's values
				// after a removal would throw.
				if(tempNote.getAbsoluteStart()<newNote.getAbsoluteStart()&&tempNote.getAbsoluteEnd()>newNote.getAbsoluteEnd()){
					notesByBegin.remove(tempNote.getBeginIndex());
					NoteManager.getInstance(con).deleteNote(tempNote.getBookId(),tempNote.getPId(),tempNote.getBeginIndex(),tempNote.getEndIndex());
					break;
				}
				// Overlap means either end of the old note lies inside the new range. Adjacency
				// uses inclusive ends, so a new note 5..9 touches an old note 10..14.
				if((tempNote.getAbsoluteStart()<=newNote.getAbsoluteEnd()&&tempNote.getAbsoluteStart()>=newNote.getAbsoluteStart())
						||(tempNote.getAbsoluteEnd()<=newNote.getAbsoluteEnd()&&tempNote.getAbsoluteEnd()>=newNote.getAbsoluteStart())){
					tempList.add(tempNote);
				}else if(newNote.getAbsoluteEnd()==tempNote.getAbsoluteStart()-1
						||newNote.getAbsoluteStart()==tempNote.getAbsoluteEnd()+1){
					tempList.add(tempNote);
				}
			}
		}
		// Grows the new note to the union: the first collected note can extend its start and the
		// last can extend its end. Example: old 10..20 and new 15..30 with the same offset: the
		// start becomes 10, and the old note's first 5 characters are prepended.
		for(int i=0;i<tempList.size();i++){
			BookNote note = tempList.get(i);
			if(i==0){
				if (note.getAbsoluteStart()<newNote.getAbsoluteStart()){
					newNote.setContent(note.getContent().substring(0,newNote.getAbsoluteStart()-note.getAbsoluteStart())+newNote.getContent());
					// Converts the old absolute start back into a beginIndex relative to the new
					// note's own offset.
					newNote.setBeginIndex(note.getBeginIndex()+note.getCharIndexInChapter()-newNote.getCharIndexInChapter());
				}
			}
			if(i==tempList.size()-1){
				if (note.getAbsoluteEnd()>newNote.getAbsoluteEnd()){
					// Takes the old text after the new end; for example, old 10..20 and new 5..12
					// keep the old characters from index 3, which are absolute 13..20.
					String tempStr = note.getContent().substring(newNote.getAbsoluteEnd()-note.getAbsoluteStart()+1, note.getContent().length());
					newNote.setContent(newNote.getContent()+tempStr);
					newNote.setEndIndex(note.getEndIndex()+note.getCharIndexInChapter()-newNote.getCharIndexInChapter());
				}
			}
		    
			if(note.getAbsoluteStart()==newNote.getAbsoluteStart()&&note.getAbsoluteEnd()==newNote.getAbsoluteEnd()){
				newNote.setRemark(newNote.getRemark());
			}else{
				// Each non-empty merged remark is prepended with ';', so the remarks end up in
				// reverse start order, ahead of the new remark.
				if(note.getRemark()!=null&&note.getRemark().length()>0){
					newNote.setRemark(note.getRemark()+";"+newNote.getRemark());
				}
			}
			
			// Merged pieces are removed from the cache and the database before the combined note
			// is inserted.
			notesByBegin.remove(note.getBeginIndex());
			NoteManager.getInstance(con).deleteNote(note.getBookId(),note.getPId(),note.getBeginIndex(),note.getEndIndex());
		}//for(2)
		notesByBegin.put(newNote.getBeginIndex(), newNote);
		NoteManager.getInstance(con).insertNote(newNote);
	}//mergeNote()
	
	
	/**
	 * 获取指定段落的最终划线列表（含前置/后置拼接逻辑）。
	 */
	public static ArrayList<BookNote> getNotes(Context con,String bookId,int pId){
		Log.e("NoteStore", "book:"+bookId+",pId:"+pId);
		// Reloads when the book or paragraph changes or nothing is cached yet; the book check
		// compares references, so an equal but distinct string also causes a reload.
		if(pId != currentPId || notesByBegin == null || currentBookId != bookId){
			currentPId = pId;
			currentBookId = bookId;
			notesByBegin = new TreeMap<Integer, BookNote>();
			List<BookNote> existingNotes = NoteManager.getInstance(con).queryNotes(currentBookId,currentPId);
			for (BookNote note : existingNotes) {
				notesByBegin.put(note.getBeginIndex(), note);
			}
		}
		// The same list object is cleared and refilled on every call, so a list returned earlier
		// changes as well.
		mergedNotes.clear();
		mergedNotes.addAll(leadingNotes);
		for (BookNote note : notesByBegin.values()) {
			mergedNotes.add(note);
		}
		mergedNotes.addAll(trailingNotes);
		return mergedNotes;
	}

	/**
	 * 从列表和数据库中删除指定笔记。
	 */
	public static void deleteNotes(Context context,List<BookNote> notes) {
		for(BookNote note :notes){
			// Cache entries are removed only for notes in the cached paragraph, but the database
			// row is deleted in every case.
			if(notesByBegin != null && note.getPId() == currentPId){
				notesByBegin.remove(note.getBeginIndex());
			}
			NoteManager.getInstance(context).deleteNote(note.getBookId(),note.getPId(),note.getBeginIndex(),note.getEndIndex());
		}
	}
	
	/**
	 * 更新笔记并持久化（同步更新内存缓存中的同索引条目）。
	 */
	public static void updateNote(Context context, BookNote note) {
		note.setNoteDate(new Date());
		// The cache is refreshed only for the cached paragraph, while the database is updated for
		// every note.
		if(notesByBegin != null && note.getPId() == currentPId){
			notesByBegin.put(note.getBeginIndex(),note);
		}
		NoteManager.getInstance(context).updateNote(note);
	}
	
}
