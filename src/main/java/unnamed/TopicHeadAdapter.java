/*
 * Turns a list of topics into header-style rows, each with an image, a title taken from the period
 * field and content text. The publish button is hidden in every row. setTopics only swaps the
 * list, so the caller must call notifyDataSetChanged for the change to show.
 */
package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

public class TopicHeadAdapter extends BaseAdapter {

    private Context context;
    private List<BookItem3> topics;
    private LayoutInflater inflater;

    public TopicHeadAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setTopics(List<BookItem3> topics) {
        this.topics = topics;
    }

    @Override
    public int getCount() {
        // A null or empty list counts as zero rows, so the adapter shows nothing until setTopics
        // supplies entries.
        if (topics != null && topics.size() > 0) {
            return topics.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        // Unlike getCount, this has no null check, so it needs setTopics to have supplied a list.
        return topics.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder2 holder = null;
        if (convertView == null) {
            holder = new ViewHolder2();
            convertView = inflater.inflate(R.layout.view_head_topic, null);
            holder.headImage = (ImageView) convertView.findViewById(R.id.bg_topic_head);
            holder.titleView = (TextView) convertView.findViewById(R.id.new_topic_title);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.new_topic_content);
            holder.publishButton = (RelativeLayout) convertView.findViewById(R.id.rl_public_bt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        // Hidden on every bind because rows reuse the header view ids, including the publish area.
        // The header image keeps its layout size here, unlike the resized image in
        // NewTopicHeadHolder.
        holder.publishButton.setVisibility(View.GONE);
        BookItem3 item = topics.get(position);
        holder.titleView.setText(item.period);
        holder.contentView.setText(item.content);
        Glide.with(context).load(item.img)
                .apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)).into(holder.headImage);

        return convertView;
    }

    class ViewHolder2 {
        public ImageView headImage;
        public TextView titleView;
        public TextView contentView;
        public RelativeLayout publishButton;

    }
}
