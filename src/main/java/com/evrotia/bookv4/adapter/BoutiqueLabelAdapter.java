/*
 * Holds a row of four category shortcut buttons and opens the screen each one leads to.
 * Construction looks up all views and registers this object as click handler for the four button
 * layouts. For type 0 or 1 it also sets the second and third buttons' text and icon and parses a
 * built-in category list into labels. Binding through updateVisibility only shows or hides buttons
 * based on the matching books' Type field. Taps are routed by view id in onClick, which either
 * starts an activity or posts a tab-switch event on RxBus.
 */
package com.evrotia.bookv4.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookBGActivity;
import com.evrotia.bookv4.ui.TopicActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import unnamed.BookInfo;
import unnamed.BookSection;
import unnamed.CategoryType;
import com.google.gson.Gson;
import unnamed.RxBus;
import unnamed.TabIndexEvent;

public class BoutiqueLabelAdapter extends RecyclerView.ViewHolder implements View.OnClickListener {
    private View rootView;
    private Activity activity;
    private List<CategoryType> labels;   //标签数据
    /**
     * The four clickable button layouts in screen order; updateVisibility indexes this by book
     * position, so entry i is icon_layout(i+1).
     */
    private List<View> iconLayouts = new ArrayList<>();

    private TextView boyText;
    private TextView girlText;
    private TextView sellText;
    private TextView rankText;
    private TextView monthText;
    private TextView topicText;
    private TextView actionText;
    private TextView otherText;
    private ImageView iconImage1;
    private ImageView iconImage2;
    private ImageView iconImage3;
    private ImageView iconImage4;
    private ImageView iconImage5;
    private ImageView iconImage6;
    private ImageView iconImage7;
    private ImageView iconImage8;

    /**
     * Chooses the label set. Types 0 and 1 each have their own built-in categories and texts; any
     * other value keeps the texts and icons from the layout and leaves no JSON to parse.
     */
    private int type;
    public BoutiqueLabelAdapter(Activity activity, View rootView, int type) {
        super(rootView);
        this.activity = activity;
        this.rootView = rootView;
        this.type = type;
        // Views must be bound first, because loadLabels writes to girlText, sellText and two of
        // the icons.
        bindViews();
        loadLabels();
    }

    private void bindViews() {
        boyText = (TextView) rootView.findViewById(R.id.tv_index_boy1);
        girlText = (TextView) rootView.findViewById(R.id.tv_index_girl1);
        sellText = (TextView) rootView.findViewById(R.id.tv_index_sell1);
        rankText = (TextView) rootView.findViewById(R.id.tv_index_rank1);
        monthText = (TextView) rootView.findViewById(R.id.tv_index_month);
        topicText = (TextView) rootView.findViewById(R.id.tv_index_topic);
        actionText = (TextView) rootView.findViewById(R.id.tv_index_action);
        otherText = (TextView) rootView.findViewById(R.id.tv_index_other);
        iconImage1 = (ImageView) rootView.findViewById(R.id.image1);
        iconImage2 = (ImageView) rootView.findViewById(R.id.image2);
        iconImage3 = (ImageView) rootView.findViewById(R.id.image3);
        iconImage4 = (ImageView) rootView.findViewById(R.id.image4);
        iconImage5 = (ImageView) rootView.findViewById(R.id.image5);
        iconImage6 = (ImageView) rootView.findViewById(R.id.image6);
        iconImage7 = (ImageView) rootView.findViewById(R.id.image7);
        iconImage8 = (ImageView) rootView.findViewById(R.id.image8);
        View iconLayout1 = rootView.findViewById(R.id.icon_layout1);
        View iconLayout2 = rootView.findViewById(R.id.icon_layout2);
        View iconLayout3 = rootView.findViewById(R.id.icon_layout3);
        View iconLayout4 = rootView.findViewById(R.id.icon_layout4);
        iconLayout1.setOnClickListener(this);
        iconLayout2.setOnClickListener(this);
        iconLayout3.setOnClickListener(this);
        iconLayout4.setOnClickListener(this);

        // Added in order, so item i of a section's list lines up with button i.
        iconLayouts.add(iconLayout1);
        iconLayouts.add(iconLayout2);
        iconLayouts.add(iconLayout3);
        iconLayouts.add(iconLayout4);
    }

    private void loadLabels() {
        // Stays null when type is neither 0 nor 1.
        String json = null;
        if (type == 0) {
            // A fixed list of two top categories, each with its subcategories, in the shape that
            // CategoryType is read from.
            json = "[{\"FtypeId\":\"10\",\"FtypeName\":\"都市生活\",\"Count\":\"25724\",\"Stype\":[{\"StypeId\":\"60\",\"StypeName\":\"花花都市\",\"Selected\":\"0\"},{\"StypeId\":\"70\",\"StypeName\":\"合租情缘\",\"Selected\":\"0\"},{\"StypeId\":\"69\",\"StypeName\":\"青春校园\",\"Selected\":\"0\"},{\"StypeId\":\"68\",\"StypeName\":\"乡土风情\",\"Selected\":\"0\"},{\"StypeId\":\"67\",\"StypeName\":\"现实百态\",\"Selected\":\"0\"},{\"StypeId\":\"65\",\"StypeName\":\"谍战特工\",\"Selected\":\"0\"},{\"StypeId\":\"64\",\"StypeName\":\"娱乐明星\",\"Selected\":\"0\"},{\"StypeId\":\"63\",\"StypeName\":\"官场浮华\",\"Selected\":\"0\"},{\"StypeId\":\"61\",\"StypeName\":\"商战职场\",\"Selected\":\"0\"},{\"StypeId\":\"72\",\"StypeName\":\"异术超能\",\"Selected\":\"0\"}]},{\"FtypeId\":\"1\",\"FtypeName\":\"玄幻奇幻\",\"Count\":\"41085\",\"Stype\":[{\"StypeId\":\"30\",\"StypeName\":\"东方玄幻\",\"Selected\":\"0\"},{\"StypeId\":\"31\",\"StypeName\":\"异界传说\",\"Selected\":\"0\"},{\"StypeId\":\"32\",\"StypeName\":\"西方奇幻\",\"Selected\":\"0\"},{\"StypeId\":\"33\",\"StypeName\":\"现代玄幻\",\"Selected\":\"0\"},{\"StypeId\":\"143\",\"StypeName\":\"魔法校园\",\"Selected\":\"0\"},{\"StypeId\":\"162\",\"StypeName\":\"亡灵异族\",\"Selected\":\"0\"}]}]";
            girlText.setText("都市");
            sellText.setText("玄幻");
            iconImage2.setImageResource(R.drawable.icon_label_city);
            iconImage3.setImageResource(R.drawable.icon_label_xuan);
        } else if (type == 1) {
            json = "[{\"FtypeId\":\"26\",\"FtypeName\":\"古代言情\",\"Count\":\"9606\",\"Stype\":[{\"StypeId\":\"91\",\"StypeName\":\"布衣种田\",\"Selected\":\"0\"},{\"StypeId\":\"92\",\"StypeName\":\"江湖传奇\",\"Selected\":\"0\"},{\"StypeId\":\"93\",\"StypeName\":\"宫廷王侯\",\"Selected\":\"0\"}]},{\"FtypeId\":\"27\",\"FtypeName\":\"现代言情\",\"Count\":\"33677\",\"Stype\":[{\"StypeId\":\"97\",\"StypeName\":\"豪门世家\",\"Selected\":\"0\"},{\"StypeId\":\"214\",\"StypeName\":\"娱乐明星\",\"Selected\":\"0\"},{\"StypeId\":\"173\",\"StypeName\":\"现代重生\",\"Selected\":\"0\"},{\"StypeId\":\"210\",\"StypeName\":\"校园职场\",\"Selected\":\"0\"}]}]";
            girlText.setText("古言");
            sellText.setText("现言");
            iconImage2.setImageResource(R.drawable.icon_label_old);
            iconImage3.setImageResource(R.drawable.icon_label_new);
        }

        // A parsing failure is only printed, so the holder still shows its buttons.
        try {
            // This local shadows the int type field inside the try block. The TypeToken keeps the
            // generic element type, which Gson needs to build a list of CategoryType rather than
            // of untyped maps.
            Type type = new TypeToken<List<CategoryType>>() {
            }.getType();
            Gson parser = new Gson();
            labels = parser.fromJson(json, type);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateVisibility(BookSection section) {
        // An empty or missing list leaves every button as it was.
        if (section.list == null || section.list.size() <= 0) {
            return;
        }
        // Book i drives button i. Type 0 shows it, Type 1 hides it with GONE so the others close
        // the gap, and any other value leaves it unchanged.
        for (int i = 0; i < section.list.size(); i++) {
            BookInfo book = section.list.get(i);
            if (book.Type == 0) {
                iconLayouts.get(i).setVisibility(View.VISIBLE);
            } else if (book.Type == 1) {
                iconLayouts.get(i).setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
       Intent intent;
        switch (v.getId()) {
            case R.id.icon_layout1:
                intent = new Intent();
                // Buttons 1 and 2 open the same BookBGActivity and differ only in the type extra,
                // 0 or 1.
                intent.putExtra("type", 0);
                intent.setClass(activity, BookBGActivity.class);
                activity.startActivity(intent);
                // Slide-in and fade-out transition, applied right after startActivity so it
                // affects this launch.
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;

            case R.id.icon_layout2:
                intent = new Intent();
                intent.putExtra("type", 1);
                intent.setClass(activity, BookBGActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;

            case R.id.icon_layout3:
                intent = new Intent();
                // Button 3 opens TopicActivity with type 3.
                intent.putExtra("type", 3);
                intent.setClass(activity, TopicActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.push_left_in, R.anim.alpha_out);
                break;

            case R.id.icon_layout4:
                // Posting is skipped when nothing listens on the bus, so the tap then has no
                // effect.
                if (RxBus.getInstance().hasObservers()) {
                    // Button 4 starts no activity; it asks the bus listeners to switch to tab
                    // index 3.
                    RxBus.getInstance().post(new TabIndexEvent(3));
                }
                break;
        }
    }
}
