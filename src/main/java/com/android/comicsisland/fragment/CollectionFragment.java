package com.android.comicsisland.fragment;

import android.support.v4.app.Fragment;

public class CollectionFragment extends Fragment {
}
