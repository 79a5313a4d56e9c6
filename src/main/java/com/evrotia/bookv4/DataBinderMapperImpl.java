/*
 * Answers the data binding framework's mapping queries for this module, but holds no layouts of
 * its own. The layout-id table and tag-flag table are empty, so every getDataBinder call returns
 * null and getLayoutId returns 0. The only binding resource name is "_all". The work for real
 * layouts is left to the base adapters mapper that collectDependencies hands back.
 */
package com.evrotia.bookv4;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Empty, so get(layoutId) gives the default 0 for every id, and the tag check in both
     * getDataBinder methods never runs.
     */
    private static final SparseIntArray layoutTagFlags = new SparseIntArray(0);
    static class BrNames {
        static final SparseArray<String> brNames = new SparseArray<>(2);
        static  {
            // Id 0 is named "_all". Any other id looks up as null in convertBrIdToString.
            brNames.put(0, "_all");
        }
    }

    static class LayoutIds {
        static final HashMap<String, Integer> layoutIds = new HashMap<>(0);
    }
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View view, int layoutId) {
        if (layoutTagFlags.get(layoutId) > 0) {
            final Object tag = view.getTag();
            if (tag == null) throw new RuntimeException("view must have a tag");
        }
        return null;
    }
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent dataBindingComponent, View[] views, int layoutId) {
        // A null or empty array returns null before views[0] is read, so no index error occurs.
        if(views == null || views.length == 0) {
            return null;
        }
        if (layoutTagFlags.get(layoutId) > 0) {
            final Object tag = views[0].getTag();
            if (tag == null) throw new RuntimeException("view must have a tag");
        }
        return null;
    }
    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // An unknown tag maps to 0, the same as a null tag. With the empty table, every tag does.
        Integer tmpVal = LayoutIds.layoutIds.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }
    @Override
    public String convertBrIdToString(int localId) {
        String tmpVal = BrNames.brNames.get(localId);
        return tmpVal;
    }
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // One dependency is listed, so the array is sized 1.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
