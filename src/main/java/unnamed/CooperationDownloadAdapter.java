/*
 * Adapter for a list of downloadable apps, each row showing a name, an icon and a start/cancel
 * button. While binding, it scans AppService.nameById, a static map with Long keys recorded as
 * download ids and values compared against item ids, to tell whether the row's item is already
 * downloading. Pressing the button on a downloading row resets the row's state and label to start.
 * On an idle row with a network connection, it either asks AppService to download the item or, on
 * API level 10 and below, opens the item's url in a viewing activity.
 */
package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.AppService;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CooperationDownloadAdapter extends BaseAdapter {
    private List<BookItem2> items;
    private Context context;

    public CooperationDownloadAdapter(Context context, List<BookItem2> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder2 mHolder2;
        if (convertView == null) {
            mHolder2 = new ViewHolder2();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cooperation_download, null);
            mHolder2.actionButton = (Button) convertView.findViewById(R.id.bt_cooperation_download);
            mHolder2.imageView = (ImageView) convertView.findViewById(R.id.iv_cooperation_download);
            mHolder2.nameText = (TextView) convertView.findViewById(R.id.tv_download_name);

            convertView.setTag(mHolder2);
        } else {
            mHolder2 = (ViewHolder2) convertView.getTag();
        }
        mHolder2.nameText.setText(items.get(position).name);
        RequestOptions mOptions = new RequestOptions().placeholder(R.drawable.img_default_2)
                .error(R.drawable.img_default_2);
        Glide.with(context).load(items.get(position).img).apply(mOptions).into(mHolder2.imageView);
        // The label and flag are reset before the scan so a recycled row does not keep a previous
        // item's downloading state.
        mHolder2.actionButton.setText(R.string.download_start);
        mHolder2.downloading = false;
        // The scan visits every entry, so if several values match, the last one seen supplies
        // downloadId.
        if (!AppService.nameById.isEmpty()) {
            Iterator iterator = AppService.nameById.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, String> entry = (Map.Entry<Long, String>) iterator.next();
                if (entry.getValue().equals(items.get(position).id)) {
                    mHolder2.actionButton.setText(R.string.download_cancel);
                    mHolder2.downloading = true;
                    mHolder2.downloadId = entry.getKey();
                    Log.i("download", "下载队列--->" + mHolder2.downloadId);
                }
            }
        }
        // This final copy lets the click listener update the holder's flags.
        final ViewHolder2 holder = mHolder2;
        mHolder2.actionButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // A row marked downloading refreshes downloadId from the map, then flips back to
                // idle and shows the start label.
                if (holder.downloading) {
                    if (!AppService.nameById.isEmpty()) {
                        Iterator iterator = AppService.nameById.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<Long, String> entry = (Map.Entry<Long, String>) iterator.next();
                            if (entry.getValue().equals(items.get(position).id)) {
                                holder.downloadId = entry.getKey();
                                Log.i("download", "下载队列--->" + holder.downloadId);
                            }
                        }
                    }
                    holder.downloading = false;
                    ((Button) v).setText(R.string.download_start);
                } else {
                    // Without a network connection, a tap on an idle row does nothing.
                    if (AppConfig.isNetworkConnected(context)) {
                        // Build.VERSION.SDK is the API level as a string. Above 10 the item goes
                        // to AppService as a Serializable extra, so BookItem2 must implement
                        // Serializable for the cast to succeed.
                        if (Integer.parseInt(Build.VERSION.SDK) > 10) {
                            holder.downloading = true;
                            Intent mIntent = new Intent(context, AppService.class);
                            mIntent.putExtra("type", 1001);
                            mIntent.putExtra("soft", (Serializable) items.get(position));
                            context.startService(mIntent);
                            ((Button) v).setText(R.string.download_cancel);
                        } else {
                            // On API level 10 or lower the url is opened with a VIEW intent, and
                            // the row stays idle.
                            Intent mIntent = new Intent("android.intent.action.VIEW", Uri.parse(items.get(position).url));
                            context.startActivity(mIntent);
                        }
                    }
                }
            }
        });
        Log.i("download", items.get(position).url);
        return convertView;
    }

    class ViewHolder2 {
        TextView nameText;
        ImageView imageView;
        Button actionButton;
        /**
         * downloading and downloadId belong to the recycled view rather than the item, so they are
         * recomputed on each bind.
         */
        boolean downloading;
        long downloadId;
    }
}
