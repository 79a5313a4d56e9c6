/*
 * Binds a bookshelf list to item_book_collection rows, reusing inflated rows through
 * CollectionViewHolder. Each call to getView sets edit-mode checkboxes and overlays from
 * checkedStates, the current and newest chapter labels, and the update and overdue badges, then
 * picks a cover. The last position shows the add layout in place of book content. Callers set
 * editMode and checkedStates directly and replace data with setBooks. Those changes appear only
 * when rows are bound again, which notifyDataSetChanged triggers.
 */
package unnamed;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotia.bookv4.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 书架适配器
 */
@SuppressLint("UseSparseArrays")
public class BookCollectionAdapter extends BaseAdapter {
	private String noLabelText = "";
	private String newestText = "";
	/**书架内容数据**/
	private List<BookInfo> books;
	/**上下文**/
	private Context context;
	/**没有书籍的时候默认添加的图书查看视图**/
    private View.OnClickListener clickListener;
    /**
     * Read on every bind to show or hide the checkboxes and overlays, and to hide the add button
     * on the last row.
     */
    public boolean editMode = false;
    /**
     * Keyed by row position, not by book. A missing key is treated the same as false, so rows
     * start unchecked.
     */
    public Map<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();
    
    /**类标识**/
    private static final String  TAG = "akd";
	/**单机版的书籍信息**/
	private BookInfo singleBook;
	/**
	 * Decoded lazily from resources the first time a single-book row needs it, then reused.
	 */
	private Bitmap defaultBitmap;
	/**
	 * Decoded at most once from the assets folder named by the book id. A failed open leaves it
	 * null, so the decode is retried on the next bind.
	 */
	private Bitmap singleBookCover;
	private String pluginPackage = "com.evrotia.nativereaderplugin";
	
    /**
     * Keeps the caller's list reference as given, unlike setBooks, and resolves the two label
     * strings once.
     */
    public BookCollectionAdapter(Context context, List<BookInfo> books, View.OnClickListener clickListener) {
        super();
        this.context = context;
        this.books = books;
        this.clickListener = clickListener;
        noLabelText = context.getResources().getString(R.string.no_label);
        newestText = context.getResources().getString(R.string.newest);
    }
    
    /**重新设置图书**/
    public void setBooks(List<BookInfo> m){
		// Copies into a new list, so later changes to the caller's list do not reach the adapter
		// until setBooks is called again.
		books = new ArrayList<BookInfo>();
		books.addAll(m);
		notifyDataSetChanged();
	}
    @Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position itself, not the BookInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LogUtil.log(TAG, "position:" + position);
		CollectionViewHolder holder = null;
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params without adding it. The add-button listener is attached once here and survives
        // recycling.
        if(convertView==null){
            holder = new CollectionViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_book_collection, parent,false);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_collection_bookname);
            holder.checkBox =(CheckBox)convertView.findViewById(R.id.cb_collection_delete);
            holder.statusIcon=(ImageView) convertView.findViewById(R.id.update_status);
            holder.monthStatus = (ImageView) convertView.findViewById(R.id.month_status);
            holder.coverImage=(ImageView) convertView.findViewById(R.id.Webface);
            holder.currentReadText = (TextView) convertView.findViewById(R.id.currentRead);
            holder.menuText = (TextView) convertView.findViewById(R.id.updateMenu);
            holder.newestText = (TextView) convertView.findViewById(R.id.newest);
            holder.commentStar = (ImageView) convertView.findViewById(R.id.comment_star);
            holder.backgroundImage =(ImageView)convertView.findViewById(R.id.Webface_item_bg);
            holder.addLayout = (RelativeLayout) convertView.findViewById(R.id.add);
            holder.addLayout.setOnClickListener(clickListener);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.lo_iv_list_content);
            convertView.setTag(holder);
        }else {
			holder = (CollectionViewHolder) convertView.getTag();
		}
        BookInfo book = books.get(position);
        // Any nonzero dependType counts as a dependent book. The values 2, 3 and 4 also choose a
        // default cover further down.
        boolean isDepend = book.dependType != 0;
		/**编辑模式下显示选择框**/
        holder.checkBox.setVisibility( editMode ? View.VISIBLE : View.GONE);
		holder.backgroundImage.setVisibility(editMode ? View.VISIBLE : View.GONE);

		// A checked row gets the darker overlay and a ticked box. An unchecked or untracked row
		// gets the lighter overlay. Both are reset on every bind because the view may be recycled.
		if (checkedStates.containsKey(position)) {
			if (checkedStates.get(position)) {
				holder.backgroundImage.setBackgroundColor(context.getResources().getColor(R.color._CC000000));
				holder.checkBox.setChecked(checkedStates.get(position));
			} else {
				holder.checkBox.setChecked(false);
				holder.backgroundImage.setBackgroundColor(context.getResources().getColor(R.color._66000000));
			}
		} else {
			holder.checkBox.setChecked(false);
			holder.backgroundImage.setBackgroundColor(context.getResources().getColor(R.color._66000000));

		}

        holder.nameText.setText(book.BookName);

        /*设置当前阅读*/
        if (StringUtils.isEmpty(book.currentMenu)){
            holder.currentReadText.setText( noLabelText);
        }else {
            holder.currentReadText.setText(book.currentMenu);
        }

		// Type 2 hides the current-chapter text even though it was set just above.
		if (book.dependType == 2){
			holder.currentReadText.setVisibility(View.GONE);
		} else {
			holder.currentReadText.setVisibility(View.VISIBLE);
		}

		// With Status 2 the newest chapter shows even for dependent books. Otherwise dependent
		// books always get blank labels. In every case the label and value are set or cleared
		// together.
		if(book.Status == 2){

			/*设置最新章节*/
			if (!StringUtils.isEmpty(book.NewMenu)){
				holder.newestText.setText(newestText);
				holder.menuText.setText(book.NewMenu);
			}else{
				holder.menuText.setText("");
				holder.newestText.setText("");
			}

		} else{
			if (isDepend){ // 依赖类书籍不显示最新章节
				holder.menuText.setText("");
				holder.newestText.setText("");
			}else{
				/*设置最新章节*/
				if (!StringUtils.isEmpty(book.NewMenu)){
					holder.newestText.setText(newestText);
					holder.menuText.setText(book.NewMenu);
				}else{
					holder.menuText.setText("");
					holder.newestText.setText("");
				}
			}
		}

        /**设置增加是否显示**/
        if (position != (getCount() - 1)) {
        	// Every row except the last shows book content and is not clickable itself.
        	holder.contentLayout.setVisibility(View.VISIBLE);
        	holder.addLayout.setVisibility(View.GONE);
        	convertView.setClickable(false);
        } else {
        	// The last row is clickable and shows only the add layout. It still reads
        	// books.get(position), so the list needs an entry at that index.
        	holder.currentReadText.setText("");
        	convertView.setClickable(true);
			holder.commentStar.setVisibility(View.GONE);
            /** 显示添加按钮 */
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
            // This overrides the VISIBLE set just above, so in edit mode the add button is hidden.
            holder.addLayout.setVisibility(editMode ? View.GONE : View.VISIBLE);
        }
        /** 设置过月 **/
    	if(book.IsOverdue == 2){
    		// The overdue badge takes precedence. The update icon's visibility is set only in the
    		// non-overdue branch.
    		holder.monthStatus.setVisibility(View.VISIBLE);
    	}else{
    		holder.monthStatus.setVisibility(View.GONE);
    		/** 设置更新状态 **/
			if(book.IsNewUpdate == 0){
				holder.statusIcon.setVisibility(View.GONE);
			}else{
				holder.statusIcon.setVisibility(View.VISIBLE);
			}
    	}
    	
        //显示书籍封面
        if(StringUtils.isEmpty(book.Webface)){
        	// With no cover URL, types 2, 3 and 4 get their format drawable and type 0 gets the
        	// generic cover. Other nonzero types set no image here.
        	if (book.dependType != 0) { // 设置默认
        		if (book.dependType == 2) {
        			holder.coverImage.setImageResource(R.drawable.bg_book_txt);
        		} else if (book.dependType == 3) {
        			holder.coverImage.setImageResource(R.drawable.bg_book_umd);
        		} else if (book.dependType == 4) {
        			holder.coverImage.setImageResource(R.drawable.bg_book_epub);
        		}
        	} else {
        		holder.coverImage.setImageResource(R.drawable.default_book); // 设置默认
        	}
        }else{
			// Only the single_book build variant loads the bundled book's info from assets. That
			// happens once, on the first bind that reaches this branch.
			if(context.getString(R.string.version_type).equals("single_book")){
				if(singleBook == null){
					singleBook = new BookInfoLoader().readBookInfoFromAssets(context);
				}

				// Only the bundled book uses the decoded default bitmap for both placeholder and
				// error. Other books use the drawable resources.
				if(books.get(position).BookId == singleBook.BookId){ //如果是单机作品

					if(defaultBitmap == null){
						defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_default);
					}

					// An IOException is only printed, and binding continues with Glide.
					try {
						if(singleBookCover == null){
							singleBookCover = BitmapFactory.decodeStream(context.getAssets().open(singleBook.BookId + "/bookpic.jpg"));
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					Glide
							.with(context)
							.load(book.Webface)
							.apply(new RequestOptions().placeholder(new BitmapDrawable(defaultBitmap)).error(new BitmapDrawable(defaultBitmap)))
							.into(holder.coverImage);
				}else {
					/**显示书籍封面**/
					Glide
							.with(context)
					.load(book.Webface)
					.apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed))
					.into(holder.coverImage);
				}
			}else {
				/**显示书籍封面**/
				Glide
						.with(context)
						.load(book.Webface)
						.apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed))
						.into(holder.coverImage);
			}
        }

        return convertView;
	}

	
	/**Listvie内部类**/
	class CollectionViewHolder{
		TextView nameText;
		TextView currentReadText;
		TextView menuText;
		CheckBox checkBox;
		ImageView statusIcon;
		ImageView coverImage;
		RelativeLayout addLayout;
		ImageView monthStatus;
		TextView newestText;
		LinearLayout contentLayout;
		ImageView backgroundImage;
		ImageView commentStar;
	}

}
