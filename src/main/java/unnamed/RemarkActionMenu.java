/*
 * Popup shown when a note's thought marker is tapped. The constructor looks up the note by id and
 * builds a dark panel with the thought text and Edit and Delete labels. show places the popup
 * above or below the marker, and does nothing if the note was not found. The lookup reads bookId
 * and pId from ReadNotes with a raw query, then scans NoteManager.queryNotes for the matching id.
 * Either action dismisses the popup; a delete or a saved edit also calls
 * RemarkSelector.reset(true).
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击笔记的想法标记后弹出：显示想法内容，可编辑想法或删除这条笔记。
 * mode 0 优先显示在标记上方，1 优先显示在下方。
 */
public class RemarkActionMenu extends PopupWindow implements View.OnClickListener {

	private Context context;
	private float centX;
	private float top;
	private float bottom;
	private int mode;
	private BookNote note;

	private View rootView;
	private TextView editView;
	private TextView deleteView;

	public RemarkActionMenu(Context context, float centX, float top, float bottom, int noteId, int mode) {
		super(context);
		this.context = context;
		this.centX = centX;
		this.top = top;
		this.bottom = bottom;
		this.mode = mode;
		this.note = findNote(context, noteId);
		initViews();
	}

	private void initViews() {
		// 10 dp converted to pixels serves both as the panel padding and as the gap between and
		// above the two labels.
		int padding = PriceFormatUtil.dpToPx(context, 10);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.rgb(51, 51, 51));
		layout.setPadding(padding, padding, padding, padding);

		TextView remarkView = new TextView(context);
		remarkView.setTextColor(Color.WHITE);
		// A missing note shows an empty thought rather than failing, although show then refuses to
		// display the popup.
		remarkView.setText("想法：" + (note == null ? "" : note.getRemark()));
		layout.addView(remarkView);

		LinearLayout actions = new LinearLayout(context);
		actions.setOrientation(LinearLayout.HORIZONTAL);
		actions.setGravity(Gravity.RIGHT);
		editView = new TextView(context);
		editView.setText("编辑");
		editView.setTextColor(Color.WHITE);
		editView.setPadding(padding, padding, padding, 0);
		editView.setOnClickListener(this);
		deleteView = new TextView(context);
		deleteView.setText("删除");
		deleteView.setTextColor(Color.WHITE);
		deleteView.setPadding(padding, padding, 0, 0);
		deleteView.setOnClickListener(this);
		actions.addView(editView);
		actions.addView(deleteView);
		layout.addView(actions, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		rootView = layout;
		setContentView(rootView);
		// The width is fixed at two thirds of the screen width, e.g. 720 px on a 1080 px screen,
		// and the height wraps the content.
		setWidth(context.getResources().getDisplayMetrics().widthPixels * 2 / 3);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The transparent background together with outside-touchable and focusable lets a tap
		// outside, or the back key, dismiss the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		setFocusable(true);
	}

	/**
	 * 按笔记id从笔记表取出这条笔记
	 */
	private static BookNote findNote(Context context, int noteId) {
		NoteManager manager = NoteManager.getInstance(context);
		String bookId = null;
		int pId = 0;
		// Only bookId and pId are read; if no row has this _id, bookId stays null and the method
		// returns null.
		Cursor cursor = manager.getDatabase().rawQuery("SELECT bookId, pId FROM ReadNotes WHERE _id = ?",
				new String[]{String.valueOf(noteId)});
		try {
			if (cursor.moveToFirst()) {
				bookId = cursor.getString(0);
				pId = cursor.getInt(1);
			}
		} finally {
			// Closed in finally so the cursor is released even if reading a column throws.
			cursor.close();
		}
		if (bookId == null) {
			return null;
		}
		// Scans the notes for this bookId and pId and returns the one with the same id, or null if
		// none matches.
		for (BookNote item : manager.queryNotes(bookId, pId)) {
			if (item.getNoteId() == noteId) {
				return item;
			}
		}
		return null;
	}

	public void show() {
		if (note == null) {
			return;
		}
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Measures the content at the exact popup width with unbounded height to learn the wrapped
		// height before positioning, since the popup's height is WRAP_CONTENT.
		rootView.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int height = rootView.getMeasuredHeight();
		// Centres the popup on centX, then clamps it to the screen; e.g. width 720, screen 1080
		// and centX 100 give x -260, clamped to 0.
		int x = (int) (centX - getWidth() / 2f);
		x = Math.max(0, Math.min(x, screenWidth - getWidth()));
		int y;
		// In mode 0 it goes above whenever it fits above top; in mode 1 it goes above only when it
		// would run past the screen bottom. Otherwise its top edge sits at bottom. e.g. height 200
		// and top 150 in mode 0: 150-200 < 0, so it goes below.
		boolean above = mode == 0 ? top - height >= 0 : bottom + height > context.getResources().getDisplayMetrics().heightPixels;
		if (above) {
			y = (int) (top - height);
		} else {
			y = (int) bottom;
		}
		// context must be an Activity, or this cast throws; the content view only supplies the
		// window, since NO_GRAVITY takes x and y from its top-left corner.
		View anchor = ((Activity) context).findViewById(android.R.id.content);
		showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	@Override
	public void onClick(View v) {
		// Both actions work on a one-element list because MarkDialog and NoteStore.deleteNotes
		// take lists of notes.
		List<BookNote> notes = new ArrayList<BookNote>();
		notes.add(note);
		if (v == editView) {
			MarkDialog dialog = new MarkDialog(context);
			dialog.notes = notes;
			dialog.mode = 1;
			dialog.setOnSavedListener(new MarkDialog.MarkDialogListener() {
				@Override
				public void onSaved() {
					RemarkSelector.getInstance().reset(true);
				}
			});
			dialog.show();
		} else if (v == deleteView) {
			NoteStore.deleteNotes(context, notes);
			RemarkSelector.getInstance().reset(true);
		}
		// Both branches dismiss the popup immediately; the edit dialog has already been shown in
		// its own window.
		dismiss();
	}
}
