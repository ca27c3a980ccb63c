/*
 * Feeds an ExpandableListView with the current user's comments as groups and the replies to each
 * as children. Two lists of display text, contents and replies, sit index by index beside
 * comments, and parse rebuilds them whenever the data changes. The constructor binds the adapter
 * to the list, and it and every refresh post a runnable that expands each group. A group row shows
 * a quote of the comment it answers, looked up in parentComments, and a delete button. Deleting
 * queues a server request on a shared executor; on success it removes the comment, refreshes and
 * sends a message to the handler.
 */
package com.jh.news.news.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.R;
import com.jh.news.com.model.SmileyParser;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.activity.MyCommentNewActivity1;
import com.jh.news.news.db.NewsMyCommentsDBHelper;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.praise.model.ReturnInfoDTOExt;
import com.jh.news.v4.HttpRequestUtil;
import com.jh.util.GsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的评论：组是用户的评论（下面引着它所回复的评论，可删除），子项是对它的回复，都展开；
 * 表情经MyCommentNewActivity1.setExpressionParse换成图片。删除成功后移出列表并给handler发Make
 */
public class MyCommentAdapterNew extends BaseExpandableListAdapter {
	/**
	 * Static, so every instance of this adapter queues its delete requests through the same
	 * executor.
	 */
	private static ConcurrenceExcutor excutor = new ConcurrenceExcutor(1);
	private Context context;
	private ExpandableListView listView;
	private Handler handler;
	private List<ReturnCommentDTO> comments;
	private List<ReturnCommentDTO> parentComments;
	/**
	 * Display text for each group, at the same index as comments; getGroupCount reads this list,
	 * not comments.
	 */
	private List<CharSequence> contents = new ArrayList<CharSequence>();
	/**
	 * One list of reply text per group, at the same index as comments; a comment without replies
	 * gets an empty list, so getChildrenCount never meets null.
	 */
	private List<List<CharSequence>> replies = new ArrayList<List<CharSequence>>();
	/**
	 * Month-day and 24-hour time with no year, used for the time label on both row types.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Posted to the view's queue rather than run directly, so the groups are expanded after the
	 * list has taken in the new group count.
	 */
	private Runnable expand = new Runnable() {
		@Override
		public void run() {
			for (int i = 0; i < getGroupCount(); i++) {
				listView.expandGroup(i);
			}
		}
	};

	public MyCommentAdapterNew(Context context, List<ReturnCommentDTO> comments, ExpandableListView listView,
			Handler handler, List<ReturnCommentDTO> parentComments) {
		this.context = context;
		this.listView = listView;
		this.handler = handler;
		this.comments = comments;
		this.parentComments = parentComments;
		// parse has to fill contents before setAdapter, because once the adapter is set the list
		// may ask for group counts, and those come from contents.
		parse();
		listView.setAdapter(this);
		listView.post(expand);
	}

	/**
	 * Swaps in the new lists, then the overridden notifyDataSetChanged re-parses them and expands
	 * the groups again.
	 */
	public void notifyDataSetChanged(List<ReturnCommentDTO> comments, List<ReturnCommentDTO> parentComments) {
		this.comments = comments;
		this.parentComments = parentComments;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// The text lists are rebuilt before observers are notified, so the list never reads counts
		// that disagree with comments; changing comments without this call would leave
		// getGroupView indexing stale text.
		parse();
		super.notifyDataSetChanged();
		listView.post(expand);
	}

	private void parse() {
		MyCommentNewActivity1.setExpressionParse(contents, comments);
		replies.clear();
		// replies is rebuilt in step with comments, so index i in both lists describes the same
		// comment.
		for (ReturnCommentDTO comment : comments) {
			List<CharSequence> texts = new ArrayList<CharSequence>();
			if (comment.getReplyComments() != null) {
				MyCommentNewActivity1.setExpressionParse(texts, comment.getReplyComments());
			}
			replies.add(texts);
		}
	}

	@Override
	public int getGroupCount() {
		return contents.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return replies.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return comments.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Reached only for a group that has children, since getChildrenCount is zero when
		// ReplyComments is null.
		return comments.get(groupPosition).getReplyComments().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		final ReturnCommentDTO comment = comments.get(groupPosition);
		// row may reuse convertView, so every visibility and padding below is set again on each
		// bind instead of relying on the layout's defaults.
		View view = row(convertView, parent, comment, contents.get(groupPosition));
		view.findViewById(R.id.my_comment_item_name).setVisibility(View.GONE);
		TextView quote = (TextView) view.findViewById(R.id.my_comment_item_parent);
		quote.setVisibility(View.GONE);
		// Linear scan of the answered comments. When several share the parent id, the last match
		// wins; with no match the quote stays hidden.
		for (int i = 0; parentComments != null && i < parentComments.size(); i++) {
			ReturnCommentDTO answered = parentComments.get(i);
			if (answered.getCommentId().equals(comment.getParentId())) {
				quote.setText(TextUtils.concat(context.getString(R.string.my_comment_reply_to, answered.getUserName()),
						SmileyParser.getInstance().replace(answered.getContent())));
				quote.setVisibility(View.VISIBLE);
			}
		}
		View delete = view.findViewById(R.id.my_comment_item_delete);
		delete.setVisibility(View.VISIBLE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete(comment);
			}
		});
		// Clears any indent the view still carries, so group rows always sit flush left.
		view.setPadding(0, 0, 0, 0);
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ReturnCommentDTO reply = comments.get(groupPosition).getReplyComments().get(childPosition);
		View view = row(convertView, parent, reply, replies.get(groupPosition).get(childPosition));
		TextView name = (TextView) view.findViewById(R.id.my_comment_item_name);
		// A reply without a user name shows the anonymous label.
		name.setText(reply.getUserName() == null ? context.getString(R.string.comment_anonymous) : reply.getUserName());
		name.setVisibility(View.VISIBLE);
		view.findViewById(R.id.my_comment_item_parent).setVisibility(View.GONE);
		view.findViewById(R.id.my_comment_item_delete).setVisibility(View.GONE);
		// Indent of 32 density units, truncated by the cast: at a density of 2.0 it is 64 pixels,
		// and at 1.33 it is 42.
		view.setPadding((int) (32 * context.getResources().getDisplayMetrics().density), 0, 0, 0);
		return view;
	}

	private View row(View convertView, ViewGroup parent, ReturnCommentDTO comment, CharSequence content) {
		// Inflates my_comment_item only when there is no view to reuse; the time label is left
		// blank when CommentTime is null.
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.my_comment_item, parent, false);
		((TextView) view.findViewById(R.id.my_comment_item_content)).setText(content);
		((TextView) view.findViewById(R.id.my_comment_item_time)).setText(
				comment.getCommentTime() == null ? "" : format.format(comment.getCommentTime()));
		return view;
	}

	/** 删除自己的一条评论（DeleteComment），成功后移出列表和本机记录 */
	private void delete(final ReturnCommentDTO comment) {
		// A reply whose IsSuccess is false is turned into a JHException, so the local delete below
		// is skipped.
		excutor.addTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				Map<String, String> req = new HashMap<String, String>();
				req.put("commentId", comment.getCommentId());
				req.put("userId", ContextDTO.getCurrentUserId());
				ReturnInfoDTOExt result = GsonUtil.parseMessage(HttpRequestUtil.post(HttpUtil.URL_MANAGE_DELETE_COMMENTS, req), ReturnInfoDTOExt.class);
				if (!result.isIsSuccess()) {
					throw new JHException(result.getMessage());
				}
				// The local copy is removed only after the server has confirmed the delete.
				NewsMyCommentsDBHelper.getInstance().delete(comment.getCommentId());
			}

			@Override
			public void success() {
				// ReturnCommentDTO does not override equals, so this removes the very object bound
				// to the clicked row; the refresh then rebuilds contents and replies to match.
				comments.remove(comment);
				notifyDataSetChanged();
				// Sent only after the list has been refreshed, using the
				// MyCommentNewActivity1.Make code.
				handler.sendEmptyMessage(MyCommentNewActivity1.Make);
			}

			@Override
			public void fail(String errorMessage) {
				// Shows the fixed delete_falied text whatever errorMessage holds.
				Toast.makeText(context, R.string.delete_falied, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
