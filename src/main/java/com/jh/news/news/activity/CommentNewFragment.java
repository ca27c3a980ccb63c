/*
 * Shows the signed-in user's own comments in an expandable list, with each root comment as a group
 * and its replies as children. initdata first fills the list from the local comment database, then
 * runs a background request for the latest 20 comments and replaces the rows with the server's
 * page. Fetched rows are saved back to the database so they appear first next time. The adapter
 * gets the handler and reports each deleted root comment through it, which lowers the count shown
 * by the host activity. Tapping a reply records its position and opens the reply screen; a
 * returned reply is then added under that same reply group.
 */
package com.jh.news.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.news.R;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.com.view.ProgressDialog;
import com.jh.news.news.adapter.MyCommentAdapterNew;
import com.jh.news.news.db.NewsMyCommentsDBHelper;
import com.jh.news.news.model.PostCommentDTO;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.model.ReturnCommentsDTO;
import com.jh.news.usercenter.model.User;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommentNewFragment extends Fragment implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {

    /**
     * Starts true, so the first request asks for the newest page (newold 0); the fail callback
     * clears it.
     */
    private boolean refresh = true;

    private boolean getMore;

    private MyCommentAdapterNew commentAdapterNew;

    private PullToRefreshView refreshControl;

    private ExpandableListView expandableListView;

    /**
     * The same list object is handed to the adapter, so clearing or appending here changes what
     * the adapter holds until notifyDataSetChanged is called.
     */
    private List<ReturnCommentDTO> listAllNewsComment;// 根评论列表集合
    private List<ReturnCommentDTO> ParentlistAllNewsComment;// 父评论列表集合

    private List<ReturnCommentDTO> templist;// 临时评论列表集合


    private BaseTask getcommentTask;

    /**
     * Static, so every onCreate replaces the executor shared by all instances of this fragment.
     */
    private static ConcurrenceExcutor concurrenceExcutor;

    /**
     * Written on the background thread in doTask and read in success or fail; it keeps the last
     * parsed response.
     */
    private ReturnCommentsDTO commentsDTO = null;

    private User user;

    private LinearLayout nocomment;

    private ProgressDialog progressDialog;



    // 回复成功更改
    private int groupPosition;
    private int childPosition;

    /**
     * Taken from the server in success, then lowered by one for each Make message; pushed to the
     * host activity whenever it changes.
     */
    private int commentCount;
    /**
     * Used both as the handler message code for a deleted root comment and as the result code the
     * reply screen must return.
     */
    public static final int Make = 100;

    /**
     * 刷新评论总数
     */
    private Handler handler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Each message removes one from the total; when it reaches 0 the footer loader is
                // disabled and the empty-state view is shown.
                case Make:// 删除根评论数
                    commentCount -= 1;
                    if (null != commentAndFavouriteActivity) {
                        commentAndFavouriteActivity.setCommentCount(commentCount);
                    }
                    if(0 == commentCount){
                        refreshControl.setNoAddMore(true);
                        nocomment.setVisibility(View.VISIBLE);
                    }
                    break;

                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Null when the no-argument constructor is used, in which case the count updates and the list
     * header view are skipped.
     */
    private MyCommentAndFavouriteActivity commentAndFavouriteActivity;

    public CommentNewFragment() {

    }

    public CommentNewFragment( MyCommentAndFavouriteActivity activity) {
        this.commentAndFavouriteActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created anew on every onCreate, so an executor from an earlier instance is dropped.
        concurrenceExcutor = new ConcurrenceExcutor(2);
        listAllNewsComment = new ArrayList<ReturnCommentDTO>();
        ParentlistAllNewsComment = new ArrayList<ReturnCommentDTO>();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("加载中");
        // Kept for onActivityResult, which reads the returned user's name, id and photo to fill in
        // the new reply.
        user = NewsApplication.getUser_2();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_my_comment_new, null);
        findViewById(view);
        refreshControl.setFootviewText(R.string.loadmorecomment);
        // The footer listener only ends the footer animation; it starts no extra loading.
        refreshControl.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {

            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                refreshControl.onFooterRefreshComplete();
            }

        });
        initdata();
        return view;
    }

    private void initdata() {
        expandableListView.setGroupIndicator(null);
        expandableListView.setDividerHeight(0);
        expandableListView.setSelector(android.R.color.transparent);
        // Returning true consumes group clicks, so ExpandableListView does not collapse or expand
        // the root comments.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        // Cached comments are shown straight away; any database error is ignored and the list
        // stays empty until the request returns.
        try {
            listAllNewsComment.addAll(NewsMyCommentsDBHelper.getInstance().getComments());
        } catch (Exception e) {

        }
        commentAdapterNew = new MyCommentAdapterNew(getActivity(), listAllNewsComment, expandableListView, handler,ParentlistAllNewsComment);
        expandableListView.setOnChildClickListener(this);
        expandableListView.setAdapter(commentAdapterNew);
        commentCount = listAllNewsComment.size();
        // The loading dialog is only shown when there is no cached data to display in the
        // meantime.
        if (listAllNewsComment.isEmpty()) {
            progressDialog.show();
        }else {
            if (null != commentAndFavouriteActivity) {
                commentAndFavouriteActivity.setCommentCount(commentCount);
            }
        }
        getcommentTask = new BaseTask() {
            List<ReturnCommentDTO> dbList = null;

            @Override
            public void prepareTask(Void... args) {
                super.prepareTask(args);
            }

            @Override
            public void doTask() throws JHException {
                try {
                    dbList = new ArrayList<ReturnCommentDTO>();
                    JHHttpClient client = ContextDTO.getWebClient();
                    MyCommentReq req = new MyCommentReq();
                    req.setAppId(AppSystem.getInstance().getAppId());
                    int fetchCount = 20;
                    req.setFetchCount(fetchCount);
                    req.setUserId(ContextDTO.getCurrentUserId());
                    // Sets newold 0 for a refresh; the else path sends the time of the last listed
                    // comment with newold 1 so the server returns the page after it.
                    if (refresh) {
                        req.setNewold(0);
                    } else {
                        if (getMore) {
                            req.setDatetime(listAllNewsComment.get(listAllNewsComment.size() - 1).getCommentTime());
                            req.setNewold(1);
                        }
                    }
                    String commentResult = client.requestGzip(HttpUtil.URL_QUERY_MYCOMMENTS, GsonUtil.format(req));
                    commentsDTO = GsonUtil.parseMessage(commentResult, ReturnCommentsDTO.class);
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

                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                if (getMore) {
                    refreshControl.onFooterRefreshComplete();
                    getMore = false;
                }

                if (refresh) {
                    refreshControl.onHeaderRefreshComplete();
                    refresh = false;
                }
                if (null == listAllNewsComment || listAllNewsComment.size() == 0) {
                    refreshControl.setNoAddMore(true);
                    nocomment.setVisibility(View.VISIBLE);
                    TextView textCommentTipTv = (TextView) nocomment.findViewById(R.id.tip);
                    textCommentTipTv.setText(R.string.get_comment_fail_click_pic_refresh);
                    nocomment.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            refreshControl.setNoAddMore(false);
                            nocomment.setVisibility(View.GONE);
                            // Calls initdata again, which builds a new adapter and task and
                            // rereads the database before requesting again.
                            initdata();
                        }
                    });
                } else {
                    // Existing rows stay on screen after a failed request, and only the empty view
                    // is hidden.
                    refreshControl.setNoAddMore(false);
                    nocomment.setVisibility(View.INVISIBLE);
                }
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void success() {

                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                if (null != commentsDTO && commentsDTO.isResult()) {
                    templist = commentsDTO.getNewsInfoDTOs();
    				// Reassigned to the server's list, so the adapter still holds the old
    				// reference until the notifyDataSetChanged call below passes the new one.
    				ParentlistAllNewsComment = commentsDTO.getParentCommentDTOs();
                    // 当评论列表为空
                    if (dbList.size() == 0) {
                        // Clears the cached database rows before adding the fetched page, so the
                        // server's result replaces what was shown from the database.
                        listAllNewsComment.clear();
                        if (templist != null && templist.size() != 0) {
                            listAllNewsComment.addAll(templist);
                        }
                    } else {
                        if (refresh) {
                            listAllNewsComment.clear();
                            listAllNewsComment.addAll(dbList);
                            if (templist != null && templist.size() != 0) {
                                listAllNewsComment.addAll(0, templist);
                            }
                            refreshControl.onHeaderRefreshComplete();
                            refresh = false;
                        } else {
                            // 不是刷新添加更多到listAllNewsComment中
                            refreshControl.onFooterRefreshComplete();
                            if (templist != null && templist.size() != 0) {
                                listAllNewsComment.addAll(templist);
                            }
                            getMore = false;
                        }
                    }
                    // Stores only non-empty pages, so the next initdata can show them before the
                    // network answers.
                    if (templist != null && templist.size() != 0) {
                        NewsMyCommentsDBHelper.getInstance().saveComments(templist);
                    }
                }

                commentAdapterNew.notifyDataSetChanged(listAllNewsComment,ParentlistAllNewsComment);

                // Replaces any locally decremented count with the server's total.
                commentCount = commentsDTO.getCommentCount();
                if (null != commentAndFavouriteActivity) {
                    commentAndFavouriteActivity.setCommentCount(commentCount);
                }

                // 如果当前评论列表为空则显示空图片
                if (null == listAllNewsComment || listAllNewsComment.size() == 0) {
                    refreshControl.setNoAddMore(true);
                    nocomment.setVisibility(View.VISIBLE);
                } else {
                    refreshControl.setNoAddMore(false);
                    nocomment.setVisibility(View.INVISIBLE);
                }
                super.success();
            }
        };
        // Without a network the request is skipped, the activity count is that of the cached rows
        // (0 without any), and they stay visible.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            concurrenceExcutor.addTask(getcommentTask);
        } else {

            progressDialog.dismiss();
            if (null != commentAndFavouriteActivity) {
                commentAndFavouriteActivity.setCommentCount(commentCount);
            }

            if (null == listAllNewsComment || listAllNewsComment.size() == 0) {
                refreshControl.setNoAddMore(true);
                nocomment.setVisibility(View.VISIBLE);
            } else {
                refreshControl.setNoAddMore(false);
                nocomment.setVisibility(View.INVISIBLE);
            }

            Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT).show();
        }
    }

    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (2 == requestCode && Make == resultCode) {
            ReturnCommentDTO returnCommentDTO = (ReturnCommentDTO) data
                    .getSerializableExtra("currentReturnCommentDTO");
            List<ReturnCommentDTO> tempList = listAllNewsComment.get(groupPosition).getReplyComments();
            String preparentid = tempList.get(childPosition).getCommentId();
            returnCommentDTO.setParentId(preparentid);
            // Fills in author fields from the stored user, so user must be non-null here.
            returnCommentDTO.setUserName(user.getReturnUserDTO().getUserName());
            returnCommentDTO.setUserId(user.getReturnUserDTO().getUserId());
            returnCommentDTO.setUserPhoto(user.getReturnUserDTO().getPhoto());
            tempList.add(returnCommentDTO);
            commentAdapterNew.notifyDataSetChanged(listAllNewsComment,ParentlistAllNewsComment);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        listAllNewsComment.clear();
    }

    /**
     * Binds the views and disables pull-down refresh; the host activity's header is added before
     * the adapter is set in initdata.
     */
    private void findViewById(View v) {
        expandableListView = (ExpandableListView) v.findViewById(R.id.mycomment_listview);
        refreshControl = (PullToRefreshView) v.findViewById(R.id.pulltorefresh);
        refreshControl.setNoRefresh(true);
        nocomment = (LinearLayout) v.findViewById(R.id.nocommentshow);
        if (null != commentAndFavouriteActivity) {
            expandableListView.addHeaderView(commentAndFavouriteActivity.getHead());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        try {
             String currentId =  listAllNewsComment.get(groupPosition).getReplyComments().get(childPosition).getCommentId();
            
             String newsid =  listAllNewsComment.get(groupPosition).getReplyComments().get(childPosition).getNewsId();
             String currentUserId =  listAllNewsComment.get(groupPosition).getReplyComments().get(childPosition).getUserId();
             String GrandpaId =  listAllNewsComment.get(groupPosition).getReplyComments().get(childPosition).getGrandpaId();
            if(GrandpaId.equals("00000000-0000-0000-0000-000000000000")){
                GrandpaId = listAllNewsComment.get(groupPosition).getReplyComments().get(childPosition).getParentId();
            }
            // Saved so onActivityResult can find the same reply group when the new reply comes
            // back.
            this.groupPosition =  groupPosition;
            this.childPosition = childPosition;
            PostCommentDTO postCommentDTO = new PostCommentDTO();
            postCommentDTO.setToUserId(currentUserId);
            postCommentDTO.setParentId(GrandpaId);
            postCommentDTO.setNewId(newsid);
            postCommentDTO.setCommentId(currentId);

            NewsCommentActivity.startActivityWithNameFromContent(getActivity(), postCommentDTO, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false, so the list's default child-click handling still runs.
        return false;
    }


    /**
     * Lets the host refresh the list after outside changes; does nothing before onCreateView has
     * built the adapter.
     */
    public void notifyDataSetChanged(){
        if (null != commentAdapterNew) {
            commentAdapterNew.notifyDataSetChanged();
        }

    }
    /**
     * Request body for the comment query; GsonUtil.format turns an instance into the string sent
     * by requestGzip.
     */
    private class MyCommentReq {

        private String appId;
        private String userId;
        private int fetchCount;
        /**
         * 0 requests the newest comments; 1 is sent together with datetime to page further along
         * the list.
         */
        private int newold;
        /**
         * Only set on the paging path, holding the time of the last comment already listed.
         */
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
}
