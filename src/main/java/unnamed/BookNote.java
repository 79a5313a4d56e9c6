/*
 * Holds one highlight or annotation: its book, paragraph (pId) and segment, a character range, the
 * highlighted text, color, date and remark, plus extra list and position fields. Ranges are stored
 * relative to charIndexInChapter, and the absolute getters add that offset back. NoteManager
 * writes and reads these fields as ReadNotes columns, and NoteStore compares the absolute values
 * when merging.
 */
package unnamed;

import java.io.Serializable;
import java.util.Date;

/**
 * <p/>
 * 单条划线/批注数据模型，用于 SQLite 持久化（ReadNotes 表）
 */
public class BookNote implements Serializable{
	/** SQLite ReadNotes 表主键 */
	private int noteId;
	/** 所属书籍 ID */
	private String bookId;
	/** 文件内段落索引（pId） */
	private int pId;
	/** 段落内 segId */
	private int segId;
	/** 内容起始字符索引 */
	private int beginIndex;
	/** 内容终止字符索引 */
	private int endIndex;
	/** 批注原文文本 */
	private String content="";
	/** 颜色类型 */
	private int colorType;
	/** 创建/修改时间 */
	private Date noteDate;
	/** 用户备注 */
	private String remark = "";
	/** 与 beginIndex/endIndex 相加得到章节内绝对位置的偏移量 */
	private int charIndexInChapter;
	/** 标签 */
	public String tag;
	/** 列表中显示的划线时间 */
	public String time;
	/** 绝对起始位置 */
	public int contentStart;
	/** 绝对终止位置 */
	public int contentEnd;


	public BookNote(){
	}


	/**
	 * Used by NoteManager.queryNotes, which then fills the stored columns through the setters.
	 */
	public BookNote(String bookId){
		this.bookId=bookId;
	}


	/**
	 * 设定划线范围信息。
	 */
	public void setRange(int pId, int segId, int beginIndex, int endIndex,int charIndexInChapter, String content) {
		// Sets the range and text together; noteId, color, date and remark keep their current
		// values.
		this.pId = pId;
		this.segId = segId;
		this.beginIndex = beginIndex;
		this.endIndex = endIndex;
		this.charIndexInChapter = charIndexInChapter;
		this.content=content;
	}


	public int getNoteId() {
		return noteId;
	}

	public void setNoteId(int noteId) {
		this.noteId = noteId;
	}

	public String getBookId() {
		return bookId;
	}

	public int getPId() {
		return pId;
	}

	public void setPId(int pId) {
		this.pId = pId;
	}

	public int getSegId() {
		return segId;
	}

	public void setSegId(int segId) {
		this.segId = segId;
	}

	public int getBeginIndex() {
		return beginIndex;
	}

	public void setBeginIndex(int beginIndex) {
		this.beginIndex = beginIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getColorType() {
		return colorType;
	}

	public void setColorType(int colorType) {
		this.colorType = colorType;
	}

	public Date getNoteDate() {
		return noteDate;
	}

	public void setNoteDate(Date noteDate) {
		this.noteDate = noteDate;
	}
	
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	public boolean hasRemark(){
		// Returns false for null, which a read of a NULL column can put here, and also for an
		// empty string.
		return this.remark!=null&&this.remark.length()>0;
	}

	public int getCharIndexInChapter() {
		return charIndexInChapter;
	}

	public void setCharIndexInChapter(int charIndexInChapter) {
		this.charIndexInChapter = charIndexInChapter;
	}
	
	/**
	 * 划线在章节内的绝对起始字符位置。
	 */
	public int getAbsoluteStart() {
		// Example: beginIndex 5 with charIndexInChapter 100 gives 105.
		return beginIndex + (charIndexInChapter);
	}
	
	/**
	 * 划线在章节内的绝对终止字符位置。
	 */
	public int getAbsoluteEnd() {
		// Uses the same offset as the start, so endIndex 12 with offset 100 gives 112; NoteStore
		// treats this end as inclusive when testing adjacency.
		return endIndex + (charIndexInChapter);
	}
	
	
}
