/*
 * Binds a BookInfo to the views of a listen detail header. The constructor looks up the six views
 * once from the given header view. setBook later fills them, so the header must contain those ids
 * before construction. setTitle can then replace the episode line.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.evrotia.bookv4.R;

/**
 * 听书详情的头部：封面、书名、作者、分类、简介和分集信息
 */
public class ListenHeadHelper {

    private Activity activity;
    private ImageView coverView;
    private TextView nameView;
    private TextView authorView;
    private TextView typeView;
    private TextView titleView;
    private TextView introView;

    public ListenHeadHelper(Activity activity, View headView) {
        this.activity = activity;
        coverView = (ImageView) headView.findViewById(R.id.iv_listen_cover);
        nameView = (TextView) headView.findViewById(R.id.tv_listen_name);
        authorView = (TextView) headView.findViewById(R.id.tv_listen_author);
        typeView = (TextView) headView.findViewById(R.id.tv_listen_type);
        titleView = (TextView) headView.findViewById(R.id.tv_listen_title);
        introView = (TextView) headView.findViewById(R.id.tv_listen_intro);
    }

    public void setBook(BookInfo book) {
        // A null book returns early and leaves whatever the views showed before.
        if (book == null) {
            return;
        }
        nameView.setText(book.BookName);
        authorView.setText(book.Author);
        typeView.setText(book.FtypeName);
        introView.setText(book.Detail);
        // The episode line comes from the boutique_menu_count string with AudioCount passed as
        // text, e.g. 12 becomes "12".
        titleView.setText(activity.getString(R.string.boutique_menu_count, "" + book.AudioCount));
        // The same img_default image is used as both the placeholder and the error image.
        Glide.with(activity).load(book.Webface)
                .apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default))
                .into(coverView);
    }

    /** 头部的分集信息（如"共N集"） */
    public void setTitle(String title) {
        // Replaces the episode line written by setBook; a later setBook call writes it again.
        titleView.setText(title);
    }
}
