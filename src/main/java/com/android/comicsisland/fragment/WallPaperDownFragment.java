package com.android.comicsisland.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.comicsisland.activity.LargeWallpaperActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The wallpapers saved on this device (the folder the detail screen saves into): their file names.
 * A tap shows one large.
 */
public class WallPaperDownFragment extends Fragment {

	/**
	 * Shared by the click handler, which reads the tapped name, and by onResume, which clears and
	 * refills it.
	 */
	private ArrayAdapter<String> savedAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		savedAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(savedAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), LargeWallpaperActivity.class);
				intent.putExtra("url", "file://" + new File(saveDir(), savedAdapter.getItem(position)).getPath());
				intent.putExtra("from", 1);
				startActivity(intent);
			}
		});
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume, so files saved while the fragment was hidden appear when it
		// returns.
		savedAdapter.clear();
		// list() gives null when the folder does not exist or cannot be read; after the clear the
		// list then stays empty.
		String[] names = saveDir().list();
		if (names != null) {
			// Sorted by name in String order, so rows keep the same order between resumes.
			Arrays.sort(names);
			savedAdapter.addAll(names);
		}
	}

	private static File saveDir() {
		return new File(Environment.getExternalStorageDirectory() + "/manhuadao/saveimage");
	}
}
