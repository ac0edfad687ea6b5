/*
 * Shows one of four comic lists held in MyConstants as an expandable list, picked by whereFrom: 0
 * downloads, 1 collection, 2 bookmarks, 3 history. getGroupView builds each row fresh from that
 * list and tags it with its position. Cover requests go to SyncImageLoader under the same
 * position, and imageLoadListener later finds the row again by that tag. The scroll listener
 * pauses the loader while the list moves and, once idle, loadImage passes the visible range and
 * resumes it. Collection and history rows carry a hidden BottomBar; its four actions come back
 * through onClick(String, int) and open details, start the reader, or confirm a delete or clear
 * through MyActivity.mContext.
 */
package com.android.comicsisland.adapter;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.MyActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.activity.TabSelectActivity;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.tools.DebugUtil;
import com.android.comicsisland.tools.MyConstants;
import com.android.comicsisland.tools.SyncImageLoader;
import com.android.comicsisland.view.BottomBar;
import com.android.comicsisland.view.BottomBarOnClickListener;

/**
 * Receives the bar clicks of its own rows, because each BottomBar is given this adapter as its
 * listener together with a row position.
 */
public class ElistAdapter extends BaseExpandableListAdapter implements BottomBarOnClickListener{

	private Context mContext;
	/**
	 * One loader serves every row, and its requests are keyed by group position.
	 */
	SyncImageLoader syncImageLoader;
	/**
	 * Chooses the list for counts, row layout and click handling; any value other than 0 to 3
	 * yields an empty list.
	 */
	int whereFrom;
	ExpandableListView listView;
	/**
	 * Static, so it is shared by every instance of the adapter; only setCurIndex writes it here.
	 */
	public static int index = -1;
	/**
	 * Overwritten by each getGroupView call, so it only refers to the row built most recently.
	 */
	ImageView comicImg;
	ImageView lastBtn;
	TextView updateNum;
	boolean isClick = false;
	/**
	 * Set to -1 when no row's bar is open, otherwise to the position of the row whose bar is
	 * showing.
	 */
	int selectIndex=-1;
	/**
	 * The open bar and its arrow are kept in lastbb and lastBtn so they can be closed when another
	 * row's button is tapped.
	 */
	BottomBar lastbb;
	/**
	 * Static and reassigned by every constructor, so all instances share the database helper
	 * opened last.
	 */
	public static DatabaseOperator dbo;
	/**
	 * Labels for details, read, delete and clear; the handlers for "bb0" to "bb3" in
	 * onClick(String, int) act in this same order.
	 */
	String[] bbTxt = { "详情", "阅读", "删除", "清空" };
	/**
	 * Registers the scroll listener on the given list, so the loader is paused and resumed by this
	 * adapter. The database singleton is fetched with MyActivity.mContext, not with the context
	 * passed in.
	 */
	public ElistAdapter(Context context,final int whereFrom,ExpandableListView listView){
		this.mContext = context;
		this.whereFrom = whereFrom;
		this.listView=listView;
		this.listView.setOnScrollListener(onScrollListener);
		syncImageLoader = new SyncImageLoader();
		dbo = DatabaseOperator.getInstance(MyActivity.mContext);
		dbo.open();
	}
	
	/**
	 * Returns the size of the list chosen by whereFrom, so rows and list always have the same
	 * count.
	 */
	public int getGroupCount() {
		int groupCount=0;
		switch (whereFrom) {
		case 0:
			groupCount = MyConstants.downloadList.size();
			break;
		case 1:
			groupCount = MyConstants.collectionList.size();
			break;
		case 2:
			groupCount = MyConstants.bookMarkList.size();
			break;
		case 3:
			groupCount = MyConstants.historyList.size();
			break;
		default:
			break;
		}
		return groupCount;
	}

	/**
	 * Every group has exactly one child, the sublist row that holds a bottom bar.
	 */
	public int getChildrenCount(int groupPosition) {
		int count = 1;
		return count;
	}

	/**
	 * Row data is read straight from the MyConstants lists by position, so these objects are never
	 * used for display.
	 */
	public Object getGroup(int groupPosition) {
		return 1;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return 1;
	}

	/**
	 * Both ids are plain positions.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	
	/**
	 * Writes the shared static index.
	 */
	public void setCurIndex(int i){
		index = i;
	}
	
	/**
	 * convertView is ignored and a new layout is inflated on every call. The tag set to pos is
	 * what imageLoadListener and onClick(String, int) use to find the row again. For an unknown
	 * whereFrom the method returns null.
	 */
	public View getGroupView(final int pos, boolean isExpanded, View convertView, final ViewGroup parent) {
		RelativeLayout glayout = null;
		switch (whereFrom) {
		case 0:
			glayout = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.download_list_style, null);
			glayout.setTag(pos);
			comicImg = (ImageView)glayout.findViewById(R.id.comic_img);
			TextView comicName = (TextView)glayout.findViewById(R.id.comic_name);
			TextView comicInfo = (TextView)glayout.findViewById(R.id.comic_info);
			final ImageView go = (ImageView)glayout.findViewById(R.id.go);
			go.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Stores the row position in MyActivity.listItem before switching tabs, so the
					// download management tab knows which comic was chosen.
					MyActivity.listItem=pos;
					TabSelectActivity.setCurrentTabByTag(TabSelectActivity.TAB_DOWNLOAD_MAMAGEMENT);
				}
			});
			   // The image arrives later through imageLoadListener, which matches it to this row
			   // by pos.
			   syncImageLoader.loadImage(pos, MyConstants.downloadList.get(pos).getICON_RUL(), imageLoadListener);
			   comicName.setText(MyConstants.downloadList.get(pos).getMNAME());
			   // PROCESSTYPE "0" marks a finished comic; for example CUR_UPDATE_CID 50 and
			   // CID_TOTAL 20 give the finished text "共50话" and "已下载完20话".
			   if (MyConstants.downloadList.get(pos).getPROCESSTYPE().toString().equals("0")) {
				   comicInfo.setText("已完结(共"+MyConstants.downloadList.get(pos).getCUR_UPDATE_CID()+"话),已下载完"+MyConstants.downloadList.get(pos).getCID_TOTAL()+"话");
			   }else {
				   comicInfo.setText("更新到"+MyConstants.downloadList.get(pos).getCUR_UPDATE_CID()+"话,已下载完"+MyConstants.downloadList.get(pos).getCID_TOTAL()+"话");
			   }
			break;
		case 1:
			glayout = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.collection_list_style, null);
			glayout.setTag(pos);
			final BottomBar bb = (BottomBar)glayout.findViewById(R.id.list_bottomBar);
			// The bar is emptied before its items are added, so they are not added twice, and it
			// reports pos with every click.
			bb.removeAllViews();
			bb.addItem(bbTxt, 0);
			bb.setBottomBarOnClickListener(this,pos);
			comicImg = (ImageView)glayout.findViewById(R.id.comic_img);
			comicName = (TextView)glayout.findViewById(R.id.comic_name);
			comicInfo = (TextView)glayout.findViewById(R.id.comic_info);
			final ImageView go1 = (ImageView)glayout.findViewById(R.id.go);
			final ImageView arrow = (ImageView)glayout.findViewById(R.id.imageView1);
			updateNum = (TextView)glayout.findViewById(R.id.update_num);
			// The update count must parse as an integer or parseInt throws; a count above 0 is
			// shown as a badge, and 0 or less hides it.
			if (Integer.parseInt(MyConstants.collectionList.get(pos).getUpdateNum())>0) {
				updateNum.setText(MyConstants.collectionList.get(pos).getUpdateNum());
			}else {
				updateNum.setVisibility(View.GONE);
			}
			go1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// First tap with nothing open shows this bar; a second tap on the same open
					// row closes it; a tap on another row closes the old bar and opens this one.
					if (selectIndex==-1) {
						bb.setVisibility(View.VISIBLE);
						arrow.setBackgroundResource(R.drawable.arrow_top);
						lastbb = bb;
						lastBtn = arrow;
						selectIndex=pos;
					}else if (selectIndex==pos && bb.getVisibility()==View.VISIBLE) {
						bb.setVisibility(View.GONE);
						// Closing rebuilds the bar's items, so it reopens in its initial state.
						bb.removeAllViews();
						bb.addItem(bbTxt, 0);
						arrow.setBackgroundResource(R.drawable.arrow_bottom);
						lastbb = null;
						selectIndex=-1;
					}else {
						// lastbb is the bar opened earlier, possibly in another row.
						lastbb.setVisibility(View.GONE);
						lastbb.removeAllViews();
						lastbb.addItem(bbTxt, 0);
						lastBtn.setBackgroundResource(R.drawable.arrow_bottom);
						bb.setVisibility(View.VISIBLE);
						arrow.setBackgroundResource(R.drawable.arrow_top);
						lastbb = bb;
						lastBtn = arrow;
						selectIndex=pos;
					}
				}
			});
			final TextView score = (TextView)glayout.findViewById(R.id.score);
			final TextView updateInfo = (TextView)glayout.findViewById(R.id.update_info);
			   syncImageLoader.loadImage(pos, MyConstants.collectionList.get(pos).getLOGOURL(), imageLoadListener);
			   comicName.setText(MyConstants.collectionList.get(pos).getMNAME());
			   String author=MyConstants.collectionList.get(pos).getAUTHOR();
			   if(author!=null){
				   // Author names joined by "@@" are shown separated by two spaces, for example
				   // "A@@B" becomes "A  B".
				   author=author.replaceAll("@@", "  ");
			   }
			   comicInfo.setText(author);
			   // A score of 10 or more gets ".0" appended, so "10" shows as "10.0"; a lower score
			   // is printed with one decimal, so "8.56" shows as "8.6".
			   if (Float.parseFloat(MyConstants.collectionList.get(pos).getScore())>=10) {				   
				   score.setText(MyConstants.collectionList.get(pos).getScore()+".0");					   
			   }else {
				   score.setText(String.format("%.1f", Float.parseFloat(MyConstants.collectionList.get(pos).getScore())));		   
			   }
			   // As in the download row, PROCESSTYPE "0" picks the finished wording, with
			   // LASTUPCID as the chapter count.
			   if (MyConstants.collectionList.get(pos).getPROCESSTYPE().toString().equals("0")) {
				   updateInfo.setText("已完结(共"+MyConstants.collectionList.get(pos).getLASTUPCID()+"话)");
			   }else {
				   updateInfo.setText("更新到"+MyConstants.collectionList.get(pos).getLASTUPCID()+"话");
			   }
			break;
		case 2:
			glayout = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.bookmark_list_style, null);
			glayout.setTag(pos);
			comicImg = (ImageView)glayout.findViewById(R.id.comic_img);
			comicName = (TextView)glayout.findViewById(R.id.comic_name);
			comicInfo = (TextView)glayout.findViewById(R.id.comic_info);
			TextView date = (TextView)glayout.findViewById(R.id.date);
			ImageView go2 = (ImageView)glayout.findViewById(R.id.imageView1);
			go2.setBackgroundResource(R.drawable.right);
			syncImageLoader.loadImage(pos, MyConstants.bookMarkList.get(pos).getLOGO_URL(), imageLoadListener);
			   comicName.setText(MyConstants.bookMarkList.get(pos).getMNAME());
			   // PID counts pages from zero, so PID 4 is shown as page 5.
			   comicInfo.setText(MyConstants.bookMarkList.get(pos).getCNAME()+"  第"+(MyConstants.bookMarkList.get(pos).getPID()+1)+"页");
			   // Keeps only the first ten characters; a shorter string makes substring throw.
			   date.setText(MyConstants.bookMarkList.get(pos).getLASTUPTIME().substring(0, 10));
			break;
		case 3:
			// History reuses the bookmark layout and adds the same bottom bar as the collection
			// rows.
			glayout = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.bookmark_list_style, null);
			glayout.setTag(pos);
			final BottomBar bb1 = (BottomBar)glayout.findViewById(R.id.list_bottomBar);
			bb1.removeAllViews();
			bb1.addItem(bbTxt, 0);
			bb1.setBottomBarOnClickListener(this,pos);
			comicImg = (ImageView)glayout.findViewById(R.id.comic_img);
			comicName = (TextView)glayout.findViewById(R.id.comic_name);
			comicInfo = (TextView)glayout.findViewById(R.id.comic_info);
			date = (TextView)glayout.findViewById(R.id.date);
			final ImageView arrow1 = (ImageView)glayout.findViewById(R.id.imageView1);
			// Every rebuilt row starts with its arrow pointing down.
			arrow1.setBackgroundResource(R.drawable.arrow_bottom);
			ImageView go3 = (ImageView)glayout.findViewById(R.id.go);
			go3.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Same three-way toggle as the collection row, sharing
										// selectIndex, lastbb and lastBtn.
										if (selectIndex==-1) {
											bb1.setVisibility(View.VISIBLE);
											arrow1.setBackgroundResource(R.drawable.arrow_top);
											lastbb = bb1;
											lastBtn = arrow1;
											selectIndex=pos;
										}else if (selectIndex==pos && bb1.getVisibility()==View.VISIBLE) {
											bb1.setVisibility(View.GONE);
											bb1.removeAllViews();
											bb1.addItem(bbTxt, 0);
											arrow1.setBackgroundResource(R.drawable.arrow_bottom);
											lastbb = null;
											selectIndex=-1;
										}else {
											lastbb.setVisibility(View.GONE);
											lastbb.removeAllViews();
											lastbb.addItem(bbTxt, 0);
											lastBtn.setBackgroundResource(R.drawable.arrow_bottom);
											bb1.setVisibility(View.VISIBLE);
											arrow1.setBackgroundResource(R.drawable.arrow_top);
											lastbb = bb1;
											lastBtn = arrow1;
											selectIndex=pos;
										}
									}
								});
			syncImageLoader.loadImage(pos, MyConstants.historyList.get(pos).getLOGOURL(), imageLoadListener);
			comicName.setText(MyConstants.historyList.get(pos).getMNAME());
			// For example CNUM 12 and LASTUPCID 30 on an unfinished comic read "看到12话 更新到30话".
			String readText = "看到"+MyConstants.historyList.get(pos).getCNUM()+"话";
			String progressText;
			if (MyConstants.historyList.get(pos).getPROCESSTYPE().toString().equals("0")) {
				progressText=" 已完结(共"+MyConstants.historyList.get(pos).getLASTUPCID()+"话)";
				
			}else {
				progressText=" 更新到"+MyConstants.historyList.get(pos).getLASTUPCID()+"话";
			}
			 
			   comicInfo.setText(readText+progressText);
			   date.setText(MyConstants.historyList.get(pos).getREADTIME().substring(0, 10));
			break;
		default:
			break;
		}
		return glayout;
	}

	/**
	 * Unlike group rows, the child row reuses convertView. Its bar is rebuilt on each call and
	 * reports the group position, so its clicks act on the same list item as the group.
	 */
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.download_sublist_style, null);
		}
		String[] bbTxt = { "详情", "阅读", "删除", "清空" };
		BottomBar bb = (BottomBar)convertView.findViewById(R.id.bottomBar);
		bb.removeAllViews();
		bb.addItem(bbTxt, 0);
		bb.setBottomBarOnClickListener(this,groupPosition);
		return convertView;
	}
	
	// 异步获取图片
		SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {

			// The row is found by the Integer tag set in getGroupView; if it has scrolled away or
			// been rebuilt with no matching tag, the image is dropped.
			public void onImageLoad(Integer t, Drawable drawable) {
				View view = listView.findViewWithTag(t);
				if (view != null) {					
						ImageView iv = (ImageView) view.findViewById(R.id.comic_img);
						if (iv!=null) {
							iv.setBackgroundDrawable(drawable);
						}
					}
			}

			// Only when the list is not empty, the matching row's cover gets the placeholder
			// background.
			public void onError(Integer t) {				
				if (getGroupCount()>0) {
					View view = listView.findViewWithTag(t);
					if (view != null) {					
							ImageView iv2 = (ImageView) view.findViewById(R.id.comic_img);						
							iv2.setBackgroundResource(R.drawable.rc_item_bg);																	
						}
					}
								
			}
		};
	/**
	 * 图片下载
	 */
	public void loadImage() {
		// Clamps the last visible position to the last group, so with 10 groups and positions 3 to
		// 12 visible the loader is limited to 3 to 9.
		int start = this.listView.getFirstVisiblePosition();
		int end = this.listView.getLastVisiblePosition();
		if (end >= this.getGroupCount()) {
			end = this.getGroupCount() - 1;
		}
		syncImageLoader.setLoadLimit(start, end);
		// Resumes the loader that the scroll listener paused.
		syncImageLoader.unlock();
	}
	
	/**
	 * 监听器
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// Touch scrolling and flinging pause image loading; once scrolling stops, loadImage
			// resumes it for the rows now on screen.
			switch (scrollState) {
			
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				DebugUtil.debug("SCROLL_STATE_IDLE");
				loadImage();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				syncImageLoader.lock();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				DebugUtil.debug("SCROLL_STATE_FLING");
				syncImageLoader.lock();
				break;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}

	};

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	@Override
	public void onClick(int signal) {
		
	}
	/**
	 * Only collection (1) and history (3) rows carry bars, so clicks from other lists are ignored.
	 * listPosition is the row position given to the bar in getGroupView or getChildView.
	 */
	@Override
	public void onClick(String signal, int listPosition) {
		switch (whereFrom) {
		case 1:
			if (signal.equals("bb0")) {
				// The badge is hidden only if the row is on screen. The count is then reset to "0"
				// in memory and to 0 in MY_COLLECTION for that MID, so the badge stays hidden when
				// the row is rebuilt.
				View row = listView.findViewWithTag(listPosition);
				if (row != null) {
					row.findViewById(R.id.update_num).setVisibility(View.GONE);
				}
				MyConstants.collectionList.get(listPosition).setUpdateNum("0");
				ContentValues cl = new ContentValues();
				cl.put("UPDATEPARTNUM",0);
				dbo.update("MY_COLLECTION", cl, "MID = "+MyConstants.collectionList.get(listPosition).getMID(), null);
				// The book id and name are set on TabSelectActivity before the tab switch, so the
				// detail tab opens the chosen comic.
				TabSelectActivity.isUpdateTipShow();
				TabSelectActivity.BookId=MyConstants.collectionList.get(listPosition).getMID()+"";
				TabSelectActivity.BookName=MyConstants.collectionList.get(listPosition).getMNAME()+"";
				TabSelectActivity.setCurrentTabByTag(TabSelectActivity.TAB_TAG_VISIT_BOOKDETAIL);
			}else if (signal.equals("bb1")) {
				// The reader receives everything in one Bundle under "readinfo"; pagerPosition
				// comes from CLICKPID.
				Bundle addb = new Bundle();
				addb.putString("bookid",MyConstants.collectionList.get(listPosition).getMID()+"");
				addb.putString("partid",MyConstants.collectionList.get(listPosition).getCID()+"");
				addb.putString("bookname", MyConstants.collectionList.get(listPosition).getMNAME());
				addb.putString("partnum", MyConstants.collectionList.get(listPosition).getCNAME());
				addb.putString("coverurl", MyConstants.collectionList.get(listPosition).getLOGOURL());
				addb.putString("partnumber",MyConstants.collectionList.get(listPosition).getCNUM()+"");
				addb.putString("processtype", MyConstants.collectionList.get(listPosition).getPROCESSTYPE());
				addb.putInt("pagerPosition", MyConstants.collectionList.get(listPosition).getCLICKPID());
				Intent intent = new Intent();
				intent.putExtra("readinfo", addb);
				intent.setClass(mContext, com.android.comicsisland.activity.ComicViewActivity.class);
				mContext.startActivity(intent);
			}else if (signal.equals("bb2")) {
				// The dialog can only be closed with a button. Confirming removes this item
				// through MyActivity.mContext and then refreshes the update tip.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("您确定要删除"+MyConstants.collectionList.get(listPosition).getMNAME()+"漫画的收藏记录吗？")
				       .setCancelable(false)
				       .setPositiveButton("确认", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   MyActivity.mContext.removeItem(listPosition);
								TabSelectActivity.isUpdateTipShow();
								}
				       })
				       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}else if (signal.equals("bb3")) {
				// Confirming clears the whole collection through MyActivity.mContext.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("您确定要清空收藏记录中所有的漫画吗？请慎重考虑哦！")
				       .setCancelable(false)
				       .setPositiveButton("确认", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   MyActivity.mContext.removeAllItem();
								}
				       })
				       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		case 3:
			// Unlike the collection branch, opening details from history leaves any update count
			// unchanged.
			if (signal.equals("bb0")) {
				TabSelectActivity.BookId=MyConstants.historyList.get(listPosition).getMID()+"";
				TabSelectActivity.BookName=MyConstants.historyList.get(listPosition).getMNAME()+"";
				TabSelectActivity.setCurrentTabByTag(TabSelectActivity.TAB_TAG_VISIT_BOOKDETAIL);
			}else if (signal.equals("bb1")) {
				Bundle addb = new Bundle();
				addb.putString("bookid",MyConstants.historyList.get(listPosition).getMID()+"");
				addb.putString("partid",MyConstants.historyList.get(listPosition).getCID()+"");
				addb.putString("bookname", MyConstants.historyList.get(listPosition).getMNAME());
				addb.putString("partnum", MyConstants.historyList.get(listPosition).getCNAME());
				addb.putString("coverurl", MyConstants.historyList.get(listPosition).getLOGOURL());
				addb.putString("partnumber",MyConstants.historyList.get(listPosition).getCNUM()+"");
				addb.putString("processtype", MyConstants.historyList.get(listPosition).getPROCESSTYPE());
				addb.putInt("pagerPosition", MyConstants.historyList.get(listPosition).getCLICKPID());
				Intent intent = new Intent();
				intent.putExtra("readinfo", addb);
				intent.setClass(mContext, com.android.comicsisland.activity.ComicViewActivity.class);
				mContext.startActivity(intent);
			}else if (signal.equals("bb2")) {
				// Confirming removes the history item; here the update tip is not refreshed.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("您确定要删除"+MyConstants.historyList.get(listPosition).getMNAME()+"漫画的历史记录吗？")
				       .setCancelable(false)
				       .setPositiveButton("确认", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   MyActivity.mContext.removeItem(listPosition);
								}
				       })
				       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}else if (signal.equals("bb3")) {
				// Confirming clears the whole history through the same removeAllItem call used for
				// the collection.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("您确定要清空历史记录中所有的漫画吗？请慎重考虑哦！")
				       .setCancelable(false)
				       .setPositiveButton("确认", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   MyActivity.mContext.removeAllItem();
								}
				       })
				       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
			break;
		default:
			break;
		}
	}

}
