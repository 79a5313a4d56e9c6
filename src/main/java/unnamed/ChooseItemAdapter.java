/*
 * Supplies one TextView per row for a list of strings, reusing recycled views where possible.
 * getView reads the row string from the list, or from the array when no list is held, and marks
 * the entry equal to selectedItem with its own background. Each row gets its position as a tag, so
 * the shared click listener can tell from the view which row was tapped.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class ChooseItemAdapter extends ArrayAdapter<String>{
	private Context context;
	private List<String> items;
	private String[] arrayItems;
	private String selectedItem;
	private int selectedBgRes;
	private Drawable selectedBackground;
	private float textSize;
	private View.OnClickListener itemClickListener;
	
	protected ChooseItemAdapter(Context context, List<String> items){
		super(context, 0, items);
		this.context = context;
		this.items = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = null;
		if(convertView == null){
			tv = (TextView)LayoutInflater.from(context).inflate(R.layout.choose_item, parent, false);			
			
		}else{
			tv = (TextView) convertView;
		}
		
		// Set on every call because a recycled view still holds the tag of its previous position.
		tv.setTag(Integer.valueOf(position));
		// Stays empty when the position is past the end of the source, so that row shows blank.
		String item = "";
		if(items != null){
			if(position < items.size()){
				item = items.get(position);
			}
			
		}else if(arrayItems != null){
			if(position < arrayItems.length){
				item = arrayItems[position];
			}
		}
		// For example, "价格不限" displays as just "不限", while the selection check below still
		// compares the full string.
		if(item.contains("不限")){
			tv.setText("不限");
		}else{
			tv.setText(item);
		}
		
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		
		// Both branches set a background, which clears a highlight left on a recycled view.
		if(selectedItem != null && selectedItem.equals(item)) {
			tv.setBackgroundDrawable(selectedBackground);
		}else{
			tv.setBackgroundDrawable(context.getResources().getDrawable(selectedBgRes));
		}
		// These values are raw pixels, not density-scaled units.
		tv.setPadding(20, 0, 0, 0);
		tv.setOnClickListener(itemClickListener);
		
		return tv;
	}

	
}
