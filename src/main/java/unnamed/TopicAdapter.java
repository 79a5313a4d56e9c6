/*
 * Extends the row built by DiscussAdapter with a book-name label. getView takes the superclass
 * row, shows the label with the topic's BookName, and routes taps on it to introOnclick. One
 * listener object serves as the like, comment and book-tap handler.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.util.List;

/**
 * 我的话题列表：书友讨论的一条，另显示话题所属的书（点击进入书籍详情）
 */
public class TopicAdapter extends DiscussAdapter {

    private TopicActionListener listener;

    public TopicAdapter(Context context, List<TopicInfo> topics, TopicActionListener listener) {
        super(context, topics, listener, listener);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final TopicInfo topic = topics.get(position);
        TextView bookNameText = (TextView) view.findViewById(R.id.tv_item_book_name);
        // The label is set visible on each bind rather than relying on the state of a reused row.
        bookNameText.setVisibility(View.VISIBLE);
        bookNameText.setText(context.getString(R.string.topic_index_tip, topic.BookName));
        bookNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.introOnclick(topic);
            }
        });
        return view;
    }

    public interface TopicActionListener extends DiscussAdapter.OnZanListener, DiscussAdapter.OnCommentListener {
        void introOnclick(TopicInfo topic);
    }
}
