/*
 * Shows one blog post with its paged reply list, and handles praising, following, reposting,
 * replying and moderation for it. onCreate fires requests for the post detail, the first reply
 * page, the user's role functions and role list; their callbacks fill the shared fields `detail`,
 * `canEdit`, `canDeleteWeibo` and `roleList`. The post is bound into a header view that scrolls
 * above the replies. Most click handlers return early until `detail` is set. Praise and follow
 * changes are only broadcast over EventBus when the screen closes through finishWithResult, while
 * incoming BlogEvents for the same blogId update counts and topics in place. Paging is coordinated
 * by `page`, `isLoading` and `reachedEnd`, shared between loadReplies, parseReplies and the scroll
 * listener.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.comicsisland.activity.story.StoryDetailActivity;
import com.android.comicsisland.adapter.PicAdapter;
import com.android.comicsisland.adapter.ReplyAdapter;
import com.android.comicsisland.bean.BlogItemBean;
import com.android.comicsisland.bean.BookDetailExposure;
import com.android.comicsisland.bean.RoleFunctionBean;
import com.android.comicsisland.bean.RoleListBean;
import com.android.comicsisland.bean.TopicBean;
import com.android.comicsisland.bean.WeiboDetailBean;
import com.android.comicsisland.bean.WeiboListBean;
import com.android.comicsisland.common.AppManager;
import com.android.comicsisland.dialog.ReplyDialog;
import com.android.comicsisland.entitys.BlogEvent;
import com.android.comicsisland.entitys.EventMessage;
import com.android.comicsisland.imageoptions.ImageOptionsBuilder;
import com.android.comicsisland.net.ResponseCallback2;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.utils.ApiClient;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.BlogContentUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.FollowUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.NumberUtils;
import com.android.comicsisland.utils.PrefUtils;
import com.android.comicsisland.utils.ToastUtils;
import com.android.comicsisland.utils.UiUtils;
import com.android.comicsisland.view.CircleImageView;
import com.google.gson.reflect.TypeToken;
import com.quadelia.hfrecyleviewlib.HFRecyclerAdapter;
import com.quadelia.hfrecyleviewlib.utils.DensityUtils;
import com.quadelia.hfrecyleviewlib.utils.LayoutManagerHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.zxinsight.mlink.annotation.MLinkRouter;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@MLinkRouter(keys = {"WeiboDetail"})
public class NewWeiboDetailActivity extends BaseActivity implements View.OnClickListener {
	// Intent extra key; when true, parseDetail opens the reply composer once, after the first
	// detail load that has a userid.
	public static final String FROM_DISCUSS = "from_discuss";

	private ImageView backButton;
	private ImageView moreButton;
	private RelativeLayout bottomLayout;
	private ImageView praiseButton;
	private TextView bottomCount;
	private TextView blogDeleteView;
	private RecyclerView replyRecycler;
	private ReplyAdapter replyAdapter;
	private View headView;
	private View footerView;

	private RecyclerView picRecycler;
	private PicAdapter picAdapter;
	private CircleImageView avatarView;
	private ImageView vipIcon;
	private TextView nameView;
	private ImageView bigVIcon;
	private TextView levelView;
	private TextView timeView;
	private TextView contentView;

	private RelativeLayout weiboLayout;
	private TextView weiboContentView;
	private RelativeLayout bookFromLayout;
	private TextView comeFromView;
	private RelativeLayout deleteLayout;

	private TextView favourView;
	private TextView discussView;
	private TextView repostView;
	private ImageView concernButton;
	private RatingBar ratingBar;

	// Latest state from onScrollStateChanged; onScrolled toggles the bottom bar only while this is
	// not SCROLL_STATE_DRAGGING.
	private int scrollState;

	// Null until parseDetail accepts a response, and set back to null when the server returns a
	// detail with an empty id, which this screen treats as a deleted post.
	public WeiboDetailBean detail;

	private DisplayImageOptions picOptions;
	private DisplayImageOptions avatarOptions;

	// Id of the shown post, taken from the push extra when present; every request uses it, and
	// BlogEvents for other ids are ignored.
	private String blogId;

	private boolean fromDiscuss;

	// 1-based reply page; the scroll listener increments it before loadReplies, a failed load
	// decrements it again, and reloadReplies resets it to 1.
	private int page = 1;

	// Set to true by parseRoleFunctions for function type "3" and passed to every ReplyDialog;
	// nothing shown here sets it back to false.
	private boolean canEdit = false;
	// Set to true by parseRoleFunctions for function type "4" and forwarded to
	// WeiboDetailMoreFunctionActivity.
	private boolean canDeleteWeibo = false;
	// Adapter position, header included, of the reply whose dialog was opened last;
	// handleDeleteResult removes the row at this position, so a delete always refers to the most
	// recently tapped reply.
	private int clickedPosition = 0;

	// True once a short or empty page has arrived; stops the scroll listener from requesting
	// further pages until reloadReplies clears it.
	private boolean reachedEnd = false;
	// True while a reply request is in flight, so a scroll cannot start a second request for the
	// next page.
	private boolean isLoading = false;
	// Updated on every onScrolled call and compared against the item count when the scroll state
	// changes.
	private int lastVisiblePosition = 0;
	// Set when the post id came from a push extra; back then reopens the tab screen instead of
	// returning to a previous activity.
	private boolean fromPush = false;

	private boolean detailLoaded = false;

	// Marks that praise succeeded at least once, so finishWithResult posts the final praise state
	// and count.
	private boolean praiseChanged = false;
	// Set whenever the follow button is tapped with a loaded detail, even if the user is sent to
	// login, and makes finishWithResult post BlogEvent(8).
	private boolean followChanged = false;
	// Topics the current user holds a role in; replaced by parseRoleList and matched against the
	// post's topics when the more button is tapped.
	private List<RoleListBean> roleList = new ArrayList<>();
	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.activity_new_weibo_detail);
		EventBus.getDefault().register(this);
		MobclickAgent.onEvent(this, "", "");

		// Options for post and reply pictures; they must exist before initViews because both
		// adapters receive them at construction.
		picOptions = new ImageOptionsBuilder().build(R.drawable.loading_bookrack, true,
				ImageScaleType.IN_SAMPLE_INT, Bitmap.Config.RGB_565);

		// Avatars show the default icon while loading and on failure, and are cached in memory and
		// on disk.
		avatarOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.log_icon_normal)
				.showImageOnFail(R.drawable.log_icon_normal).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// blogId has to be read before any request below is sent, since every loader passes it.
		readIntent();

		initViews();
		// The four requests run independently and their callbacks may come back in any order; role
		// data only matters once the more button or a reply dialog is used.
		loadDetail();
		loadReplies();
		loadRoleFunctions();
		loadRoleList();
	}

	// Wires the title buttons, the bottom bar and the reply list. The post header is added before
	// the footer, and the footer stays hidden until parseReplies finds the last page.
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		moreButton = (ImageView) findViewById(R.id.right);
		moreButton.setOnClickListener(this);
		moreButton.setVisibility(View.VISIBLE);

		bottomLayout = (RelativeLayout) findViewById(R.id.bottom_layout);
		bottomLayout.setOnClickListener(this);

		praiseButton = (ImageView) findViewById(R.id.bottom_praise);
		praiseButton.setOnClickListener(this);
		bottomCount = (TextView) findViewById(R.id.bottom_count);
		blogDeleteView = (TextView) findViewById(R.id.blog_delete);

		replyRecycler = (RecyclerView) findViewById(R.id.recyclerView);
		replyAdapter = new ReplyAdapter(R.layout.recycle_weiboreply_item, avatarOptions, picOptions, NewWeiboDetailActivity.this);
		replyRecycler.setAdapter(replyAdapter);
		replyRecycler.setLayoutManager(new LinearLayoutManager(this));
		// The scroll listener both hides the bottom bar and triggers loading of the next reply
		// page.
		replyRecycler.addOnScrollListener(scrollListener);

		// The header is inflated without a parent and handed to the adapter, so the post body
		// scrolls together with the replies; initHeadViews must find its children before
		// bindDetail runs.
		headView = View.inflate(this, R.layout.weibo_detail_head, null);
		initHeadViews();
		footerView = View.inflate(this, R.layout.list_footer_view_weibodetail, null);
		replyAdapter.addHeaderView(headView);
		replyAdapter.addFooterView(footerView);
		replyAdapter.getFooterView().setVisibility(View.GONE);
		replyAdapter.setOnItemClickListener(new HFRecyclerAdapter.OnItemClickListener() {

			@Override
			public void OnItemClick(View view, int position) {
				// 点击回复列表
				showReplyDialog(position);
			}
		});
	}

	// Maps an adapter position, header included, to a reply through getDataPosition and opens a
	// ReplyDialog with the post, the reply and the edit permission. The sofa placeholder added for
	// an empty first page opens nothing. Any exception, for example from a position that maps to
	// no reply, is swallowed and the tap does nothing.
	public void showReplyDialog(int position) {
		try {
			// Recorded before the sofa check so a later delete from the dialog knows which row to
			// drop.
			clickedPosition = position;
			WeiboListBean replyBean = replyAdapter.getItem(replyAdapter.getDataPosition(position));
			if (replyBean.isSofa) {
				return;
			}
			ReplyDialog replyDialog = new ReplyDialog(NewWeiboDetailActivity.this);
			replyDialog.setData(detail, replyBean, canEdit);
			replyDialog.show();
		} catch (Exception e) {

		}
	}

	// Looks up the header's child views; the picture list, counts and follow button here are
	// filled only later by bindDetail.
	private void initHeadViews() {
		picRecycler = (RecyclerView) headView.findViewById(R.id.multipic_recyclerview);
		picRecycler.setLayoutManager(new LinearLayoutManager(this));
		picAdapter = new PicAdapter(R.layout.weibo_detail_pic_item);
		picAdapter.setImageOptions(picOptions);
		picRecycler.setAdapter(picAdapter);

		avatarView = (CircleImageView) headView.findViewById(R.id.item_icon);
		vipIcon = (ImageView) headView.findViewById(R.id.item_v);
		nameView = (TextView) headView.findViewById(R.id.item_name);
		bigVIcon = (ImageView) headView.findViewById(R.id.image_bigV);
		levelView = (TextView) headView.findViewById(R.id.text_level);
		timeView = (TextView) headView.findViewById(R.id.item_time);
		contentView = (TextView) headView.findViewById(R.id.item_content);
		weiboLayout = (RelativeLayout) headView.findViewById(R.id.weibo_layout);
		weiboContentView = (TextView) headView.findViewById(R.id.weibo_content);
		bookFromLayout = (RelativeLayout) headView.findViewById(R.id.layout_bookfrom);
		comeFromView = (TextView) headView.findViewById(R.id.text_come_from);
		deleteLayout = (RelativeLayout) headView.findViewById(R.id.delete_layout);
		favourView = (TextView) headView.findViewById(R.id.favour_count);
		discussView = (TextView) headView.findViewById(R.id.discuss_count);
		repostView = (TextView) headView.findViewById(R.id.repost_count);
		favourView.setOnClickListener(this);
		discussView.setOnClickListener(this);
		repostView.setOnClickListener(this);
		concernButton = (ImageView) headView.findViewById(R.id.image_concern);
		concernButton.setOnClickListener(this);

		// Hidden by default in bindDetail and shown only for book posts.
		ratingBar = (RatingBar) headView.findViewById(R.id.bookBlog_gradeStar);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the Umeng analytics SDK can time this page's session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate; after this, no BlogEvent reaches the destroyed
		// activity.
		EventBus.getDefault().unregister(this);
	}

	// The push extra takes priority; the regular extra is only read when no push id is present.
	// The discuss flag defaults to false.
	private void readIntent() {
		String pushId = getIntent().getStringExtra("blogid_push");
		if (!TextUtils.isEmpty(pushId)) {
			fromPush = true;
			blogId = pushId;
		} else {
			blogId = getIntent().getStringExtra("");
		}
		fromDiscuss = getIntent().getBooleanExtra(FROM_DISCUSS, false);
	}

	// Sends the request only when a user is logged in and the network is available; a failed
	// request leaves canEdit and canDeleteWeibo unchanged.
	private void loadRoleFunctions() {
		if (!TextUtils.isEmpty(AppConfig.UserInfo2.uid)) {
			if (CommonUtils.isNetworkAvailable(NewWeiboDetailActivity.this) && !TextUtils.isEmpty(AppConfig.UserInfo2.uid)) {
				ApiClient.getRoleFunctions(NewWeiboDetailActivity.this, new ResponseCallback2(NewWeiboDetailActivity.this) {
					@Override
					public void onResponseSuc(String str) {
						parseRoleFunctions(str);
					}

					@Override
					public void onResponseFail(Throwable t, String strMsg) {
					}
				});
			}
		}
	}

	// Unlike loadRoleFunctions, this sends its request without a network check; failures are
	// ignored and roleList keeps its previous content.
	public void loadRoleList() {
		if (!TextUtils.isEmpty(AppConfig.UserInfo2.uid)) {
			ApiClient.getRoleList(this, new ResponseCallback2(this) {
				@Override
				public void onResponseSuc(String str) {
					parseRoleList(str);
				}

				@Override
				public void onResponseFail(Throwable t, String strMsg) {

				}
			});
		}
	}

	// Accepts only code "200". A rolelist string of length 2 or less, such as the empty array
	// "[]", is skipped. The current list is replaced only when the parse yields at least one
	// entry. Parse errors are printed and leave roleList as it was.
	private void parseRoleList(String json) {
		try {
			if (json != null) {
				String code = CommonUtils.getJsonString(json, "code");
				if (code.equals("200")) {
					String info = CommonUtils.getJsonString(json, "info");
					String rolelist = CommonUtils.getJsonString(info, "rolelist");
					if (!TextUtils.isEmpty(rolelist) && rolelist.length() > 2) {
						Type type = new TypeToken<ArrayList<RoleListBean>>() {
						}.getType();
						List<RoleListBean> list = JsonUtils.fromJsonList(rolelist, type);
						if (list != null && !list.isEmpty()) {
							roleList.clear();
							roleList.addAll(list);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Sends the text and book id through ApiClient.replyAction; the result is neither shown nor
	// stored.
	public void replyAction(String bookid, String text) {
		ApiClient.replyAction(NewWeiboDetailActivity.this, text, bookid, new ResponseCallback2(this) {
			@Override
			public void onResponseSuc(String str) {

			}

			@Override
			public void onResponseFail(Throwable t, String strMsg) {

			}
		});
	}

	/**
	 * 删除回复
	 *
	 * @param replyId
	 */
	public void deleteReply(String replyId) {
		// Sends the stored login token with the reply id; the row removed on success is chosen by
		// clickedPosition, not by replyId.
		ApiClient.deleteReply(this, replyId, getPrefString("logintoken", ""), new ResponseCallback2(
				NewWeiboDetailActivity.this) {

			@Override
			public void onResponseSuc(String str) {
				handleDeleteResult(str);
			}

			@Override
			public void onResponseFail(Throwable t, String strMsg) {

			}
		});
	}

	// A logged-out user is sent to login with request 20, whose result reloads the screen.
	// Otherwise the content goes out through ApiClient.praise with mode "1" and the reply target,
	// and the response is ignored.
	public void sendReply(String content, String replyId, String replyName) {

		if (CommonUtils.isEmpty(AppConfig.UserInfo2.uid)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 20);
			Toast.makeText(this, getString(R.string.login_like),
					Toast.LENGTH_SHORT).show();
		} else {
			ApiClient.praise(NewWeiboDetailActivity.this, "1", content, replyId, replyName, new ResponseCallback2(this) {

				@Override
				public void onResponseSuc(String str) {
				}

				@Override
				public void onResponseFail(Throwable t, String strMsg) {

				}
			});
		}
	}

	// A failed request leaves the current header and visibility unchanged.
	private void loadDetail() {
		ApiClient.getWeiboDetail(NewWeiboDetailActivity.this, blogId,
				new ResponseCallback2(NewWeiboDetailActivity.this) {
					@Override
					public void onResponseSuc(String str) {
						parseDetail(str);
					}

					@Override
					public void onResponseFail(Throwable t, String strMsg) {

					}
				});
	}

	// isLoading is raised before the request so the scroll listener cannot queue another page
	// while this one is pending.
	private void loadReplies() {
		isLoading = true;
		ApiClient.getReplyList(NewWeiboDetailActivity.this, blogId, "", page, new ResponseCallback2(
				NewWeiboDetailActivity.this) {
			@Override
			public void onResponseSuc(String str) {
				isLoading = false;
				parseReplies(str);
			}

			@Override
			public void onResponseFail(Throwable t, String strMsg) {
				isLoading = false;
				// Undoes the increment made by the scroll listener so the same page is requested
				// again next time. For example, a failed page 3 puts page back to 2, and the next
				// scroll to the end asks for 3 again; a failed first load leaves page at 0, and
				// the next trigger asks for 1.
				page--;
			}
		});
	}

	// Accepts only code "200"; any other code shows code_msg as an error. The parsed detail goes
	// one of three ways: a detail with an empty id hides the more button, the list and the bottom
	// bar and shows the deleted label; a null detail changes nothing; any other detail is bound.
	// Exceptions are printed and leave the views as far as binding got.
	private void parseDetail(String json) {
		if (json != null) {
			try {
				String code = JsonUtils.getString(json, "code");
				if (code.equals("200")) {
					String info = JsonUtils.getString(json, "info");
					detail = JsonUtils.fromJson(info, WeiboDetailBean.class);
					if (detail != null && TextUtils.isEmpty(detail.id)) {
						detail = null;
						blogDeleteView.setVisibility(View.VISIBLE);
						moreButton.setVisibility(View.GONE);
						replyRecycler.setVisibility(View.GONE);
						bottomLayout.setVisibility(View.GONE);
					} else {
						if (detail != null) {
							blogDeleteView.setVisibility(View.GONE);
							moreButton.setVisibility(View.VISIBLE);
							replyRecycler.setVisibility(View.VISIBLE);
							bottomLayout.setVisibility(View.VISIBLE);
							if (!TextUtils.isEmpty(detail.content)) {
								// extendinfo must be parsed before bindDetail, since contentSpan
								// uses it to build the spans.
								detail.extendinfo = BlogContentUtils.parseExtendInfo(detail.content);
							}

							// 转发
							if ("3".equals(detail.type)) {

								// For a forward (type "3") the embedded original's content also
								// gets its own parsed bookmarks.
								if (detail.forwardinfo != null && !TextUtils.isEmpty(detail.forwardinfo.content)) {
									detail.forwardinfo.bookmarks = BlogContentUtils.parseExtendInfo(detail.forwardinfo.content);
								}
							}
							bindDetail(detail);
						}
						// The flag is cleared before opening the composer, so later detail reloads
						// (after login or after the more-function screen) do not open it again.
						if (fromDiscuss && detail != null && !TextUtils.isEmpty(detail.userid)) {
							fromDiscuss = false;
							Intent intent = new Intent(this, BlogReplyActivity.class);
							intent.putExtra("blogid", blogId);
							intent.putExtra("type", "0");
							intent.putExtra("bloguserid", detail.userid);
							startActivityForResult(intent, 21);
						}
					}
				} else {
					ToastUtils.showError(this, JsonUtils.getString(json, "code_msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Fills the header from the given detail; it is called from parseDetail and from the
	// topic-removal event, in both cases with `detail` itself, so `item` and `detail` refer to the
	// same object. Visibility of the rating bar, the embedded block and the source row is reset on
	// every call because the header is rebound in place.
	private void bindDetail(WeiboDetailBean item) {
		final WeiboDetailBean weibo = item;
		// The author looking at their own post gets no follow button; everyone else sees add or
		// remove depending on isfollow "1".
		if (!TextUtils.isEmpty(detail.userid) && !TextUtils.isEmpty(AppConfig.UserInfo2.uid) && detail.userid.equals(AppConfig.UserInfo2.uid)) {
			concernButton.setVisibility(View.GONE);
		} else {
			// 关注
			if ("1".equals(detail.isfollow)) {
				concernButton
						.setBackgroundResource(R.drawable.topic_remove_concern);
			} else {
				concernButton
						.setBackgroundResource(R.drawable.topic_add_concern);
			}
		}

		nameView.setText(CommonUtils.formatName(item.screenname));

		if (!CommonUtils.isEmpty(item.createtime)) {
			timeView.setText(CommonUtils.formatTime(item.createtime));
		}

		UiUtils.setUserTypeIcon(item.usertype, bigVIcon);
		imageLoader.displayImage(item.profileimageurl, avatarView, avatarOptions, null);
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//用户详情页
				startActivity(new Intent(NewWeiboDetailActivity.this, TalentDetailActivity.class).putExtra("userid", weibo.userid));
			}
		});
		UiUtils.setLevelStyle(item.userlevel, levelView);
		levelView.setText(item.userlevel + "");
		// ismonthly switches the VIP badge on or off.
		if (item.ismonthly) {
			vipIcon.setVisibility(View.VISIBLE);
		} else {
			vipIcon.setVisibility(View.GONE);
		}
		// When havelink is "1", links extracted from the content are passed to contentSpan;
		// otherwise null is passed. The movement method is needed so the clickable spans react to
		// taps.
		if (!TextUtils.isEmpty(item.content)) {
			contentView.setText(item.content);
			contentView.setClickable(true);
			if (item.havelink != null && "1".equals(item.havelink)) {
				contentView.setText(BlogContentUtils.contentSpan(item.content, item.ats,
						item.topics, item.extendinfo, BlogContentUtils.extractLinks(item.content)));
			} else {
				contentView.setText(BlogContentUtils.contentSpan(item.content, item.ats,
						item.topics, item.extendinfo, null));
			}
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			contentView.setVisibility(View.GONE);
		}

		// 评论数
		String replyCount;
		// An empty or "0" reply count is shown as blank text rather than a zero.
		if (TextUtils.isEmpty(item.replycount)
				|| "0".equals(item.replycount)) {
			replyCount = "";
		} else {
			replyCount = item.replycount;
		}
		discussView.setText(replyCount);

		// 转发数
		String forwardCount;
		if (TextUtils.isEmpty(item.forwardcount)
				|| "0".equals(item.forwardcount)) {
			forwardCount = "";
		} else {
			forwardCount = item.forwardcount;
		}
		repostView.setText(forwardCount);

		refreshPraiseState();
		// Reduces the server type and the presence of the attached info into one local case: 1
		// comment, 2 book with bookinfo, 3 novel (server type "4") with novelinfo, 4 to 6 forwards
		// of a comment (forward type "1" or "5"), a book or a novel, 7 a forward whose original is
		// gone, and 0 for anything else. For example, type "3" with forwardinfo type "2" gives 5,
		// while type "2" without bookinfo gives 0. A null type throws at equals; when called from
		// parseDetail, that exception is caught and printed.
		int type = 0;

		if (item.type.equals("1")) {
			// 评论
			type = 1;
		} else if (item.type.equals("2") && item.bookinfo != null) {
			// 作品
			type = 2;
		} else if (item.type.equals("4") && item.novelinfo != null) {
			// 小说
			type = 3;
		} else if (item.type.equals("3") && item.forwardinfo != null) {
			// 转发
			if (item.forwardinfo.type.equals("1") || item.forwardinfo.type.equals("5")) {
				// 转发 评论 | 圈子中转发评论
				type = 4;
			} else if (item.forwardinfo.type.equals("2")) {
				// 转发 作品
				type = 5;
			} else if (item.forwardinfo.type.equals("4")) {
				// 转发 小说
				type = 6;
			}
		} else if (item.type.equals("3") && item.forwardinfo == null) {
			// 转发 已删除
			type = 7;
		}

		//防止重用
		ratingBar.setVisibility(View.GONE);
		if (type == 2) {
			ratingBar.setVisibility(View.VISIBLE);
			// The score is on a scale twice the star count: a score of "8" gives 4 stars, and an
			// empty score gives 0.
			ratingBar.setRating(TextUtils.isEmpty(item.score) ? 0 : Float.parseFloat(item.score) / 2);
		}
		// For the post's own types 1 to 3 the bean is filled from the post; content and screenname
		// are not copied. For forwards 4 to 6 the forwarded original is used directly. Cases 0 and
		// 7 keep the empty bean, which later code does not read.
		BlogItemBean forwardBean = new BlogItemBean();
		if (type == 1 || type == 2 || type == 3) {
			forwardBean.typetagid = item.typetagid;
			forwardBean.id = item.id;
			forwardBean.userlevel = item.userlevel;
			forwardBean.forwardsourceid = item.forwardsourceid;
			if (item.picurls != null) {
				forwardBean.picurls = item.picurls;
			}
			forwardBean.forwardcount = item.forwardcount;
			forwardBean.score = item.score;
			if (item.bookinfo != null) {
				forwardBean.bookinfo = item.bookinfo;
			}
			if (item.ats != null) {
				forwardBean.ats = item.ats;
			}
			forwardBean.goodtype = item.goodtype;
			forwardBean.createtime = item.createtime;
			forwardBean.replycount = item.replycount;
			forwardBean.praisecount = item.praisecount;
			forwardBean.userid = item.userid;
			if (item.topics != null) {
				forwardBean.topics = item.topics;
			}
			forwardBean.novelinfo = item.novelinfo;
		} else if (type == 4 || type == 5 || type == 6) {
			forwardBean = item.forwardinfo;
		}

		// The post's own attachments sit flush. Forwards get a 15dp top margin and bottom padding,
		// converted to pixels by dp2px, to set the embedded original apart.
		if (type == 1 || type == 2 || type == 3) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) weiboLayout.getLayoutParams();
			layoutParams.setMargins(0,0,0,0);
			weiboLayout.setLayoutParams(layoutParams);
			weiboLayout.setPadding(0, 0, 0, 0);
		} else {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) weiboLayout.getLayoutParams();
			int margin = DensityUtils.dp2px(15.0F);
			layoutParams.setMargins(0,margin,0,0);
			weiboLayout.setLayoutParams(layoutParams);
			weiboLayout.setPadding(0, 0, 0, margin);
		}

		// A forward of a removed original shows only the deleted notice and hides text, pictures
		// and source.
		if (type == 7) {
			// 转发 已删除
			deleteLayout.setVisibility(View.VISIBLE);
			weiboContentView.setVisibility(View.GONE);
			picRecycler.setVisibility(View.GONE);
			bookFromLayout.setVisibility(View.GONE);
			weiboLayout.setBackgroundColor(Color.parseColor(""));
		} else if (type == 0) {
			deleteLayout.setVisibility(View.GONE);
			weiboContentView.setVisibility(View.GONE);
			picRecycler.setVisibility(View.GONE);
			bookFromLayout.setVisibility(View.GONE);
		} else {
			if (type == 1 || type == 2 || type == 3) {
				weiboLayout.setBackgroundColor(Color.parseColor(""));
			} else {
				weiboLayout.setBackgroundColor(Color.parseColor(""));
			}
			// Taps on the embedded block go to openForwardDetail, which only navigates for
			// forwards that still have their original.
			weiboLayout.setOnClickListener(this);
			weiboContentView.setOnClickListener(this);

			if (!CommonUtils.isEmpty(forwardBean.content)) {
				weiboContentView.setVisibility(View.VISIBLE);
				// The author is prefixed as "@name:" and atSpan receives the name's length so the
				// mention can be made clickable; for screenname "Ann" and content "hi" the text is
				// "@Ann:hi" with length 3.
				if (forwardBean.screenname != null && forwardBean.userid != null) {
					weiboContentView.setText(BlogContentUtils.atSpan("@"
							+ forwardBean.screenname + ":"
							+ forwardBean.content, forwardBean.screenname
							.length(), forwardBean.userid));
				} else {
					weiboContentView.setText(forwardBean.content);
				}
				weiboContentView.setMovementMethod(LinkMovementMethod
						.getInstance());
			} else {
				weiboContentView.setVisibility(View.GONE);
			}
			// The picture list is shown only when the bean carries at least one picture; otherwise
			// it is hidden.
			if (forwardBean.picurls != null && forwardBean.picurls.size() > 0) {
				picRecycler.setVisibility(View.VISIBLE);
				picAdapter.setItems(forwardBean.picurls);
			} else {
				picRecycler.setVisibility(View.GONE);
			}

			// The source row appears only for book and novel cases; own posts and forwards get
			// different backgrounds.
			if (type == 2 || type == 3
					|| type == 5 || type == 6) {
				bookFromLayout.setVisibility(View.VISIBLE);
				if (type == 2 || type == 3) {
					bookFromLayout.setBackgroundResource(R.drawable.bg_solid_c27_stroke_c40_radius_2dp);
				} else {
					bookFromLayout.setBackgroundResource(R.drawable.bg_solid_white_stroke_c40_radius_2dp);
				}

				if (type == 2 || type == 5) {
					if (forwardBean.bookinfo == null) {
						bookFromLayout.setVisibility(View.GONE);
					} else {
						// The stored booklevel_1805 preference acts as a level ceiling: with a
						// stored "2" and a book level "3" the row is hidden, although its text and
						// click target are still set. Both values go through Integer.parseInt, so
						// a non-numeric value throws.
						String master = PrefUtils.getString(this, "booklevel_1805");
						if (!TextUtils.isEmpty(master)) {
							int defaultLevel = Integer.parseInt(master);
							if (!TextUtils.isEmpty(forwardBean.bookinfo.booklevel)) {
								if (Integer.parseInt(forwardBean.bookinfo.booklevel) > defaultLevel) {
									bookFromLayout.setVisibility(View.GONE);
								}
							}
						}
						comeFromView.setText(String.format(getString(R.string.weibo_book_come_from),
								"", forwardBean.bookinfo.bookname));
						final String bookstoreId = forwardBean.bookinfo.bookstore_id;
						final String id = forwardBean.bookinfo.id;
						bookFromLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Opens the book detail with the book id and bookstore id captured
								// when the header was bound.
								BookDetailExposure item = new BookDetailExposure(id, bookstoreId, "", 0);
								BookDetailActivity.start(v.getContext(), item, true);
							}
						});

					}
				} else {
					// For novels the row shows the novel's bn field and opens StoryDetailActivity
					// with its bid.
					if (forwardBean.novelinfo == null) {
						bookFromLayout.setVisibility(View.GONE);
					} else {
						comeFromView.setText(String.format(getString(R.string.weibo_book_come_from),
								"", forwardBean.novelinfo.bn));
						final String bid = forwardBean.novelinfo.bid;
						bookFromLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(v.getContext(), StoryDetailActivity.class);
								intent.putExtra(StoryDetailActivity.STORY_ID_EXTRA, bid);
								v.getContext().startActivity(intent);
							}
						});
					}

				}

			} else {
				bookFromLayout.setVisibility(View.GONE);
			}
		}
	}

	// Shows the formatted praise count in the header and on the bottom badge. An empty or "0"
	// count hides the badge and blanks the header text, which overrides the "0" set just above.
	// ispraised "1" selects the pressed icon. Requires detail and detail.ispraised to be non-null.
	private void refreshPraiseState() {
		favourView.setText(TextUtils.isEmpty(detail.praisecount) ? "0" : NumberUtils.formatCount(detail.praisecount));
		bottomCount.setText(TextUtils.isEmpty(detail.praisecount) ? "0" : NumberUtils.formatCount(detail.praisecount));

		if (TextUtils.isEmpty(detail.praisecount) || detail.praisecount.equals("0")) {
			bottomCount.setVisibility(View.GONE);
			favourView.setText("");
		} else {
			bottomCount.setVisibility(View.VISIBLE);
		}

		if (detail.ispraised.equals("1")) {
			CommonUtils.setTextDrawable(this, favourView, R.drawable.detail_good_pressed);
			favourView.setTextColor(Color.parseColor(""));
			praiseButton.setBackgroundResource(R.drawable.detail_good_pressed);
		} else {
			CommonUtils.setTextDrawable(this, favourView, R.drawable.detail_good_normal);
			favourView.setTextColor(Color.parseColor(""));
			praiseButton.setBackgroundResource(R.drawable.detail_good_normal);
		}
	}

	// Ignores any response whose code is not "200". If the deleted reply is the first row below
	// the header and is the only data item, it is removed from dataList directly followed by a
	// full refresh; otherwise removeItem drops the row. Exceptions are printed and leave the list
	// unchanged.
	private void handleDeleteResult(String json) {
		if (json == null || JsonUtils.getString(json, "code").equals("200") == false) {
			return;
		}
		try {
			if (clickedPosition == 1 && replyAdapter.getDataCount() <= 1) {
				replyAdapter.dataList.remove(replyAdapter.getDataPosition(clickedPosition));
				replyAdapter.notifyDataSetChanged();
			} else {
				replyAdapter.removeItem(replyAdapter.getDataPosition(clickedPosition));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Scans every entry: function type "4" grants post deletion and "3" grants reply editing. The
	// flags only ever turn on, so a second response cannot revoke a right granted earlier.
	private void parseRoleFunctions(String json) {
		try {
			if (json != null) {
				String code = JsonUtils.getString(json, "code");
				if (code.equals("200")) {
					String info = JsonUtils.getString(json, "info");
					Type type = new TypeToken<ArrayList<RoleFunctionBean>>() {
					}.getType();
					List<RoleFunctionBean> list = JsonUtils.fromJsonList(info, type);
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							if ("4".equals(list.get(i).functiontype)) {
								canDeleteWeibo = true;
							}
							if ("3".equals(list.get(i).functiontype)) {
								canEdit = true;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Each reply's bookmarks are parsed from its content before the page is appended. An empty
	// first page adds one sofa placeholder and ends paging. A later page with fewer than 20 items,
	// or none, ends paging and shows the footer, re-adding it if the adapter no longer has one;
	// for example, page 2 with 7 items stops further loads. A non-200 code shows code_msg and
	// leaves reachedEnd unchanged.
	private void parseReplies(String json) {
		if (json != null) {
			try {
				String code = JsonUtils.getString(json, "code");
				if (code.equals("200")) {
					String info = JsonUtils.getString(json, "info");
					Type type = new TypeToken<ArrayList<WeiboListBean>>() {
					}.getType();
					List<WeiboListBean> list = JsonUtils.fromJsonList(info, type);
					if (list != null && !list.isEmpty()) {
						if (replyAdapter != null) {
							int len = list.size();
							for (int j = 0; j < len; j++) {
								list.get(j).bookmarks = BlogContentUtils.parseExtendInfo(list.get(j).content);
							}
							replyAdapter.addItems(list);
						}
					}
					if ((list == null || list.size() == 0) && page == 1) {
						reachedEnd = true;
						WeiboListBean tempBean = new WeiboListBean(true);
						replyAdapter.addItem(tempBean);
					} else {
						if (list == null || list.size() < 20) {
							reachedEnd = true;
							if (replyAdapter.getFooterView() == null) {
								replyAdapter.addFooterView(footerView);
							}
							replyAdapter.getFooterView().setVisibility(View.VISIBLE);
						}
					}
				} else {
					ToastUtils.show(this, JsonUtils.getString(json, "code_msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back: {
				// When opened from a push, every activity tracked by AppManager is finished and
				// the tab screen is started with flag "hot"; finishWithResult still runs, so
				// pending praise and follow events are posted.
				if (fromPush) {
					Intent intent = new Intent(this, TabSelectActivity.class);
					intent.putExtra("flag", "hot");
					AppManager.getInstance().finishAllActivities();
					startActivity(intent);
				}
				finishWithResult();
				break;
			}
			case R.id.right: {
				if (detail == null) {
					return;
				}
				// Collects the post's topics in which the user holds any role (shields) and the
				// subset where that role's roletype is "1" (tops). A topic matched by several
				// roles is added once, because the isAdded check looks at shields. Names are cut
				// from content using beginindex and length: content "#Art# hi" with beginindex "0"
				// and length "5" gives "#Art#". Offsets outside the content make substring throw,
				// and that is not caught here.
				List<TopicBean> shields = new ArrayList<>();
				List<TopicBean> tops = new ArrayList<>();
				if (detail.topics != null) {
					for (int i = 0; i < roleList.size(); i++) {
						for (int j = 0; j < detail.topics.size(); j++) {
							boolean isAdded = false;
							for (int k = 0; k < shields.size(); k++) {
								if (shields.get(k).topicid.equals(detail.topics.get(j).topicid)) {
									isAdded = true;
								}
							}
							if (!isAdded) {
								if (roleList.get(i).topicid.equals(detail.topics.get(j).topicid)) {
									int startIndex = Integer.parseInt(detail.topics.get(j).beginindex);
									int endIndex = startIndex + Integer.parseInt(detail.topics.get(j).length);
									String topicName = detail.content.substring(startIndex, endIndex);
									shields.add(new TopicBean(detail.topics.get(j).topicid, topicName));
									if (roleList.get(i).roletype.equals("1")) {
										tops.add(new TopicBean(detail.topics.get(j).topicid,
												detail.content.substring(startIndex, endIndex)));
									}
								}
							}
						}
					}
				}

				// 标记做了置顶的topicid
				if (detail.topontopic != null && !tops.isEmpty()) {
					// Marks each manageable topic whose id appears in the post's pinned list, so
					// the more-function screen knows which ones are already pinned.
					for (int i = 0; i < tops.size(); i++) {
						for (int j = 0; j < detail.topontopic.length; j++) {
							if (tops.get(i).topicid.equals(detail.topontopic[j])) {
								tops.get(i).isTop = true;
							}
						}
					}
				}

				// The topic lists are built before the login check, but only a logged-in user
				// reaches the more-function screen; its result (request 30) reloads the detail.
				if (CommonUtils.isEmpty(AppConfig.UserInfo2.uid)) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivityForResult(intent, 20);
					Toast.makeText(this, getString(R.string.needlogin),
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(NewWeiboDetailActivity.this, WeiboDetailMoreFunctionActivity.class);
					intent.putExtra("canDeleteWeibo", canDeleteWeibo);
					if (!shields.isEmpty()) {
						intent.putExtra("removeTopics", (ArrayList<TopicBean>) shields);
					}
					if (!tops.isEmpty()) {
						intent.putExtra("topTopics", (ArrayList<TopicBean>) tops);
					}
					Bundle mbundle = new Bundle();
					// The whole detail bean travels as a Serializable inside a nested bundle.
					mbundle.putSerializable("bean", detail);
					intent.putExtra("bundle",mbundle);
					startActivityForResult(intent, 30);
				}
				break;
			}
			// Opens the reply composer with request 21, which has no branch in onActivityResult;
			// the reply count here changes through BlogEvent type 4 instead.
			case R.id.bottom_layout: {
				if (CommonUtils.isEmpty(AppConfig.UserInfo2.uid)) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivityForResult(intent, 20);
					Toast.makeText(this, getString(R.string.login_reply),
							Toast.LENGTH_SHORT).show();
				} else {
					if (detail == null || TextUtils.isEmpty(detail.userid)) {
						return;
					}
					Intent intent = new Intent(this, BlogReplyActivity.class);
					intent.putExtra("blogid", blogId);
					intent.putExtra("type", "0");
					intent.putExtra("bloguserid", detail.userid);
					startActivityForResult(intent, 21);
				}
				break;
			}
			case R.id.bottom_praise: {
				// The current ispraised value is sent as is, and the server response decides
				// whether it becomes a praise or an unpraise.
				if (detail == null || TextUtils.isEmpty(detail.ispraised)) {
					return;
				}
				praise(detail.ispraised);
				break;
			}
			case R.id.image_concern: {
				if (detail == null || TextUtils.isEmpty(detail.userid)) {
					return;
				}
				followChanged = true;
				// A followed author ("1") sends flag "1" to unfollow; anyone else sends "0" to
				// follow.
				if (detail.isfollow.equals("1")) {
					follow(detail.userid, "1");
				} else {
					follow(detail.userid, "0");
				}
				break;
			}
			case R.id.favour_count: {
				if (detail == null || TextUtils.isEmpty(detail.ispraised)) {
					return;
				}
				praise(detail.ispraised);
				break;
			}
			case R.id.discuss_count: {
				if (CommonUtils.isEmpty(AppConfig.UserInfo2.uid)) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivityForResult(intent, 20);
					Toast.makeText(this, getString(R.string.login_reply),
							Toast.LENGTH_SHORT).show();
				} else {
					if (detail == null || TextUtils.isEmpty(detail.userid)) {
						return;
					}
					Intent intent = new Intent(this, BlogReplyActivity.class);
					intent.putExtra("blogid", blogId);
					intent.putExtra("type", "0");
					intent.putExtra("bloguserid", detail.userid);
					startActivityForResult(intent, 21);
				}
				break;
			}
			case R.id.weibo_layout: {
				openForwardDetail();
				break;
			}
			case R.id.weibo_content: {
				openForwardDetail();
				break;
			}
			case R.id.repost_count: {
				repost();
				break;
			}
		}
	}

	private void openForwardDetail() {
		// Only a forward (type "3") whose original still exists opens another instance of this
		// activity for the original's id.
		if (detail == null || (!("3".equals(detail.type)))) {
			return;
		}
		if (detail.forwardinfo == null) {
			return;
		}
		KeyboardUtils.hideKeyboard(this);
		startActivity(new Intent(this, NewWeiboDetailActivity.class)
				.putExtra("", detail.forwardinfo.id));
	}

	// A logged-out user is sent to login, and no network only shows a toast. Otherwise the request
	// is sent and the button, toast and detail.isfollow switch at once without waiting for the
	// response, which is ignored; the flipped isfollow makes the next tap do the reverse.
	private void follow(String id, String flag) {
		if (CommonUtils.isEmpty(AppConfig.UserInfo2.uid)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 20);
			Toast.makeText(this, getString(R.string.login_attention),
					Toast.LENGTH_SHORT).show();
		} else if (CommonUtils.isNetworkAvailable(this)) {
			ApiClient.follow(this, id, flag, new ResponseCallback2(
					this) {
				@Override
				public void onResponseSuc(String str) {
				}

				@Override
				public void onResponseFail(Throwable t, String strMsg) {

				}
			});
			// The follow task (id 5) is completed only while SpUtils.userFlag for follow_add and
			// this uid returns false; the flag is written with true right after, so later follows
			// skip the call.
			if ("0".equals(flag)
					&& !SpUtils.userFlag(this,
					"follow_add", AppConfig.UserInfo2.uid, false)) {
				ApiClient.completeTask(NewWeiboDetailActivity.this,
						AppConfig.UserInfo2.uid, 5, new ResponseCallback2(NewWeiboDetailActivity.this) {
							@Override
							public void onResponseSuc(String str) {

							}

							@Override
							public void onResponseFail(Throwable t, String strMsg) {

							}
						});
				SpUtils.userFlag(this, "follow_add", AppConfig.UserInfo2.uid, true);
			}
			if ("0".equals(flag)) {
				FollowUtils.onFollowAdded(getApplicationContext(), AppConfig.UserInfo2.uid);
				concernButton.setBackgroundResource(R.drawable.topic_remove_concern);
				Toast.makeText(this, R.string.user_add_follow, Toast.LENGTH_SHORT)
						.show();
				detail.isfollow = "1";
			} else if ("1".equals(flag)) {
				concernButton.setBackgroundResource(R.drawable.topic_add_concern);
				Toast.makeText(this, R.string.user_remove_follow, Toast.LENGTH_SHORT)
						.show();
				detail.isfollow = "0";
			}
		} else {
			Toast.makeText(this, R.string.detail_net_error, Toast.LENGTH_SHORT)
					.show();
		}
	}

	// A forward reposts the original: author, content and cover come from forwardinfo, while this
	// post's text and author are passed as repostContent and the @ target. Any other post reposts
	// itself, with its bean built by buildForwardBean. The cover is the first small picture, or
	// the author's avatar when there are none. A forward whose original is gone only shows a
	// toast. Exceptions while filling extras are printed, and the activity still starts with the
	// extras set so far.
	private void repost() {
		if (detail == null) {
			return;
		}
		Intent intent = new Intent(this, RePostDiscussActivity.class);
		try {
			if ("3".equals(detail.type)) {// 被转发的微博
				if (detail.forwardinfo == null) {
					ToastUtils.show(this, getString(R.string.this_repost_had_been_deleted));
					return;
				}
				intent.putExtra("author", detail.forwardinfo.screenname);
				intent.putExtra("repost_content", detail.forwardinfo.content);
				String coverUrl;
				if (detail.forwardinfo.picurls != null
						&& detail.forwardinfo.picurls.size() > 0) {
					coverUrl = detail.forwardinfo.picurls.get(0).smallpictureurl;
				} else {
					coverUrl = detail.forwardinfo.profileimageurl;
				}
				intent.putExtra("coverurl", coverUrl);

				Bundle bundle = new Bundle();
				bundle.putSerializable("", detail.ats);
				intent.putExtra("mBundle", bundle);

				intent.putExtra("repostContent", detail.content);// 转发文本框内容
				// @ 的人
				intent.putExtra("atid", detail.userid);
				intent.putExtra("atscreenname", detail.screenname);

				intent.putExtra("repostBean", detail.forwardinfo);
			} else {
				intent.putExtra("author", detail.screenname);
				intent.putExtra("repost_content", detail.content);
				String coverUrl;
				if (detail.picurls != null && detail.picurls.size() > 0) {
					coverUrl = detail.picurls.get(0).smallpictureurl;
				} else {
					coverUrl = detail.profileimageurl;
				}
				intent.putExtra("coverurl", coverUrl);
				intent.putExtra("repostBean", buildForwardBean());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		KeyboardUtils.hideKeyboard(this);
		startActivityForResult(intent, 22);
	}

	private void praise(String ispraised) {
		if (CommonUtils.isEmpty(AppConfig.UserInfo2.uid)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, 20);
			Toast.makeText(this, getString(R.string.login_like),
					Toast.LENGTH_SHORT).show();
		} else {
			// Mode "0" targets the post itself; the current ispraised and the author id go along.
			ApiClient.praise(NewWeiboDetailActivity.this, "0", blogId, ispraised, detail.userid,
					new ResponseCallback2(NewWeiboDetailActivity.this) {
						@Override
						public void onResponseSuc(String str) {
							handlePraiseResult(str);
						}

						@Override
						public void onResponseFail(Throwable t, String strMsg) {

						}
					});
		}
	}

	// Result code 102 skips everything. Request 20 (login) reloads the detail, the replies and the
	// role data once a uid exists; request 30 reloads the detail only. Result code 101 from any
	// request posts BlogEvent type 5 for this post and closes the screen.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != 102) {
			if (requestCode == 20) { // 登录回调
				if (AppConfig.UserInfo2.uid != null) {
					moreButton.setVisibility(View.VISIBLE);
					loadDetail();
					reloadReplies();
					loadRoleFunctions();
					loadRoleList();
				}
			} else if (requestCode == 30) {
				loadDetail();
			}

			if (resultCode == 101) {
				EventBus.getDefault().post(new BlogEvent(blogId, 5, ""));
				finishWithResult();
			}
		}
	}

	// Paging state is reset and the adapter emptied before page 1 is requested, so an empty first
	// page adds the sofa placeholder again instead of appending to old rows.
	private void reloadReplies() {
		page = 1;
		reachedEnd = false;
		lastVisiblePosition = 0;
		replyAdapter.clearData();
		loadReplies();
	}

	// On code "200" the local state flips based on the previous ispraised: count "9" with
	// ispraised "0" becomes "10" and "1", and the reverse subtracts one. A non-numeric count makes
	// parseInt throw; the exception is caught and nothing changes. An EventMessage of type 1 is
	// posted right away, while the BlogEvent waits for finishWithResult.
	private void handlePraiseResult(String json) {
		if (json != null) {
			try {
				String code = JsonUtils.getString(json, "code");
				if (code.equals("200")) {
					praiseChanged = true;
					if ("0".equals(detail.ispraised)) {
						ToastUtils.show(this, getString(R.string.like_alread));
						int praisecount = Integer
								.parseInt(detail.praisecount) + 1;
						detail.ispraised = "1";
						detail.praisecount = String.valueOf(praisecount);
					} else {
						Toast.makeText(NewWeiboDetailActivity.this,
								R.string.zan_cancle_msg,
								Toast.LENGTH_SHORT).show();
						detail.ispraised = "0";
						int praisecount = Integer
								.parseInt(detail.praisecount) - 1;
						detail.praisecount = String.valueOf(praisecount);
					}
					refreshPraiseState();
					EventBus.getDefault().post(new EventMessage(
							detail.id,
							1, detail.ispraised));
				} else {
					ToastUtils.showError(this, JsonUtils.getString(json, "code_msg"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// EventBus calls this on the main thread by its method name. Only events for this blogId are
	// acted on, and those branches read detail, so they expect the detail to have loaded.
	public void onEventMainThread(BlogEvent event) {
		if (event == null) {
			return;
		}
		if (event.blogId.equals(blogId) && event.type == 4) {
			// Type 4 adds one to the reply count and reloads the replies from page 1.
			detail.replycount = String.valueOf(NumberUtils.toInt(detail.replycount) + 1);
			discussView.setText(detail.replycount);

			reloadReplies();
		} else if (event.blogId.equals(blogId) && event.type == 3) {
			// Type 3 adds one to the forward count; NumberUtils.toInt turns the current count text
			// into an int first.
			detail.forwardcount = String.valueOf(NumberUtils.toInt(detail.forwardcount) + 1);
			repostView.setText(detail.forwardcount);
		} else if (event.blogId.equals(blogId) && event.type == 13) {
			// Type 13 removes every topic whose id equals event.extra. Indexes are collected
			// first, and each removal subtracts the number already removed, because later items
			// shift left; matches at 1 and 3 remove index 1, then index 2. Since Integer minus int
			// is an int, remove takes the index overload, and the header is rebound afterwards.
			List<Integer> list = new ArrayList<>();
			for (int i = 0; i < detail.topics.size(); i++) {
				if (TextUtils.equals(event.extra, detail.topics.get(i).topicid)) {
					list.add(i);
				}
			}
			int count = 0;
			for (int i = 0; i < list.size(); i++) {
				detail.topics.remove(list.get(i) - count);
				count++;
			}
			bindDetail(detail);
		} else if (event.blogId.equals(blogId) && event.type == 12) {
			if (detail.topontopic == null) {
				detail.topontopic = new String[]{event.extra};
			} else {
				detail.topontopic[detail.topontopic.length - 1] = event.extra;
			}
		} else if (event.blogId.equals(blogId) && event.type == 14) {
			// Type 14 removes event.extra from the pinned ids through UiUtils.removeItem; a post
			// with no pinned list is left alone.
			if (detail.topontopic == null) {
				return;
			}
			detail.topontopic = UiUtils.removeItem(detail.topontopic, event.extra);

		}
	}


	// Builds the repost bean from the current detail; unlike the copy in bindDetail, it includes
	// type and content but not novelinfo. List fields are assigned by reference, so the bean
	// shares them with detail.
	public BlogItemBean buildForwardBean() {
		BlogItemBean forwardBean = new BlogItemBean();
		forwardBean.typetagid = detail.typetagid;
		forwardBean.id = detail.id;
		forwardBean.userlevel = detail.userlevel;
		forwardBean.forwardsourceid = detail.forwardsourceid;
		if (detail.picurls != null) {
			forwardBean.picurls = detail.picurls;
		}
		forwardBean.forwardcount = detail.forwardcount;
		forwardBean.score = detail.score;
		if (detail.bookinfo != null) {
			forwardBean.bookinfo = detail.bookinfo;
		}
		if (detail.ats != null) {
			forwardBean.ats = detail.ats;
		}
		forwardBean.goodtype = detail.goodtype;
		forwardBean.createtime = detail.createtime;
		forwardBean.replycount = detail.replycount;
		forwardBean.praisecount = detail.praisecount;
		forwardBean.userid = detail.userid;
		forwardBean.type = detail.type;
		forwardBean.content = detail.content;
		if (detail.topics != null) {
			forwardBean.topics = detail.topics;
		}
		return forwardBean;
	}

	// Posts BlogEvent type 1 with the final praise state and count only if a praise succeeded, and
	// BlogEvent(8) only if follow was tapped, then finishes. Exits through the back button, the
	// back key and result 101 all go through here.
	private void finishWithResult() {
		if (praiseChanged) {
			EventBus.getDefault().post(new BlogEvent(blogId, 1, detail.ispraised, detail.praisecount));
		}
		if (followChanged) {
			EventBus.getDefault().post(new BlogEvent(8));
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key exactly like the title back button and consumes it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (fromPush) {
				Intent intent = new Intent(this, TabSelectActivity.class);
				intent.putExtra("flag", "hot");
				AppManager.getInstance().finishAllActivities();
				startActivity(intent);
			}
			finishWithResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Tracks the last visible position, hides or shows the bottom bar on flings or programmatic
	// scrolls of more than 10 pixels per step, and starts the next page load when the scroll state
	// changes near the list's end.
	RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			lastVisiblePosition = LayoutManagerHelper.findLastVisibleItemPosition(recyclerView);
			// 滑动时隐藏底部栏，拖动中不切换
			if (scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
				if (dy > 10) {
					bottomLayout.setVisibility(View.GONE);
				} else if (dy < -10) {
					bottomLayout.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			scrollState = newState;
			// the last reply: the footer below it has no height, so at the list's end it never counts as shown
			int bookCommentItem = replyAdapter.getItemCount() - 2;
			// With a header, 20 replies and the footer, getItemCount is 22 and bookCommentItem is
			// 20, the position of the 20th reply. Page 2 is requested once the last visible
			// position reaches 20, as long as no request is running and the end has not been
			// reached.
			if (recyclerView.getLayoutManager().getChildCount() > 0
					&& lastVisiblePosition >= bookCommentItem && !reachedEnd && !isLoading) {
				page++;
				loadReplies();
			}
		}
	};


}
