/*
 * Lists recommended apps with a download count, name, tip, size, an icon loaded by Glide, and a
 * guli label that acts as a button. updateApps replaces the backing list with a copy and refreshes
 * the views. A tap on the guli label reads the RecommendApp stored in the label's tag. If
 * ReaderApplication reports the app's versionname as installed, the tap only shows a toast.
 * Otherwise it shows a different toast, saves a preference record and opens the app's link.
 */
package unnamed;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.common.ReaderApplication;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter {

	private List<RecommendApp> apps;
	private Context context;
	private Handler handler;
	private LayoutInflater inflater;
	public RecommendAdapter(List<RecommendApp> apps,Context context,Handler handler){
		this.apps = apps;
		this.context = context;
		this.handler = handler;
		this.inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Copies into a new ArrayList, so later changes to the caller's list do not reach the adapter.
	 * A null argument gives an empty list, and getCount then returns 0.
	 */
	public void updateApps(List<RecommendApp> apps){
		List<RecommendApp> curApps = new ArrayList<RecommendApp>();
		if (apps != null) {
			curApps.addAll(apps);
		}
		this.apps = curApps;
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return apps.size();
	}

	
	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Fetched once so that the same reference is used for binding and for the label's tag.
		final RecommendApp app = apps.get(position);
		
		RecommendViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new RecommendViewHolder();
			convertView = inflater.inflate(R.layout.recommend_list_item, null);
			viewHolder.countText = (TextView) convertView.findViewById(R.id.app_down_count);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.app_name);
			viewHolder.tipsText = (TextView) convertView.findViewById(R.id.app_recommend_tips);
			viewHolder.sizeText = (TextView) convertView.findViewById(R.id.app_size);
			viewHolder.iconImage = (ImageView) convertView.findViewById(butterknife.R.id.icon);
			viewHolder.guliText = (TextView) convertView.findViewById(R.id.tv_guli_count);
			convertView.setTag(viewHolder);
			
			// The listener is attached once per inflated row. Because rows are recycled, it reads
			// the current app from the view's tag instead of capturing one, and that tag is reset
			// on every bind.
			viewHolder.guliText.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					RecommendApp app = (RecommendApp) v.getTag();
					if (ReaderApplication.getInstance().isAppInstalled(app.versionname)) {
						Toast.makeText(context, context.getString(R.string.app_down_tips1),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, context.getString(R.string.app_down_tips),
								Toast.LENGTH_SHORT).show();
						// Saved as "id,guli,versionname" under app_guli_new; for example, id 12,
						// guli "5" and versionname "v" give "12,5,v". Each tap overwrites the
						// previous value.
						PrefUtil.putString(context, "app_guli_new",app.id + ","+app.guli+","+app.versionname);
						
						AppConfig.openUrl(app.link);
					}
				}});
		}else{
			viewHolder = (RecommendViewHolder) convertView.getTag();
		}
		viewHolder.countText.setText(app.count);
		viewHolder.nameText.setText(app.name);
		viewHolder.tipsText.setText(app.title);
		viewHolder.sizeText.setText(app.size);
		// Glide ties the request to the ImageView, so a recycled row's earlier image load is
		// replaced by this one.
		Glide.with(context).load(app.logo).into(viewHolder.iconImage);
		viewHolder.guliText.setText(app.guli);
		// Set on every bind so the click listener reads this row's app, not the app the row showed
		// before it was recycled.
		viewHolder.guliText.setTag(app);
		
		return convertView;
		
	}
	
	
	
	class RecommendViewHolder{
		TextView countText;
		TextView nameText;
		TextView tipsText;
		TextView sizeText;
		TextView guliText;
		ImageView iconImage;
	}

}
