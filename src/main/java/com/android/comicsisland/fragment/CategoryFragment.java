/*
 * Shows the comic subjects in a grid and opens ResultSearchActivity for a tapped one. refresh, run
 * from onCreateView, fetches the subject list, and on a "200" reply Gson reads info.subjectList
 * into SubjectBean items. subjects keeps the beans while the adapter shows only their names. Both
 * are refilled in the same order, so a grid position picks the matching bean in onItemClick.
 */
package com.android.comicsisland.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.ResultSearchActivity;
import com.android.comicsisland.bean.SubjectBean;
import com.android.comicsisland.net.HttpRequest;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类: the subjects; a tapped subject lists its comics.
 */
public class CategoryFragment extends Fragment implements AdapterView.OnItemClickListener {
	private static final String SUBJECTS_URL = "http://comic-api.example/comic/sorttypelist";
	/**
	 * Shows subject_name only; onItemClick finds subject_id in subjects by the same position.
	 */
	private ArrayAdapter<String> subjectAdapter;
	private List<SubjectBean> subjects = new ArrayList<SubjectBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_category, container, false);
		GridView subjectGrid = (GridView) view.findViewById(R.id.category_gridview);
		subjectAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		subjectGrid.setAdapter(subjectAdapter);
		subjectGrid.setOnItemClickListener(this);
		refresh();
		return view;
	}

	public void refresh() {
		// No parameters are sent, and the whole list comes in one reply.
		HttpRequest.requestWithParams(getActivity(), SUBJECTS_URL, null, new ResponseCallback(getActivity()) {
			@Override
			public void onResponseSuc(String response) {
				if (!isAdded() || !"200".equals(CommonUtils.getJsonValue(response, "code"))) {
					return;
				}
				String list = CommonUtils.getJsonValue(CommonUtils.getJsonValue(response, "info"), "subjectList");
				// Gson gives null for a missing or null list; the null check below then leaves
				// both collections empty.
				List<SubjectBean> found = new Gson().fromJson(list, new TypeToken<List<SubjectBean>>() {}.getType());
				// Both are cleared even when found is null, so a "200" reply without a list
				// empties the grid.
				subjects.clear();
				subjectAdapter.clear();
				if (found != null) {
					subjects.addAll(found);
					for (SubjectBean subject : found) {
						subjectAdapter.add(subject.subject_name);
					}
				}
				subjectAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), ResultSearchActivity.class);
		// The subject's id goes in "keyword" with type "1" and selector "subject", and its name
		// goes in "tittle".
		intent.putExtra("type", "1");
		intent.putExtra("keyword", subjects.get(position).subject_id);
		intent.putExtra("tittle", subjects.get(position).subject_name);
		intent.putExtra("selector", "subject");
		startActivity(intent);
	}
}
