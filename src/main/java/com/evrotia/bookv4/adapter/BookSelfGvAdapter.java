/*
 * Lays out the bookshelf as a grid of cover tiles. Tile width is a quarter of the screen width,
 * with height four thirds of that, and both are applied to each holder's views when it is built.
 * bindItem reads editMode and checkedItems for the selection overlay and treats the last list
 * position as the "add" tile. It then picks a cover source: a bundled image by dependType when
 * Webface is empty, otherwise a Glide load, with a special placeholder for the asset-bundled book
 * in the single-book version. Clicks and long clicks on a tile go to SelfBookItemListener, while
 * the add tile uses the listener given to the constructor.
 */
package com.evrotia.bookv4.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrotia.bookv4.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppPaths;
import unnamed.BookInfo;
import unnamed.BookInfoLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import unnamed.StringUtils;

/**
 * 书架样式适配器
 */

public class BookSelfGvAdapter extends RecyclerView.Adapter {
    private static final String TAG = "BookSelfGvAdapter";
    private Context context;
    /**
     * 要显示的小说列表
     */
    private List<BookInfo> books;
    /**
     * 是否显示编辑勾选的样式
     */
    public boolean editMode = false;
    /**
     * 编辑模式复选框选择的条目
     */
    public Map<Integer, Boolean> checkedItems = new HashMap<>();
    /**
     * Assigned but read nowhere in the shown methods.
     */
    private String pluginPackage = "com.evrotia.nativereaderplugin";
    /**
     * Lazily loaded from assets on the first single-book bind and then reused.
     */
    private BookInfo currentBook;
    /**
     * 单本版封面
     */
    private Bitmap defaultCover, singleBookCover;
    private View.OnClickListener addClickListener;
    private SelfBookItemListener listener;
    /**
     * 根据要显示的个数去设置每个小说板块的宽和高
     */
    private int itemWidth, itemHeight;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemHolder is the only source of holders here.
        bindItem((SelfBookViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public BookSelfGvAdapter(Context context, List<BookInfo> books, View.OnClickListener addClickListener) {
        this.context = context;
        this.books = books;
        // Attached to the add layout of every holder, though the add layout is visible only on the
        // last tile.
        this.addClickListener = addClickListener;
        // Computed once here, so a later change of screen width does not resize tiles.
        itemWidth = AppPaths.getInstance(context).getScreenWidth() / 4;
        itemHeight = itemWidth / 3 * 4;
    }

    /**
     * 设置要显示的小说列表
     */
    public void setBooks(List<BookInfo> books) {
        // Unlike the constructor, this copies the given list, so later changes the caller makes to
        // it do not reach the adapter.
        this.books = new ArrayList<>();
        this.books.addAll(books);
        notifyDataSetChanged();
    }

    public void setListener(SelfBookItemListener listener) {
        this.listener = listener;
    }

    public SelfBookViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every tile uses the same layout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_book_self_gv, null);
        SelfBookViewHolder holder = new SelfBookViewHolder(view);
        return holder;
    }

    /**
     * item绑定数据的具体方法
     *
     * @param holder   item视图容器
     * @param position 要显示的数据项在数据源中的位置
     */
    public void bindItem(SelfBookViewHolder holder, int position) {
        // Fresh params on every bind reset any alignment rule left from the tile's previous
        // position.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Three tiles per row, placed by position: for example, position 4 gives 4 % 3 = 1 and is
        // centred, and position 5 is aligned right.
        if (position % 3 == 0) {//每行第一个
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (position % 3 == 1) {
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else if (position % 3 == 2) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        holder.contentLayout.setLayoutParams(params);

        BookInfo book = books.get(position);
        boolean isTxtBook = false;
        // Any non-zero dependType counts as a local file; isTxtBook later hides the progress text
        // and type icon.
        if (book.dependType != 0) {//读取本地txt/umd/epub文件
            isTxtBook = true;
        }

        // Both editMode and checkedItems are read only here, so toggling them needs a notify call
        // before tiles change.
        int visibility = editMode ? View.VISIBLE : View.GONE;
        holder.checkBox.setVisibility(visibility);
        holder.coverBackground.setVisibility(visibility);
        // Keys are list positions: an entry of true gives the darker _CC000000 overlay and a
        // ticked box, while false or no entry gives _66000000 and an unticked box.
        if (checkedItems.containsKey(position)) {//说明选择了
            if (checkedItems.get(position)) {//条目被选择了
                holder.coverBackground.setBackgroundColor(context.getResources().getColor(R.color._CC000000));
                holder.checkBox.setChecked(checkedItems.get(position));
            } else {
                holder.coverBackground.setBackgroundColor(context.getResources().getColor(R.color._66000000));
                holder.checkBox.setChecked(false);
            }
        } else {
            holder.coverBackground.setBackgroundColor(context.getResources().getColor(R.color._66000000));
            holder.checkBox.setChecked(false);
        }

        // The last entry always becomes the add tile whatever book it holds, although its BookName
        // is still written to nameText below.
        if (position != getItemCount() - 1) {//不是最后一个
            holder.bookCover.setVisibility(View.VISIBLE);
            holder.addLayout.setVisibility(View.GONE);
        } else {//最后一个项为"添加小说"
            holder.addLayout.setVisibility(View.VISIBLE);
            holder.bookCover.setVisibility(View.GONE);
            // The add tile gets a transparent overlay and no checkbox even in edit mode.
            holder.coverBackground.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            holder.checkBox.setVisibility(View.GONE);
            // Forced true so the add tile also hides the progress text and type icon.
            isTxtBook = true;
        }

        holder.nameText.setText(book.BookName);
        // When IsOverdue is 2, only monthIcon is touched and updateIcon keeps the visibility the
        // recycled view had.
        if (book.IsOverdue == 2) {
            holder.monthIcon.setVisibility(View.VISIBLE);
        } else {
            holder.monthIcon.setVisibility(View.GONE);
            if (book.IsNewUpdate == 0) {
                holder.updateIcon.setVisibility(View.GONE);
            } else {
                holder.updateIcon.setVisibility(View.VISIBLE);
            }
        }

        // Clears any cloud icon left from a previous bind, since only type 1 sets one below.
        holder.typeIcon.setImageResource(0);
        if (isTxtBook) {
            holder.progressText.setVisibility(View.GONE);
            holder.typeIcon.setVisibility(View.GONE);
        } else {
            holder.progressText.setVisibility(View.VISIBLE);
            holder.typeIcon.setVisibility(View.VISIBLE);
            holder.progressText.setText(book.unReadInfo);
            if (book.type == 1) {
                holder.typeIcon.setImageResource(R.drawable.cloud);
            }
        }

        // With no Webface, a dependType of 2, 3 or 4 selects the txt, umd or epub cover, other
        // non-zero values leave the cover unchanged, and 0 selects default_book.
        if (StringUtils.isEmpty(book.Webface)) {
            if (book.dependType != 0) {
                if (book.dependType == 2) {
                    holder.bookCover.setImageResource(R.drawable.bg_book_txt);
                } else if (book.dependType == 3) {
                    holder.bookCover.setImageResource(R.drawable.bg_book_umd);
                } else if (book.dependType == 4) {
                    holder.bookCover.setImageResource(R.drawable.bg_book_epub);
                }
            } else {
                holder.bookCover.setImageResource(R.drawable.default_book);
            }
        } else {
            // The version_type string resource decides whether the single-book path runs.
            String versionType = context.getString(R.string.version_type);
            if (versionType.equals("single_book")) {//单本版
                if (currentBook == null) {
                    currentBook = new BookInfoLoader().readBookInfoFromAssets(context);
                }
                // Only the book bundled in assets gets the decoded img_default bitmap as both its
                // placeholder and its error image.
                if (book.BookId == currentBook.BookId) {
                    if (defaultCover == null) {
                        defaultCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.img_default);
                    }
                    try {
                        if (singleBookCover == null) {
                            // The asset path is the book ID followed by /bookpic.jpg; if opening
                            // it fails, the IOException is printed, the field stays null and the
                            // next bind tries again.
                            singleBookCover = BitmapFactory.decodeStream(context.getAssets().open(currentBook.BookId + "/bookpic.jpg"));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Glide.with(context).load(book.Webface).apply(new RequestOptions().placeholder(new BitmapDrawable(defaultCover)).error(new BitmapDrawable(defaultCover))).into(holder.bookCover);
                } else {
                    // Other books show img_default while loading and img_default_failed if the
                    // load fails.
                    Glide.with(context).load(book.Webface).apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)).into(holder.bookCover);
                }

            } else {
                Glide.with(context).load(book.Webface).apply(new RequestOptions().placeholder(R.drawable.img_default).error(R.drawable.img_default_failed)).into(holder.bookCover);
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the trailing entry drawn as the add tile.
        return books.size();
    }

    @Override
    public long getItemId(int i) {
        // The ID is just the position, so it shifts when books are added or removed.
        return i;
    }

    class SelfBookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        ImageView bookCover, updateIcon, monthIcon, coverBackground, typeIcon;
        RelativeLayout itemLayout, contentLayout, addLayout;
        CheckBox checkBox;
        TextView nameText, progressText;

        public SelfBookViewHolder(View view) {
            super(view);
            bookCover = (ImageView) view.findViewById(R.id.iv_book_self_item);
            coverBackground = (ImageView) view.findViewById(R.id.iv_book_self_item_bg);
            updateIcon = (ImageView) view.findViewById(R.id.iv_update);
            monthIcon = (ImageView) view.findViewById(R.id.iv_month);
            nameText = (TextView) view.findViewById(R.id.book_name);
            progressText = (TextView) view.findViewById(R.id.tv_writing_progress);
            checkBox = (CheckBox) view.findViewById(R.id.cb_collection_delete1);
            itemLayout = (RelativeLayout) view.findViewById(R.id.rl_book_self_item);
            contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
            addLayout = (RelativeLayout) view.findViewById(R.id.add);
            addLayout.setOnClickListener(addClickListener);
            typeIcon = (ImageView) view.findViewById(R.id.type);

            // Cover, add layout, overlay and item layout all get the same itemWidth by itemHeight
            // box, so the overlay and add tile line up with the cover.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
            bookCover.setLayoutParams(params);
            addLayout.setLayoutParams(params);
            coverBackground.setLayoutParams(params);
            itemLayout.setLayoutParams(params);

            // Taps and long presses are taken on contentLayout, whose layout params bindItem sets
            // on each bind.
            contentLayout.setOnClickListener(this);
            contentLayout.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // contentLayout is passed so the listener can use the tapped view, together with
                // the position at tap time.
                listener.onItemClick(contentLayout, getPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {//长按事件
            if (listener != null) {
                // The listener's return value decides whether the long press is consumed; with no
                // listener it is not.
                return listener.onItemLongClick(getPosition());
            }
            return false;
        }
    }

    /**
     * 自定义单击点击事件的监听
     */
    public interface SelfBookItemListener {
        void onItemClick(View view, int position);
        boolean onItemLongClick(int position);
    }
}
