/*
 * Shows the signed-in user's own comments as an expandable list, where each group is a comment and
 * its children are its replies, under a header with profile data and counts. onCreate binds the
 * views. initdata then fills the list from the local comment cache and starts a task that queries
 * the comment service. On success the fetched page is merged into the list, saved back to the
 * cache and handed to the adapter along with the parent-comment list. Tapping a reply records its
 * group and child positions and opens the reply screen, and onActivityResult uses those positions
 * to attach the new reply.
 */
package com.jh.news.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseActivityTask;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.image.ImageLoader;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.model.SmileyParser;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.com.view.ProgressDialog;
import com.jh.news.imageandtest.view.CircleImageView;
import com.jh.news.news.adapter.MyCommentAdapterNew;
import com.jh.news.news.db.NewsMyCommentsDBHelper;
import com.jh.news.news.model.PostCommentDTO;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.model.ReturnCommentsDTO;
import com.jh.news.praise.model.ReturnInfoDTOExt;
import com.jh.news.usercenter.activity.PersonalInfomationActivity;
import com.jh.news.usercenter.model.ReturnUserDTO;
import com.jh.news.usercenter.model.User;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class MyCommentNewActivity1 extends BaseActivity  implements View.OnClickListener,ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupClickListener{
	/**
	 * Serves two purposes: it is the message code that lowers the shown count, and the result code
	 * that onActivityResult expects for request 2.
	 */
	public static final int Make = 100;
	
	private BaseActivityTask getcommentTask;//下载评论
	/**
	 * refresh starts true, so the first run requests the newest page with newold 0. Each flag is
	 * cleared once its pull-to-refresh completion has been reported.
	 */
	private boolean refresh=true,getMore;
	private Button my_comment_btn,my_collect_btn,returnButton,my_comment_edit_btn,title_rightButton;
	private LinearLayout nocomment;
	private TextView title,user_gender,user_nickname,user_signature;
	private int commentCount;
	private ExpandableListView expandableListView;
	private MyCommentAdapterNew commentAdapterNew;
	/**
	 * listAllNewsComment is the group list shared with the adapter and the cache. templist holds
	 * the last page returned by the server.
	 */
	private List<ReturnCommentDTO> listAllNewsComment,templist;
	/**
	 * Replaced by reference in success with the server's parent comments, then passed to the
	 * adapter again through notifyDataSetChanged.
	 */
	private List<ReturnCommentDTO> ParentlistAllNewsComment;
	private ReturnCommentsDTO commentsDTO=null;
	private PullToRefreshView refreshControl;
	private ProgressDialog progressDialog;
	
	private User user;
	private CircleImageView user_Avatar;
	/**
	 * Written by onChildClick and read back in onActivityResult to find the reply that was
	 * answered.
	 */
	private int groupPosition;
	private int childPosition;
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Each Make message lowers the count by one. For example, a count of 2 followed by two
			// messages reaches 0, which reveals the empty view. Returning false lets the Handler's
			// own handleMessage run afterwards.
			if (MyCommentNewActivity1.Make==msg.what) {
				commentCount = commentCount - 1;
				my_comment_btn.setText("评论   " + commentCount);
				if (commentCount==0){
					nocomment.setVisibility(View.VISIBLE);
				}
			}
			return false;
		}
	});
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_comment_new);
		
		// Created before initdata, because initdata appends the cached comments to
		// listAllNewsComment rather than assigning it.
		listAllNewsComment=new ArrayList<ReturnCommentDTO>();
		ParentlistAllNewsComment=new ArrayList<ReturnCommentDTO>();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("加载中");
		
		findViewById();//绑定控件
		// Must be set before loadUserInfo on the next lines, which dereferences user and its DTOs
		// without null checks.
		user = NewsApplication.getUser_2();
		refreshControl.setFootviewText(R.string.loadmorecomment);
		// A footer pull completes at once and fetches nothing more.
		refreshControl.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				refreshControl.onFooterRefreshComplete();//最近评论已加载完成
			}
		});
		initdata();
		loadUserInfo();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// This relies on groupPosition and childPosition saved in onChildClick. Whatever the
		// result, the list is then cleared and rebuilt by initdata below, from the cache that a
		// new reply is saved to first.
		if (requestCode == 2 && resultCode == Make) {
			ReturnCommentDTO currentReturnCommentDTO = (ReturnCommentDTO) data.getSerializableExtra("currentReturnCommentDTO");
			// The reply is appended to the tapped group's reply list, with its parent set to the
			// tapped child's comment id.
			List<ReturnCommentDTO> list = listAllNewsComment.get(groupPosition).getReplyComments();
			String parentId = list.get(childPosition).getCommentId();
			currentReturnCommentDTO.setParentId(parentId);
			list.add(currentReturnCommentDTO);
			// Saves only the changed group, so the cache holds the new reply before the list is
			// cleared and reloaded below.
			NewsMyCommentsDBHelper.getInstance().saveComments(Collections.singletonList(listAllNewsComment.get(groupPosition)));
			commentAdapterNew.notifyDataSetChanged(listAllNewsComment,
					ParentlistAllNewsComment);
		}
		// Cleared first because initdata appends the cache with addAll, and without the clear
		// every cached comment would appear twice.
		listAllNewsComment.clear();
		initdata();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void initdata() {
		title.setText(R.string.mycomment);
		title_rightButton.setVisibility(View.INVISIBLE);
		expandableListView.setGroupIndicator(null);
		expandableListView.setDividerHeight(0);
		expandableListView.setSelector(android.R.color.transparent);
		// Returning true consumes group clicks, so the list never performs its default expand or
		// collapse on a group tap.
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		// The cached comments are shown first, and the network result replaces them when the task
		// succeeds.
		listAllNewsComment.addAll(NewsMyCommentsDBHelper.getInstance().getComments());
		commentAdapterNew = new MyCommentAdapterNew(this, listAllNewsComment,
				expandableListView,handler,ParentlistAllNewsComment);
		expandableListView.setOnChildClickListener(this);
		// An empty cache shows the progress dialog until the task ends. Otherwise the count is the
		// number of cached groups, so 5 cached comments give a label ending in 5.
		if(listAllNewsComment.isEmpty()){
			progressDialog.show();
		}else{
			commentCount = listAllNewsComment.size();// 删除时从显示的条数减一
			my_comment_btn.setText("评论"+commentCount);
		}

		// A new task object is built on every initdata call. doTask performs the request, and
		// success or fail then updates the views.
		getcommentTask = new BaseActivityTask(this,null) {
			// Set to a fresh empty list at the start of each doTask run, and success branches on
			// its size.
			List<ReturnCommentDTO> dbList = null;
			@Override
			public void prepareTask(Void... params) {
				super.prepareTask(params);
			}

			@Override
			public void doTask() throws JHException {
				try {
					dbList = new ArrayList<ReturnCommentDTO>();
					JHHttpClient client = ContextDTO.getWebClient();
					MyCommentReq req = new MyCommentReq();
					req.setAppId(AppSystem.getInstance().getAppId());
					// Requests at most 20 comments per page.
					req.setFetchCount(20);
					req.setUserId(ContextDTO.getCurrentUserId());
					// With refresh set, newold is 0 and no datetime is sent. With getMore set, the
					// time of the last listed comment is sent with newold 1. With neither set,
					// newold keeps its default 0 and datetime stays null.
					if (refresh) {
						req.setNewold(0);
					}else if(getMore){
						// Needs a non-empty list. An empty one throws IndexOutOfBoundsException,
						// which the catch below turns into a JHException, so fail runs.
						req.setDatetime(listAllNewsComment.get(listAllNewsComment.size()-1)
								.getCommentTime());
						req.setNewold(1);
					}
					String commentResult = client.requestGzip(HttpUtil.URL_QUERY_MYCOMMENTS,
							GsonUtil.format(req));
					commentsDTO = GsonUtil.parseMessage(commentResult, ReturnCommentsDTO.class);
					// A null reply or a false result becomes a JHException. The catch below
					// rewraps it, together with any network or parse exception, into a single
					// JHException.
					if (commentsDTO == null || !commentsDTO.isResult()) {
						throw new JHException("no comment ");
					}

				} catch (Exception e) {
					e.printStackTrace();
					throw new JHException("get comment error");
				}
				
			}

			@Override
			public void fail(String errorMessage) {
				// Dismisses the dialog and completes whichever pull is pending, clearing its flag
				// so the next request is not mistaken for it.
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				if(getMore){
					refreshControl.onFooterRefreshComplete();//最近评论已加载完成
					getMore = false;
				}
				if(refresh){
					refreshControl.onHeaderRefreshComplete();
					refresh = false;
				}
				// With nothing to show, the tip offers a retry by tapping it. That reruns initdata
				// on an empty list, so the cache is appended only once.
				if(listAllNewsComment == null||listAllNewsComment.size()==0){
					nocomment.setVisibility(View.VISIBLE);
					((TextView) nocomment.findViewById(R.id.tip)).setText(R.string.get_comment_fail_click_pic_refresh);
					nocomment.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							nocomment.setVisibility(View.GONE);
							initdata();
						}
					});
				}else{
					nocomment.setVisibility(View.INVISIBLE);
				}
				hideLoading();
			}

			@Override
			public void success() {
				if(progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				if (commentsDTO != null&&commentsDTO.isResult()){
					templist=commentsDTO.getNewsInfoDTOs();
					ParentlistAllNewsComment=commentsDTO.getParentCommentDTOs();
					// dbList is still empty here, since doTask only creates it. This branch
					// therefore clears the list and replaces it with the fetched page.
					if (dbList.size() == 0) {
						listAllNewsComment.clear();
						if (templist != null && templist.size() != 0) {
							listAllNewsComment.addAll(templist);
						}
					}else if(refresh){
						listAllNewsComment.clear();
						listAllNewsComment.addAll(dbList);
						if (templist != null && templist.size() != 0) {
							// Inserting at index 0 puts the newly fetched page ahead of the
							// entries already held.
							listAllNewsComment.addAll(0, templist);
						}
						refreshControl.onHeaderRefreshComplete();
						refresh=false;
					}
					else{
						refreshControl.onFooterRefreshComplete();//最近评论已加载完成
						if (templist != null && templist.size() != 0) {
							listAllNewsComment.addAll(templist);
						}
						getMore=false;
					}
					if (templist != null && templist.size() != 0) {
						// Only the fetched page is written to the cache. An empty or null page
						// leaves the cache unchanged.
						NewsMyCommentsDBHelper.getInstance().saveComments(templist);
					}
				}
				commentAdapterNew.notifyDataSetChanged(
						listAllNewsComment,
						ParentlistAllNewsComment);
				// The label takes the server's total from commentsDTO rather than the number of
				// listed groups.
				commentCount=commentsDTO.getCommentCount();
				my_comment_btn.setText("评论"+commentCount);
				if (listAllNewsComment == null||listAllNewsComment.size()==0)
				{
					nocomment.setVisibility(View.VISIBLE);
				}
				else{
					nocomment.setVisibility(View.INVISIBLE);
				}
				super.success();
			}
		};
		// Without a network the task is not run, and the list keeps only the cached comments.
		if(NetworkUtils.isNetworkAvailable(this)){
			executeExclude(getcommentTask);
		}else{
			progressDialog.dismiss();
		}
	}

	/**
	 * The three header buttons belong to the inflated my_comment_list view, so they are looked up
	 * on that view and not on the activity.
	 */
	private void findViewById() {
		title=(TextView)findViewById(R.id.include_nav_usercenter_title);
		title_rightButton = (Button)findViewById(R.id.include_nav_usercenter_exit);
		returnButton=(Button)findViewById(R.id.include_nav_usercenter_return);
		returnButton.setOnClickListener(this);
		expandableListView=(ExpandableListView)findViewById(R.id.mycomment_listview);
		refreshControl = (PullToRefreshView) findViewById(R.id.pulltorefresh);
		refreshControl.setNoRefresh(true);
		nocomment=(LinearLayout)findViewById(R.id.nocommentshow);
		View view = LayoutInflater.from(this).inflate(R.layout.my_comment_list, null);
		expandableListView.addHeaderView(view);
		my_comment_btn=(Button)view.findViewById(R.id.my_comment_btn);
		my_collect_btn=(Button)view.findViewById(R.id.my_collect_btn);
		my_comment_edit_btn=(Button)view.findViewById(R.id.my_comment_edit_btn);
		user_Avatar = (CircleImageView)findViewById(R.id.User_Avatar);
		my_comment_btn.setOnClickListener(this);
		my_collect_btn.setOnClickListener(this);
		my_comment_edit_btn.setOnClickListener(this);
		user_nickname = (TextView)findViewById(R.id.user_nickname);
		user_gender = (TextView)findViewById(R.id.user_gender);
		user_signature = (TextView)findViewById(R.id.user_signature);
	}
	

	/**
	 * The checks are separate ifs rather than else-ifs, but each compares against a different
	 * view, so at most one branch runs per click.
	 */
	public void onClick(View v) {
		if (v==returnButton) {
			finish();
			}
		if(v==my_comment_btn)
		{
			if(NetworkUtils.isNetworkAvailable(this))
			{
				if (listAllNewsComment!=null) {
					// Both lists are emptied before the refetch. A successful fetch then fills
					// listAllNewsComment from the new page.
					listAllNewsComment.clear();
				}
				if (ParentlistAllNewsComment!=null) {
					ParentlistAllNewsComment.clear();
				}
				RefreshComment();
			}else
				Toast.makeText(this, "网络连接失败，请检查网络 ", Toast.LENGTH_SHORT).show();
		}
		if(v==my_collect_btn){
			startActivity(new Intent(this,MyFavouriteActivity.class));
		}
		if(v==my_comment_edit_btn){
			startActivity(new Intent(this,PersonalInfomationActivity.class));
		}
	}
	
	@Override
	protected void onResume() {
	
		super.onResume();
		// Reloads the header every time the activity comes back to the front, so profile or
		// favourite changes made on other screens are shown.
		loadUserInfo();
	}

	private void RefreshComment() {
		// Runs the same task object that initdata built. Because refresh was cleared on an earlier
		// success, the request then carries neither flag's settings.
		executeExclude(getcommentTask);
	}

	/**
	 * Clears listExpressionParse and adds one parsed entry per comment, in list order, so 3
	 * comments give 3 entries. A NullPointerException is printed and stops the loop, leaving only
	 * the entries added so far.
	 */
	public static void setExpressionParse(
			List<CharSequence> listExpressionParse, List<ReturnCommentDTO> listAllNewsComment) {
		try {
			SmileyParser parser = SmileyParser.getInstance();
			listExpressionParse.clear();

			for (ReturnCommentDTO returnCommentDTO : listAllNewsComment) {
				String content = returnCommentDTO.getContent();
				listExpressionParse.add(parser.replace(content));
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared list that the adapter and this activity hold.
		listAllNewsComment.clear();
	}
	
	/**
	 * Request body for the comment query. It is serialized with GsonUtil.format, and doTask sets
	 * the app id, user id, fetch count, direction flag and optional datetime.
	 */
	private class MyCommentReq {

		private String userId; 
		private String appId;
		
		private int fetchCount;
		private int newold;
		private Date datetime;
		public String getAppId() {
			return appId;
		}
		public void setAppId(String appId) {
			this.appId = appId;
		}
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public int getFetchCount() {
			return fetchCount;
		}
		public void setFetchCount(int fetchCount) {
			this.fetchCount = fetchCount;
		}
		
		public int getNewold() {
			return newold;
		}
		public void setNewold(int newold) {
			this.newold = newold;
		}
		public Date getDatetime() {
			return datetime;
		}
		public void setDatetime(Date datetime) {
			this.datetime = datetime;
		}
	}
	
	/**
	 * Holds a user, an app and a start and end time.
	 */
	private class MySyncCommentReq{
		private String userId; 
		private String appId;
		
		private Date startTime;
		private Date endTime;
		public String getAppId() {
			return appId;
		}
		public void setAppId(String appId) {
			this.appId = appId;
		}
		public String getUserId() {
			return userId;
		}
		public void setUserId(String userId) {
			this.userId = userId;
		}
		public Date getStartTime() {
			return startTime;
		}
		public void setStartTime(Date startTime) {
			this.startTime = startTime;
		}
		public Date getEndTime() {
			return endTime;
		}
		public void setEndTime(Date endTime) {
			this.endTime = endTime;
		}
	}

	/**
	 * Extends ReturnInfoDTOExt with a Data list of per-comment results.
	 */
	private class MySyncCommentResultDto extends ReturnInfoDTOExt{
		private List<MySyncCommentResult> Data;

		public List<MySyncCommentResult> getData() {
			return Data;
		}

		public void setData(List<MySyncCommentResult> data) {
			Data = data;
		}
	}
	
	/**
	 * Each entry carries a comment id with a reply flag and a delete flag.
	 */
	private class MySyncCommentResult{
		private String CommentId;
		private boolean IsReply;
		private boolean IsDel;
		public String getCommentId() {
			return CommentId;
		}
		public void setCommentId(String commentId) {
			CommentId = commentId;
		}
		public boolean isIsReply() {
			return IsReply;
		}
		public void setIsReply(boolean isReply) {
			IsReply = isReply;
		}
		public boolean isIsDel() {
			return IsDel;
		}
		public void setIsDel(boolean isDel) {
			IsDel = isDel;
		}
		
	}
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning false leaves the default group handling in place.
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		try {
		
		// All four lookups read the tapped reply. Any index or null error is caught below, so the
		// click is ignored and no screen opens.
		String commentId = listAllNewsComment.get(groupPosition).getReplyComments().get(childPosition).getCommentId();
		String newId = listAllNewsComment.get(groupPosition).getReplyComments().get(childPosition).getNewsId();
		String toUserId=listAllNewsComment.get(groupPosition).getReplyComments().get(childPosition).getUserId();
		String GrandpaId=listAllNewsComment.get(groupPosition).getReplyComments().get(childPosition).getGrandpaId();
		// an empty grandparent id falls back to the comment's parent
		if(GrandpaId.equals("00000000-0000-0000-0000-000000000000"))
		{
			GrandpaId=listAllNewsComment.get(groupPosition).getReplyComments().get(childPosition).getParentId();
		}
			// Saved before the reply screen opens, so onActivityResult can find the same reply.
			this.groupPosition = groupPosition;
			this.childPosition = childPosition;
			PostCommentDTO postCommentDTO = new PostCommentDTO();
			postCommentDTO.setToUserId(toUserId);
			// The new comment's parent is the grandparent id, or its fallback. The tapped reply's
			// own id goes in commentId.
			postCommentDTO.setParentId(GrandpaId);
			postCommentDTO.setNewId(newId);
			postCommentDTO.setCommentId(commentId);
			NewsCommentActivity.startActivityWithNameFromContent(this, postCommentDTO, "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false leaves default child handling to the list.
		return false;
	}
	private void loadUserInfo() {
		// Needs user and its user and favourites DTOs to be non-null, and the favourites total
		// fills the collect button label.
		ReturnUserDTO userdto = user.getReturnUserDTO();
        int myAllFavouriteNews = user.getRetrunFavoritesDTO().getTotalCount();
        my_collect_btn.setText("收藏  " +myAllFavouriteNews);
        String name = userdto.getUserName();
        String sex = userdto.getSex();
        String signature = userdto.getPersonalized();
        if (TextUtils.isEmpty(name)) {
			user_nickname.setText("匿名用户");
		}else {
			user_nickname.setText(name);
		}
		// An empty sex value clears the label. Otherwise the value is parsed as an integer: 1
		// picks one label and any other number the other. A non-numeric value throws
		// NumberFormatException, which nothing here catches.
		if (TextUtils.isEmpty(sex)) {
			user_gender.setText("");
		}else if (Integer.parseInt(sex)==1) {
			user_gender.setText("       女");
		}else {
			user_gender.setText("男");
		}
		if (TextUtils.isEmpty(signature)) {
			user_signature.setText("这个家伙很懒, 什么都没有留下.");
		}else {
			user_signature.setText(signature);
		}
		// The avatar is read again from NewsApplication.getUser_2() rather than from the user
		// field, with default_head as the placeholder image.
		ImageLoader.load(this, user_Avatar, NewsApplication.getUser_2().getReturnUserDTO().getPhoto(),
				R.drawable.default_head);
	}
}
