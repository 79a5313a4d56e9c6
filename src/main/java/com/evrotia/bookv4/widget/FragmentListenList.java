/*
 * Shows one page of a paged audio list and starts playback when a row is tapped. install packs the
 * page's items, the page number, the global playing index and the play flag into the arguments.
 * onViewCreated reads them, hands the items to the adapter and, when the playing track falls on
 * this page, converts it to a row index and highlights it after a delay. currentIndex holds a row
 * within this page, or -1; setIndex and setAllFalse let the host activity move or clear that mark.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.service.PlayService;
import com.evrotia.bookv4.ui.ListenListActivity;

import java.util.ArrayList;

import unnamed.AudioInfo;
import unnamed.ListenListAdapter;
import unnamed.PlayState;

public class FragmentListenList extends Fragment {

	private View mainView;
	private ListView listView;
	private ListenListAdapter listenListAdapter;
	/**
	 * Empty until onViewCreated replaces it with the list from the arguments; the adapter is built
	 * with this empty list first.
	 */
	private ArrayList<AudioInfo> musics = new ArrayList<AudioInfo>();
	private int currentPage;
	private int currentIndex;
	private boolean isPlaying;
	private Handler handler = new Handler();
	private ListenListActivity listenListActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainView = inflater.inflate(R.layout.fragment_listen_list, container,
				false);
		initView();
		return mainView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle bundle = getArguments();
		musics = (ArrayList<AudioInfo>) bundle.getSerializable("data");
		currentPage = bundle.getInt("page", 0);
		currentIndex = bundle.getInt("currentIndex", 0);
		isPlaying = bundle.getBoolean("play");
		listenListAdapter.setMusics(musics);
		// Page check by integer division: with a PAGE_SIZE of 20, global index 45 gives page 2 and
		// row 45 % 20 = 5.
		if (currentIndex / ListenListActivity.PAGE_SIZE == currentPage) {
			final int index = currentIndex % ListenListActivity.PAGE_SIZE;
			currentIndex = index;
			// The highlight and scroll run half a second later, posted on the list.
			listView.postDelayed(new Runnable() {
				public void run() {
					Log.e("FragmentListenList", "setIndex:----" + index);
					listenListAdapter.setIndexPlaying(index, isPlaying);
					listView.requestFocusFromTouch();
					listView.setSelection(index);
				}
			}, 500);
		} else {
			// -1 marks that no row of this page is playing, so any tap counts as a new selection.
			currentIndex = -1;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listenListActivity = (ListenListActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listenListActivity = null;
	}

	public static FragmentListenList install(ArrayList<AudioInfo> musics,
			int page, int currentIndex, boolean play) {
		FragmentListenList f = new FragmentListenList();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", (ArrayList<AudioInfo>) musics);
		bundle.putInt("page", page);
		bundle.putInt("currentIndex", currentIndex);
		bundle.putBoolean("play", play);
		f.setArguments(bundle);
		return f;
	}

	public void setIndex(int index) {
		currentIndex = index;
		// The selection and refresh are posted one second later.
		listView.postDelayed(new Runnable() {
			public void run() {
				Log.e("FragmentListenList", "setIndex:" + currentIndex);
				listView.setSelection(currentIndex);
				listenListAdapter.notifyDataSetChanged();
			}
		}, 1000);
	}

	public void setAllFalse() {
		currentIndex = -1;
		listenListAdapter.setAllPlaying(false);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initView() {
		listView = (ListView) mainView.findViewById(R.id.lv_List);
		listenListAdapter = new ListenListAdapter(getActivity(), musics);
		listView.setAdapter(listenListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int index,
					long arg3) {
				if (musics != null) {
					PlayState.userSelected = true;
					// Tapping the marked row again does not restart playback. A different row is
					// marked, other pages are cleared through the activity, and PlayService gets
					// this page's items plus the global index, for example page 1 row 3 gives 23
					// with a PAGE_SIZE of 20.
					if (currentIndex != index) {
						listenListAdapter.setIndexPlaying(index, true);
						listenListActivity.clearOtherSelections();
						Intent intent = new Intent();
						intent.putExtra("com.music.PLAY_STATE", 18);
						intent.putExtra("com.music.CURRENT_MUSIC_INDEX", currentPage
								* ListenListActivity.PAGE_SIZE + index);
						intent.setClass(getActivity(), PlayService.class);
						intent.putExtra("com.music.MUSICS", musics);
						getActivity().startService(intent);
					}
					currentIndex = index;
				}
			}
		});
	}
}
