/*
 * Shows a small popup bar for one or more BookNote objects, laid out in itself from
 * notes_popup_mark, with copy, mark, line, clean and color actions. Mode 1 shows the color row and
 * hides the line action; any other mode hides the color row. Each click routes through onClick to
 * NoteStore, the clipboard or a MarkDialog, reports through the callback and then dismisses the
 * owning NotePopup. A color radio change goes through the group listener instead, which writes the
 * new color to every note. The static selectedColor carries the last chosen color code from one
 * popup to the next.
 */
package unnamed;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;

import java.util.ArrayList;
import java.util.List;

public class NotesMarkPopup extends LinearLayout implements android.view.View.OnClickListener{

	
	private Context context;
	
	private View rootView;
	
	private NotePopup popup;
	private NotePopup.NotePopupCallback callback;
	private List<BookNote> notes = new ArrayList<BookNote>();
	/**
	 * Value 1 means the notes already exist in the store; value 0 makes the mark and line actions
	 * stamp selectedColor onto the notes first.
	 */
	private int mode;
	
	private TextView copyView;
	private TextView markView;
	private TextView lineView;
	
	private RadioButton colorButton1, 
		colorButton2, 
		colorButton3, 
		colorButton4;
	
	// last chosen color code (201..204), shared between popups
	private static int selectedColor = 201;
	
	private RadioGroup colorGroup;
	
	public NotesMarkPopup(Context context, 
			NotePopup popup,
			NotePopup.NotePopupCallback callback, 
			List<BookNote> notes,
			int mode) {
		super(context);
		this.context = context;
		this.popup = popup;
		this.callback = callback;
		this.notes = notes;
		this.mode = mode;
		initViews();
	}

	private void initViews() {
		
		LayoutInflater inflater = (LayoutInflater)context.
				getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);

		rootView = inflater.inflate(R.layout.notes_popup_mark, this);
		if (mode == 1) {
			rootView.findViewById(R.id.ly_color).
					setVisibility(View.VISIBLE);
			
			rootView.findViewById(R.id.line2).setVisibility(View.GONE);
			rootView.findViewById(R.id.notes_line).
					setVisibility(View.GONE);
			
		}  else {
			rootView.findViewById(R.id.ly_color).setVisibility(View.GONE);
		}
		
		measure(
	                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
            );
		
		copyView = (TextView) rootView.findViewById(R.id.notes_copy);
		copyView.setOnClickListener(this);
		markView = (TextView) rootView.findViewById(R.id.notes_mark);
		markView.setOnClickListener(this);
		lineView = (TextView) rootView.findViewById(R.id.notes_line);
		lineView.setOnClickListener(this);
		
		rootView.findViewById(R.id.color_clean).setOnClickListener(this);
		
		colorGroup =   (RadioGroup) rootView.findViewById(R.id.notes_color_group);
		colorButton1 = (RadioButton)colorGroup.findViewById(R.id.notes_color1);
		colorButton2 = (RadioButton)colorGroup.findViewById(R.id.notes_color2);
		colorButton3 = (RadioButton)colorGroup.findViewById(R.id.notes_color3);
		colorButton4 = (RadioButton)colorGroup.findViewById(R.id.notes_color4);
		
		if (mode == 1) {
			if (notes.size() > 0) {
				// An existing note's color becomes the shared default, so the matching button is
				// checked below; a code outside 201..204 hits the default case and checks none.
				selectedColor =  notes.get(0).getColorType();
			}
			switch (selectedColor) {
			case 202:
				setColorSelected(1);
				break;
			case 203:
				setColorSelected(2);
				break;
			case 204:
				setColorSelected(3);
				break;
			case 201:
				setColorSelected(0);
				break;
			default:
				break;
			}
		}
		
		// Registered only after the initial check above, so pre-selecting a button neither
		// rewrites the notes nor dismisses the popup.
		colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Button order maps to codes: second 202, third 203, fourth 204, anything else
				// 201.
				if (checkedId == colorButton2.getId()) {
					selectedColor = 202;
				} else if (checkedId == colorButton3.getId()) {
					selectedColor = 203;
				} else if (checkedId == colorButton4.getId()) {
					selectedColor = 204;
				} else {
					selectedColor = 201;
				}
				for (BookNote n : notes) {
					n.setColorType(selectedColor);
					NoteStore.updateNote(context, n);
				}
				if (callback != null) {
					callback.onSelected(1);
				}
				popup.dismiss();
			}
		});
	}
	
	/**
	 * Checks the child at position index only if it is a RadioButton; an index past the last
	 * child, or a child that is not a button, leaves the group unchanged.
	 */
	public void setColorSelected(int index) {
		for (int i = 0; i < colorGroup.getChildCount(); i++) {
			if (i != index) {
				continue;
			}
			View view = colorGroup.getChildAt(index);
			if (view instanceof RadioButton) {
				((RadioButton)view).setChecked(true);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.color_clean) {
			if (mode == 1) {
				// Only stored notes are deleted; in other modes this action just reports and
				// closes.
				NoteStore.deleteNotes(context, notes);
			}
			if (callback != null) {
				callback.onSelected(1);
			}
		} else if (v.getId() == R.id.notes_copy) {
			if (callback != null) {
				callback.onSelected(2);
			}
			// Contents are joined with no separator, and each § becomes a newline plus four tabs,
			// so "ab§c" is copied as ab, a line break, four tabs, then c.
			String data = "";
			for (BookNote note: notes) {
				data += note.getContent();
			}
			if (data.length() > 0) {
				ClipboardManager copy = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
				copy.setText(data.replace("§","\n\t\t\t\t"));
				Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, "请选择内容复制", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.notes_mark) {
			// New notes take the last chosen color before the dialog edits them; the popup itself
			// is closed below while the dialog stays open.
			if (mode == 0) {
				for (BookNote n : notes) {
					n.setColorType(selectedColor);
				}
			}
			MarkDialog dialog = new MarkDialog(context);
			dialog.notes = notes;
			dialog.mode = mode;
			dialog.setOnSavedListener(new MarkDialog.MarkDialogListener() {
				@Override
				public void onSaved() {
					if (callback != null) {
						callback.onSelected(1);
					}
				}
			});
			dialog.show();
		} else if (v.getId() == R.id.notes_line) {
			
			if (mode == 0) {
				for (BookNote note:notes) {
					note.setColorType(selectedColor);
					NoteStore.addOrMerge(context, note);
				}
			} else {
				// Existing notes are all saved with the first note's color, so the merged set
				// shares one color; an empty list saves nothing.
				if (notes.size() > 0) {
					BookNote first = notes.get(0);
					for (BookNote note : notes) {
						note.setColorType(first.getColorType());
						NoteStore.addOrMerge(context, note);
					} 
				}
			}
			if (callback != null) {
				callback.onSelected(1);
			}
		}
		
		// Runs after every click branch, so each action closes the popup.
		popup.dismiss();
	}
}
