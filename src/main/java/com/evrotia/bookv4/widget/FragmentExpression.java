/*
 * One page of the smiley panel. The page number from the argument position selects a slice of
 * eight icons, which are shown in a grid. A tap inserts the matching smiley code, converted into
 * spans, at the cursor of whichever input box the hosting screen exposes.
 */
package com.evrotia.bookv4.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.BookReadTopicActivity;
import com.evrotia.bookv4.ui.CommentActivity;
import com.evrotia.bookv4.ui.TopicPublishActivity;

import java.util.Arrays;

import unnamed.ExpressionAdapter2;
import unnamed.SmileyManager;

/**
 * 表情面板的一页（参数 "position" 为页号）：点一个表情，把它的代码插入所在页面的输入框
 */
public class FragmentExpression extends Fragment implements AdapterView.OnItemClickListener {

    /** 每页表情数 */
    private static final int PAGE_SIZE = 8;

    /**
     * Index of this page's first icon in SmileyManager.ICONS and CODES; grid positions are offsets
     * from it.
     */
    private int start;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expression, container, false);
        int page = getArguments() == null ? 0 : getArguments().getInt("position");
        start = page * PAGE_SIZE;
        // The last page may be short; on page 2, start is 16 and end is at most 24.
        int end = Math.min(start + PAGE_SIZE, SmileyManager.ICONS.length);
        GridView grid = (GridView) view.findViewById(R.id.expression_grid);
        grid.setAdapter(new ExpressionAdapter2(getActivity(), Arrays.copyOfRange(SmileyManager.ICONS, start, end)));
        grid.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EditText edit = getInputEdit();
        // getSelectionStart returns -1 when the box has no selection, so the insertion then goes
        // at the start.
        int cursor = Math.max(edit.getSelectionStart(), 0);
        edit.getText().insert(cursor, SmileyManager.getInstance().addSmileySpans(SmileyManager.CODES[start + position]));
    }

    /** 表情面板所在页面的输入框 */
    private EditText getInputEdit() {
        // A parent fragment is checked before the activity; a host that matches none of the listed
        // types must be a CommentActivity, or the cast throws.
        Fragment parent = getParentFragment();
        if (parent instanceof FragmentBookDiscuss) {
            return ((FragmentBookDiscuss) parent).getEditText();
        } else if (parent instanceof FragmentTopicDiscuss) {
            return ((FragmentTopicDiscuss) parent).getEditText();
        } else if (getActivity() instanceof BookReadTopicActivity) {
            return ((BookReadTopicActivity) getActivity()).getEditText();
        } else if (getActivity() instanceof TopicPublishActivity) {
            return ((TopicPublishActivity) getActivity()).getEditText();
        }
        return ((CommentActivity) getActivity()).getInputEdit();
    }
}
