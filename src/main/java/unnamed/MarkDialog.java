/*
 * Shows a bottom-aligned, full-size dialog with the combined text of the selected notes and one
 * editable remark, and on Done writes that remark to every note through NoteStore. Callers set
 * notes and mode before showing it: mode 0 merges each note in as new, and mode 1 updates each one
 * in place. After saving, the optional listener is called, a toast is shown and the dialog closes.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;

import java.util.Date;
import java.util.List;

/**
 * 「编辑标记」页面：显示选中段落原文、支持编辑备注、保存后通知列表刷新。
 */
public class MarkDialog extends Dialog implements View.OnClickListener {
	/**
	 * Static, so it is shared by all instances; while it is true, show() does nothing, and
	 * dismiss() clears it.
	 */
	private static boolean suppressShow = false;
	private MarkDialogListener savedListener;
	
	private Context context;
	
	private View rootView;
	private View backButton;
	private Button doneButton;
	
	private LayoutInflater inflater;
	public List<BookNote> notes;
	public int mode;//0新建，1编辑
	
	
	public interface MarkDialogListener {
		void onSaved();
	}
	
	private TextView contentText;
	private EditText remarkEdit;
	
	
	public MarkDialog(Context context){
		super(context, R.style.dialog_tran);
		this.context = context;
		initViews();
	}
	
	
	private void initViews(){
		getWindow().setGravity(Gravity.BOTTOM);
		// Must run before setContentView below, because window features can only be requested
		// before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = LayoutInflater.from(getContext());
		rootView = inflater.inflate(R.layout.notes_edit_layout, null);
		
		new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		backButton = rootView.findViewById(R.id.bt_back);
		backButton.setOnClickListener(this);
		
		doneButton = (Button)rootView.findViewById(R.id.btnDone);
		doneButton.setOnClickListener(this);
		
		remarkEdit = (EditText)rootView.findViewById(R.id.note_remark);
		contentText = (TextView)rootView.findViewById(R.id.note_content);
		
		setContentView(rootView);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
	}

	@Override
	public void onClick(View v) {
		if(v == backButton){
			dismiss();
		}else if(v == doneButton){//保存
			// Each note gets the full edited remark, and that field was prefilled with all the
			// notes' remarks joined together.
			if(mode==0){
				for (BookNote note : notes) {
					note.setRemark(remarkEdit.getText().toString());
					NoteStore.addOrMerge(context, note);
				}
			}else if(mode==1){
				for (BookNote note : notes) {
					note.setNoteDate(new Date());
					note.setRemark(remarkEdit.getText().toString());
					NoteStore.updateNote(context, note);
				}
			}
			
			// Runs only after every note has been passed to NoteStore, so a refresh triggered here
			// reads the saved data.
			if (savedListener!=null) savedListener.onSaved();
			
			Toast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();
			dismiss();
		}
	}

	@Override
	public void show() {
		if(! suppressShow) {
			String text="";
			String remark="";
			if (notes!=null){
				for (BookNote item : notes) {
					// Contents and remarks are joined with no separator between them; with notes
					// null, both fields are cleared to empty.
					text+= item.getContent();
					remark += item.getRemark();
				}
			}
			
			// Each § marker in the joined text becomes a line break followed by four tabs.
			contentText.setText(text.replace("§", "\n\t\t\t\t"));
			remarkEdit.setText(remark);
			// Places the cursor after the prefilled remark.
			remarkEdit.setSelection(remark.length());
			super.show();
		}
	}


	@Override
	public void dismiss() {
		suppressShow = false;
		super.dismiss();
	}


	public void setOnSavedListener(MarkDialogListener listener) {
		savedListener = listener;
	}
}
