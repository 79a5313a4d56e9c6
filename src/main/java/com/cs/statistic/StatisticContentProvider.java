/*
 * Exposes a ContentProvider that forwards each of its operations, arguments and results unchanged,
 * to one StatisticDelegate. The delegate is built from the provider's context on first use. The
 * provider keeps no other state.
 */
package com.cs.statistic;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.StatisticDelegate;

public class StatisticContentProvider extends ContentProvider {

    private StatisticDelegate delegate;

    /**
     * Synchronized so that binder threads calling in concurrently all share one delegate rather
     * than racing to build two.
     */
    private synchronized StatisticDelegate getDelegate() {
        if (delegate == null) {
            delegate = new StatisticDelegate(getContext());
        }
        return delegate;
    }

    @Override
    public boolean onCreate() {
        // Creation also goes through getDelegate, so the delegate exists from here on, and its
        // boolean becomes the provider's success result.
        return getDelegate().onCreate();
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String sqlCondition, String[] condArgs, String s) {
        return getDelegate().query(uri, columns, sqlCondition, condArgs, s);
    }

    @Override
    public String getType(Uri uri) {
        return getDelegate().getType(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return getDelegate().insert(uri, values);
    }

    @Override
    public int delete(Uri uri, String sqlCondition, String[] condArgs) {
        return getDelegate().delete(uri, sqlCondition, condArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String sqlCondition, String[] condArgs) {
        return getDelegate().update(uri, values, sqlCondition, condArgs);
    }

    @Nullable
    @Override
    public Bundle call(@NonNull String authority, @Nullable String method, @Nullable Bundle request) {
        return getDelegate().call(authority, method, request);
    }
}
