/*
 * Runs a two-pane browser in which onCreate calls loadSections (action 1) for up to 100
 * categories. The reply to that request selects the first category and chains into loadSectionPage
 * (action 2), which fetches that category's sections 20 at a time. Picking a category, returning
 * from login, or stopping a scroll at the bottom all go back through loadSectionPage, with pageNo
 * reset to 1 or raised by one. The activity's sections field and SectionAdapter's list are one
 * object, so appends, clears and collect toggles made through either one show up in both. Tapping
 * a row's collect icon saves that bean and its position, sends action 3, and flips iscollected
 * when the reply arrives.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.bean.CircleCategoryBean;
import com.android.comicsisland.bean.CommunitySectionBean;
import com.android.comicsisland.utils.AppData;
import com.android.comicsisland.utils.CommonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Two lists: circle categories on the left and that category's sections on the right, loaded 20
 * per page. Each request passes its requestType as the action, so replies are told apart by the
 * action they come back with.
 */
@NBSInstrumented
public class CircleAllActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private ImageView backButton;
	private DisplayImageOptions imageOptions;
	private ListView categoryList;
	private SectionAdapter sectionAdapter;
	private CategoryAdapter categoryAdapter;
	private ListView sectionList;
	private int requestType;
	/**
	 * End index (first visible plus visible count) from the latest onScroll, compared with the
	 * adapter count when scrolling stops.
	 */
	private int lastVisibleIndex = 0;
	/**
	 * 1-based page number sent by loadSectionPage; reset to 1 whenever the section list is
	 * cleared.
	 */
	private int pageNo = 1;
	/**
	 * Sent as communityid; empty until the category reply arrives, then set to the first
	 * category's id, and later to each tapped category's id.
	 */
	private String selectedCategoryId = "";
	/**
	 * selectedSection and selectedPosition are set together by a collect-icon tap and read when
	 * the action 3 reply toggles that row.
	 */
	private CommunitySectionBean selectedSection;
	private int selectedPosition;
	/**
	 * Replaced entirely by the action 1 reply, after which it is the same list the CategoryAdapter
	 * shows, so isClick changes made here drive the row highlight.
	 */
	private List<CircleCategoryBean> categories = new ArrayList<CircleCategoryBean>();
	/**
	 * Passed by reference into SectionAdapter, so this field and the adapter's list are the same
	 * object.
	 */
	private List<CommunitySectionBean> sections = new ArrayList<CommunitySectionBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_all);
		// Images show nothing while loading or on failure, are cached on disk, are scaled exactly
		// to the view, and are decoded as RGB_565 at 2 bytes per pixel.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(null)
				.showImageOnFail(null).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// initViews has to run first, because the reply handler writes into the adapters it
		// creates.
		initViews();
		loadSections();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				CircleAllActivity.this.finish();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		categoryList = (ListView) findViewById(R.id.listview1);
		sectionList = (ListView) findViewById(R.id.listview2);
		categoryAdapter = new CategoryAdapter();
		categoryList.setAdapter(categoryAdapter);
		sectionAdapter = new SectionAdapter(sections);
		sectionList.setAdapter(sectionAdapter);
		sectionList.setOnScrollListener(this);
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				// Only one category carries isClick "1": all are reset, then the tapped one is
				// marked. The section list is emptied and pageNo reset before the reload, so the
				// new category's rows aren't mixed with the old ones.
				for (int i = 0; i < categories.size(); i++) {
					categories.get(i).isClick = "0";
				}
				categories.get(position).isClick = "1";
				selectedCategoryId = categories.get(position).id;
				categoryAdapter.notifyDataSetChanged();
				sectionAdapter.clearSections();
				sectionAdapter.notifyDataSetChanged();
				pageNo = 1;
				loadSectionPage();
				NBSEventTraceEngine.onItemClickExit();
			}
		});
		sectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                if (sectionAdapter != null) {
                    // 社区入口直接打开对应页面
                    if (sectionAdapter.getSection(position).iscommunity.equals("1")) {
                        openSection(sectionAdapter.getSection(position));
                    } else {
                        // Any iscommunity value other than "1" opens the section itself, passing
                        // its community id, section id, title and the whole bean.
                        Intent intent = new Intent(CircleAllActivity.this,
                                CommunityComicActivity.class);
                        intent.putExtra("communityid",
                                sectionAdapter.getSection(position).communityid);
                        intent.putExtra("communitysectionid",
                                sectionAdapter.getSection(position).id);
                        intent.putExtra("title",
                                sectionAdapter.getSection(position).sectiontitle);
                        intent.putExtra("bean",sectionAdapter.getSection(position));
                        startActivity(intent);
                    }
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
	}

	/**
	 * Maps communityid 1, 2, 3, 4 and 6 to their screens. Ids 1 and 6 both open
	 * CommunityComicActivity, with 6 adding its own id and title extras, and any other id does
	 * nothing.
	 */
	private void openSection(CommunitySectionBean section) {
		if (section.communityid.equals("1")) {
			startActivity(new Intent(this, CommunityComicActivity.class));
		} else if (section.communityid.equals("2")) {
			startActivity(new Intent(this, CommunityActivity.class));
		} else if (section.communityid.equals("3")) {
			startActivity(new Intent(this, WallPaperActivity.class));
		} else if (section.communityid.equals("4")) {
			startActivity(new Intent(this, ComicDIYHomeActivity.class));
		} else if (section.communityid.equals("6")) {
			startActivity(new Intent(this, CommunityComicActivity.class)
					.putExtra("communityid", "6").putExtra("title", "漫画书单区"));
		}
	}

	/**
	 * 加载社团list
	 */
	private void loadSections() {
		// When offline this does nothing, and since it is the only request onCreate starts, both
		// lists stay empty.
		if (CommonUtils.isNetworkConnected(this)) {
			requestType = 1;
			requestParams.clear();
			requestParams.put("pageno", "1");
			// Only one page of 100 is requested, so categories past the first 100 are never
			// fetched.
			requestParams.put("pagesize", "100");
			sendRequest("http://api.example/comic/getcommunity", true, 1);
		}
	}

	/**
	 * Unlike loadSections, this sends its parameters as a JSON body, though requestParams is still
	 * cleared. A missing user id is sent as an empty string.
	 */
	private void loadSectionPage() {
		if (CommonUtils.isNetworkConnected(this)) {
			requestType = 2;
			requestParams.clear();
			JSONObject params = new JSONObject();
			try {
				params.put("pageno", String.valueOf(pageNo));
				params.put("pagesize", "20");
				params.put("type", "1");
				params.put("sort", "1");
				params.put("userid", AppData.currentUser.uid == null ? "" : AppData.currentUser.uid);
				params.put("communityid", selectedCategoryId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendJsonRequest("http://api.example/comic/communitysectionlist", params, true, 2);
		}
	}

	/**
	 * type carries the row's current iscollected value. When no user is logged in, this opens
	 * LoginActivity with request code 20 and shows a toast, unless the current activity name
	 * matches .LoginDialogActivity. A logged-in user who is online sends action 3, and otherwise
	 * an offline toast is shown.
	 */
	private void collectSection(String type) {
		String curShortClsName = getCurrentActivityName(this);
		if (CommonUtils.isEmpty(AppData.currentUser.uid)) {
			if (!CommonUtils.nameMatches(curShortClsName,".LoginDialogActivity")){
				startActivityForResult(new Intent(this, LoginActivity.class), 20);
				Toast.makeText(this, getString(R.string.login_collection), Toast.LENGTH_SHORT).show();
			}
		} else if (CommonUtils.isNetworkConnected(this)) {
			requestType = 3;
			JSONObject params = new JSONObject();
			try {
				params.put("userid", AppData.currentUser.uid == null ? "" : AppData.currentUser.uid);
				params.put("communitysectionid", selectedSection.id);
				params.put("type", type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestParams.clear();
			sendJsonRequest("http://api.example/comic/communitysectioncollect", params, false, 3);
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request code 20, whether login succeeded or was cancelled, reloads the
		// sections from page 1 so their collect states match the current user.
		if (requestCode == 20) {
			sectionAdapter.clearSections();
			sectionAdapter.notifyDataSetChanged();
			pageNo = 1;
			loadSectionPage();
		}
	}

	@Override
	protected void onRequestSuccess(String result, int action) {
		super.onRequestSuccess(result, action);
		// A null body shows the server-error toast, a non-200 code is ignored without any message,
		// and any exception thrown in the block below is caught and dropped.
		if (result == null) {
			showToast("亲！服务器出问题了，请稍后再试！", Toast.LENGTH_SHORT);
		} else {
			try {
				String codestr = CommonUtils.getJsonString(result, "code");
				if ("200".equals(codestr)) {
					if (action == 1) {
						String tempString = CommonUtils.getJsonString(result, "info");
						if (!TextUtils.isEmpty(tempString) && tempString.length() > 2) {
							List<CircleCategoryBean> reArray = new ArrayList<CircleCategoryBean>();
							Type listType = new TypeToken<ArrayList<CircleCategoryBean>>() {}.getType();
							Gson gson = new Gson();
							// gson is always a Gson here, so the NBSGsonInstrumentation.fromJson
							// branch is the one that runs.
							reArray = (ArrayList<CircleCategoryBean>) (!(gson instanceof Gson) ? gson.fromJson(tempString, listType)
									: NBSGsonInstrumentation.fromJson(gson, tempString, listType));
							if (reArray != null && !reArray.isEmpty()) {
								// The first category is preselected, and its id becomes the filter
								// for the section request that follows.
								for (int i = 0; i < reArray.size(); i++) {
									reArray.get(i).isClick = "0";
								}
								reArray.get(0).isClick = "1";
								selectedCategoryId = reArray.get(0).id;
								categories = reArray;
								categoryAdapter.setCategories(categories);
								categoryAdapter.notifyDataSetChanged();
							}
						}
						// Called whether or not any categories were parsed; if none were, the
						// section request goes out with an empty communityid.
						loadSectionPage();
					} else if (action == 2) {
						String tempString = CommonUtils.getJsonString(result, "info");
						List<CommunitySectionBean> reArray = new ArrayList<CommunitySectionBean>();
						// An info of two characters or fewer, such as [], adds no rows.
						if (tempString.length() > 2) {
							Type listType = new TypeToken<ArrayList<CommunitySectionBean>>() {}.getType();
							Gson gson = new Gson();
							reArray = (ArrayList<CommunitySectionBean>) (!(gson instanceof Gson) ? gson.fromJson(tempString, listType)
									: NBSGsonInstrumentation.fromJson(gson, tempString, listType));
							if (reArray != null && !reArray.isEmpty()) {
								// Pages are appended rather than replaced, so page 3's rows follow
								// those of pages 1 and 2.
								sectionAdapter.appendSections( reArray);
								sectionAdapter.notifyDataSetChanged();
							}
						}
					} else if (action == 3) {
						// selectedSection is checked before the change: "0" becomes "1" with the
						// added toast, and any other value becomes "0" with the removed toast.
						if (selectedSection.iscollected.equals("0")) {
							Toast.makeText(CircleAllActivity.this, R.string.community_add_collect, Toast.LENGTH_SHORT).show();
							sections.get(selectedPosition).iscollected = "1";
							sectionAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(CircleAllActivity.this, R.string.community_remove_collect, Toast.LENGTH_SHORT).show();
							sections.get(selectedPosition).iscollected = "0";
							sectionAdapter.notifyDataSetChanged();
						}
					}
				}
			} catch (Exception e) {}
		}
	}

	/**
	 * Starts with its own empty list until setCategories gives it the activity's list, and getView
	 * styles each row from its isClick value.
	 */
	class CategoryAdapter extends BaseAdapter {

		private List<CircleCategoryBean> categories = new ArrayList<CircleCategoryBean>();

        public void setCategories(List<CircleCategoryBean> categories) {
            this.categories = categories;
        }

        @Override
		public int getCount() {
			return categories.size();
		}

		@Override
		public Object getItem(int position) {
			return categories.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the click handlers work from position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CircleCategoryBean category = categories.get(position);
			CategoryViewHolder holder;
			if (convertView == null) {
				holder = new CategoryViewHolder();
				convertView = View.inflate(CircleAllActivity.this, R.layout.circle_all_category_item, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.text);
				holder.selectedView = (ImageView) convertView.findViewById(R.id.image);
				convertView.setTag(holder);
			} else {
				holder = (CategoryViewHolder) convertView.getTag();
			}
			holder.titleView.setText(category.title);
			// isClick "0" shows a transparent marker with grey text, and any other value shows the
			// selected drawable with white text.
			if (category.isClick.equals("0")) {
				holder.selectedView.setBackgroundResource(R.color.transparent);
				holder.titleView.setTextColor(Color.parseColor("#828282"));
			} else {
				holder.selectedView.setBackgroundResource(R.drawable.category_selected);
				holder.titleView.setTextColor(Color.parseColor("#ffffff"));
			}
			return convertView;
		}

		class CategoryViewHolder {
			public TextView titleView;
			public ImageView selectedView;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, rows 12 to 19 being visible gives 12 + 8 = 20, which equals the adapter
		// count after one 20-row page and so triggers page 2 when scrolling stops.
		lastVisibleIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = sectionAdapter.getCount();
		// When the last loaded row is visible once scrolling stops, the next page is requested
		// and appended.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& lastVisibleIndex == itemsLastIndex) {
			pageNo++;
			loadSectionPage();
		}
	}

	/**
	 * Keeps the list passed to its constructor rather than a copy, so appendSections and
	 * clearSections also change the activity's sections field.
	 */
	class SectionAdapter extends BaseAdapter {

        private List<CommunitySectionBean> sections = new ArrayList<CommunitySectionBean>();

        public SectionAdapter(List<CommunitySectionBean> sections) {
            this.sections = sections;
        }

        public void appendSections(List<CommunitySectionBean> sections) {
            this.sections.addAll(sections);
        }

        public void clearSections() {
            sections.clear();
        }

        @Override
		public int getCount() {
			return sections.size();
		}

		@Override
		public Object getItem(int position) {
			return getSection(position);
		}

		public CommunitySectionBean getSection(int position) {
			return sections.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
            final CommunitySectionBean section = sections.get(position);
            SectionViewHolder holder;
            if (convertView == null) {
                holder = new SectionViewHolder();
                View v = View.inflate(CircleAllActivity.this,
                        R.layout.category_circle_item, null);
                holder.circleNameView = (TextView) v.findViewById(R.id.circle_name);
                holder.todayCountView = (TextView) v.findViewById(R.id.todaycount);
                holder.memberCountView = (TextView) v.findViewById(R.id.member);
                holder.circleImageView = (ImageView) v.findViewById(R.id.circle_imag);
                holder.collectView = (ImageView) v.findViewById(R.id.collect);
                v.setTag(holder);
                convertView = v;
            } else {
                holder = (SectionViewHolder) convertView.getTag();
            }
            holder.circleNameView.setText(section.sectiontitle);
            holder.todayCountView.setText("今日主题：" + section.todaycount + "贴");
            holder.memberCountView.setText("成员：" + section.collectnum + "人");
            imageLoader.displayImage(section.sectionimage,
                    holder.circleImageView, imageOptions, null);
            // A blank iscollected hides the collect icon; "1" shows the pressed drawable and any
            // other value shows the normal one.
            if (CommonUtils.isEmpty(section.iscollected)) {
                holder.collectView.setVisibility(View.GONE);
            } else {
                holder.collectView.setVisibility(View.VISIBLE);
                if (section.iscollected.equals("1")) {
                    holder.collectView.setBackgroundResource(R.drawable.collect_pressed);
                } else {
                    holder.collectView.setBackgroundResource(R.drawable.collect_normal);
                }
            }
			// The listener is set on every bind, not only when the row is inflated, so a recycled
			// row's icon holds this position and bean rather than the ones it was first built for.
			holder.collectView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					selectedSection = section;
					selectedPosition = position;
					collectSection(section.iscollected);
					NBSEventTraceEngine.onClickEventExit();
				}
			});


            return convertView;
        }

		class SectionViewHolder {
			TextView circleNameView;
			TextView todayCountView;
			TextView memberCountView;
			ImageView circleImageView;
			ImageView collectView;
		}

	}

	/**
	 * Together with onPause, this makes the analytics session cover only the time this screen is
	 * in the foreground.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
