/*
 * Shows related books as groups of up to three per item, for a gallery inside the book detail
 * screen. Each group's first book is always read, and the second and third slots are hidden when
 * the group is shorter. Covers load through Glide at a size derived from the screen width. Tapping
 * a cover opens another BookDetailActivity for that book. Touches on the more area are passed to
 * the gallery so it can still scroll.
 */
package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookDetailActivity;
import com.evrotia.bookv4.widget.ReaderGallery;

import java.io.Serializable;
import java.util.List;

public class RelateBookAdapter extends BaseAdapter {

	private int itemWidth;
	private int itemHeight;
	private BookDetailActivity activity;
	private List<List<BookInfo>> relateGroups;
	private ReaderGallery gallery;

	public RelateBookAdapter(ReaderGallery gallery,BookDetailActivity activity,
			List<List<BookInfo>> relateGroups) {
		this.activity = activity;
		this.relateGroups = relateGroups;
		this.gallery = gallery;
		AppPaths paths = AppPaths.getInstance(activity);
		// Integer division sizes covers at a quarter of the screen with a 3:4 ratio. For a 1080
		// screen: 1080/4=270 and 270/3*4=360. For a 1000 screen: 250, then 250/3=83 and 83*4=332,
		// so the height loses a little to rounding.
		itemWidth = paths.getScreenWidth() / 4;
		itemHeight = itemWidth / 3 * 4;
	}

	@Override
	public int getCount() {
		return relateGroups.size();
	}

	@Override
	public Object getItem(int position) {
		return relateGroups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RelateViewHolder holder = null;
		if (convertView == null) {
			holder = new RelateViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_book_relate, null);
			holder.moreLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_relate_more_book);
			holder.name1 = (TextView) convertView
					.findViewById(R.id.tv_book_relate1);
			holder.name2 = (TextView) convertView
					.findViewById(R.id.tv_book_relate2);
			holder.name3 = (TextView) convertView
					.findViewById(R.id.tv_book_relate3);
			holder.cover1 = (ImageView) convertView
					.findViewById(R.id.iv_book_realte1);
			holder.cover2 = (ImageView) convertView
					.findViewById(R.id.iv_book_realte2);
			holder.cover3 = (ImageView) convertView
					.findViewById(R.id.iv_book_realte3);
			// A single params object is shared by all three covers and set only when a row is
			// inflated.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
			holder.cover1.setLayoutParams(params);
			holder.cover2.setLayoutParams(params);
			holder.cover3.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (RelateViewHolder) convertView.getTag();
		}

		// A group must hold at least one book. An empty group makes get(0) throw
		// IndexOutOfBoundsException.
		holder.name1.setText(relateGroups.get(position).get(0).BookName);
		Glide
				.with(activity)
				.load(relateGroups.get(position).get(0).Webface)
				.apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default))
				.into(holder.cover1);
		// Slots two and three are made visible again when present, because a recycled row may have
		// hidden them for a shorter group.
		if (relateGroups.get(position).size() > 1) {
			holder.name2.setVisibility(View.VISIBLE);
			holder.cover2.setVisibility(View.VISIBLE);
			holder.name2.setText(relateGroups.get(position).get(1).BookName);
			Glide
					.with(activity)
					.load(relateGroups.get(position).get(1).Webface)
					.apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default))
					.into(holder.cover2);
		} else {
			holder.name2.setVisibility(View.GONE);
			holder.cover2.setVisibility(View.GONE);
		}
		if (relateGroups.get(position).size() > 2) {
			holder.name3.setVisibility(View.VISIBLE);
			holder.cover3.setVisibility(View.VISIBLE);
			holder.name3.setText(relateGroups.get(position).get(2).BookName);
			Glide
					.with(activity)
					.load(relateGroups.get(position).get(2).Webface)
					.apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default))
					.into(holder.cover3);
		} else {
			holder.name3.setVisibility(View.GONE);
			holder.cover3.setVisibility(View.GONE);
		}

		// Forwards each touch to the gallery, then returns false so the event is not consumed and
		// the row's own handling still runs.
		holder.moreLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gallery.onTouchEvent(event);
				return false;
			}
		});

		// Listeners are reattached on every bind so each one reads the group at the current
		// position when tapped.
		holder.cover1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Passes the book as a Serializable extra under "bookInfo", opens a new detail
				// screen for result with request code 32021, and plays the slide-in transition.
				// The other two covers repeat this for indexes 1 and 2.
				intent.putExtra("bookInfo", (Serializable) relateGroups
						.get(position).get(0));
				intent.setClass(activity, BookDetailActivity.class);
				activity.startActivityForResult(intent, 32021);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
			}
		});

		holder.cover2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("bookInfo", (Serializable) relateGroups
						.get(position).get(1));
				intent.setClass(activity, BookDetailActivity.class);
				activity.startActivityForResult(intent, 32021);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
			}
		});

		holder.cover3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("bookInfo", (Serializable) relateGroups
						.get(position).get(2));
				intent.setClass(activity, BookDetailActivity.class);
				activity.startActivityForResult(intent, 32021);
				activity.overridePendingTransition(R.anim.push_left_in,
						R.anim.alpha_out);
			}
		});

		return convertView;
	}

	class RelateViewHolder {
		LinearLayout moreLayout;
		TextView name1;
		TextView name2;
		TextView name3;
		ImageView cover1;
		ImageView cover2;
		ImageView cover3;

	}
}
