/*
 * Adapts a list of BookItem3 records into list rows, each showing an image, the book name, the
 * content with smiley spans and a count. Rows are recycled: a view is inflated and its child views
 * are looked up only when no recycled view is passed in, then cached in a ViewHolder2 set as the
 * view's tag. The image size is fixed once per inflated row from the screen width read in the
 * constructor. Tapping the image starts BookDetailActivity with the item's bookInfo as the
 * "bookInfo" extra.
 */
package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;

import java.util.List;

/**
 * 参与的话题
 *
 */
public class TopicBelongAdapter extends BaseAdapter {

    private Context context;
    private List<BookItem3> topics;
    private SmileyManager smileyManager;
    private TopicCallback callback;
    /**
     * Screen width in pixels, read once at construction and used to size the row image.
     */
    int screenWidth;

    public TopicBelongAdapter(Context context, List<BookItem3> topics, TopicCallback callback) {
        this.context = context;
        this.topics = topics;
        smileyManager = SmileyManager.getInstance();
        this.callback = callback;
        AppPaths appPaths = AppPaths.getInstance(context);
        screenWidth = appPaths.getScreenWidth();
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int i) {
        return topics.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so it does not follow an item if the list is reordered.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder2 holder = null;
        if (convertView == null) {
            holder = new ViewHolder2();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_belong_me, null);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_item_hot_topic_user);
            holder.commentIconView = (ImageView) convertView.findViewById(R.id.iv_item_comment);
            holder.unameView = (TextView) convertView
                    .findViewById(R.id.tv_item_hot_topic_uname);
            holder.contentView = (TextView) convertView
                    .findViewById(R.id.tv_item_topic_content);
            holder.commentCountView = (TextView) convertView
                    .findViewById(R.id.tv_item_comment);
            // Height keeps a 3:4 ratio, but the division runs first: a 1080 width gives 270 by
            // 360, while 1000 gives 250 by 83*4=332 rather than 333.
            int width = screenWidth / 4;
            int height = (width / 3) * 4;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            holder.avatarView.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        // A new listener is set on every bind, because a recycled view still holds the listener
        // for the position it showed before.
        holder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("bookInfo", topics.get(position).bookInfo);
                intent.setClass(context, BookDetailActivity.class);
                context.startActivity(intent);
            }
        });
        holder.unameView.setText(topics.get(position).book_name);
        holder.contentView
                .setText(smileyManager.addSmileySpans(topics.get(position).content));
        // The count is turned into a String because setText with an int treats the value as a
        // string resource id.
        holder.commentCountView.setText(topics.get(position).count + "");

        // Both branches set the image, so a recycled row never keeps the previous item's picture;
        // Glide shows img_default while loading and on failure.
        if (topics.get(position).image_url != null && !topics.get(position).image_url.equals("")) {
            Glide.with(context)
                    .load(topics.get(position).image_url).apply(new RequestOptions().placeholder(R.drawable.img_default)
                    .error(R.drawable.img_default)).into(holder.avatarView);
        } else {
            holder.avatarView.setImageResource(R.drawable.comment_user_default);
        }
        return convertView;
    }

    class ViewHolder2 {
        public TextView unameView;
        public TextView contentView;
        public TextView commentCountView;
        public ImageView avatarView;
        public ImageView commentIconView;

        private ViewHolder2() {
        }
    }

    public interface TopicCallback {
    }
}
