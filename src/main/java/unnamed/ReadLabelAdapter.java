/*
 * Backs a list of reading records, each row showing the record's time and trimmed content plus a
 * delete button. Rows reuse a view holder stored in the view's tag. A delete tap runs removeRecord
 * on a new thread, and on success it posts a message with what 10102 and arg1 set to the row
 * position to the supplied handler, which receives the removal notice.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class ReadLabelAdapter extends BaseAdapter {

	private Context context;
	private List<ReadRecord> labels;
	/**
	 * Receives messages sent from the worker thread, since this adapter never changes its own
	 * list.
	 */
	Handler handler;

	public ReadLabelAdapter(Context context, List<ReadRecord> labels,
			Handler handler) {
		this.context = context;
		this.labels = labels;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return labels.size();
	}

	@Override
	public Object getItem(int position) {
		return labels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LabelViewHolder holder;
		// A recycled row already carries its holder in its tag, so the view lookups run only once
		// per inflated row.
		if (convertView == null) {
			holder = new LabelViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_book_label, null);

			holder.timeText = (TextView) convertView
					.findViewById(R.id.tv_label_time);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.tv_label_content);
			holder.deleteButton = (ImageView) convertView
					.findViewById(R.id.label_delete_btn);

			convertView.setTag(holder);
		} else {
			holder = (LabelViewHolder) convertView.getTag();
		}

		holder.timeText.setText(labels.get(position).read_time);
		if (labels.get(position).read_content != null) {
			// Removes outer whitespace and every ideographic space (U+3000) anywhere in the text.
			holder.contentText.setText(labels.get(position).read_content
					.toString().trim().replace("\u3000", ""));
		}

		// The listener is replaced on each bind so that it uses this row's current position.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						ReadRecordTask task = new ReadRecordTask();
						// The record is matched by book_id, menu_id and buf_begin; if removeRecord
						// returns false, no message is sent.
						if (task.removeRecord(
								labels.get(position).book_id,
								labels.get(position).menu_id,
								labels.get(position).buf_begin)) {

							Message msg = new Message();
							msg.what = 10102;
							msg.arg1 = position;
							handler.sendMessage(msg);
						}
					}
				}).start();
			}
		});

		return convertView;
	}

	class LabelViewHolder {
		TextView timeText;
		TextView contentText;
		ImageView deleteButton;
	}
}
