/*
 * Binds pages of text to ReadVerticalTextView rows. Every bind sizes the row from the current
 * width and hands the page text, the touch callback and drawFlag to doTouchEvent. setWidth,
 * setDrawFlag and setTouchCallback affect only rows bound after the call.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.widget.ReadVerticalTextView;

import java.util.List;

public class VerticalTextAdapter extends BaseAdapter  {

	private Context context;
	private List<PageContent> contents;
	/**
	 * Set to the text view of the most recently bound row, which need not be the last one visible.
	 */
	ReadVerticalTextView lastView;
	BookVerticalFactory touchCallback;
	/**
	 * Defaults to 320, but the constructor always replaces it.
	 */
	private int width = 320;
	private boolean drawFlag = false;

	public VerticalTextAdapter(Context context, List<PageContent> contents,int width) {
		super();
		this.context = context;
		this.contents = contents;
		this.width = width;
	}

	public void setTouchCallback(BookVerticalFactory callback){
		touchCallback = callback;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setDrawFlag(boolean drawFlag) {
		this.drawFlag = drawFlag;
	}

	@Override
	public int getCount() {
		return contents.size();
	}

	@Override
	public Object getItem(int position) {
		return contents.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextViewHolder holder = null;
		if (convertView == null) {
			holder = new TextViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_book_listview, null);
			holder.textView = (ReadVerticalTextView) convertView
					.findViewById(R.id.tv_menu_name);
			convertView.setTag(holder);
		} else {
			holder = (TextViewHolder) convertView.getTag();
		}
		// The stored width becomes the row's height, while its width fills the parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width);
		lastView = holder.textView;
		holder.textView.setLayoutParams(params);
		// Position 0 passes 0 as the last argument to doTouchEvent, and every other position
		// passes -1. A null touchCallback is passed through unchanged.
		if (position == 0) {
			holder.textView.doTouchEvent(touchCallback,contents.get(position).getContent(), drawFlag, 0);
		} else {
			holder.textView.doTouchEvent(touchCallback,contents.get(position).getContent(), drawFlag, -1);
		}
		return convertView;
	}

	class TextViewHolder {
		ReadVerticalTextView textView;
	}
}
