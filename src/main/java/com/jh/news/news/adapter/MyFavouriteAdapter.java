/*
 * Binds a list of favourited news items to rows that show the favourite date, an optional picture,
 * the title and a delete control, and handles taps on those rows. getView groups rows by date: the
 * date label appears only on the first row of each run of equal formatted dates, and a separator
 * line takes its place on the rows after it. Tapping a row stores the item on the row view, and
 * initdata queues a background request whose answer decides whether an atlas screen or an article
 * screen opens, both passed MAKE. Tapping delete checks the network, asks for confirmation, then
 * queues a RemoveFavoriteTask. Its outcome arrives in removeResult, which removes the item from
 * the shared list, refreshes the rows and lowers the fragment's count.
 */
package com.jh.news.news.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.bean.ContextDTO;
import com.jh.common.image.ImageLoader;
import com.jh.common.utils.DateUtils;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetworkUtils;
import com.jh.news.R;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.view.ProgressDialog;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.favor.controller.RemoveFavoriteTask;
import com.jh.news.imageandtest.activity.AtlasContentActivity;
import com.jh.news.imageandtest.bean.JudgeAtlas;
import com.jh.news.news.activity.FavouriteFragment;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.activity.NewsDialog;
import com.jh.news.news.db.NewsFavouriteDBHelper;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏列表适配器
 */
public class MyFavouriteAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ReturnNewsDTO> myAllFavouriteNews;
    private BaseTask newsTypeTask;
    private JudgeAtlas judgeAtlas;
    private Activity context;
    /**
     * Passed with both screen launches; for the atlas screen it is the request code of
     * startActivityForResult.
     */
    private final static int MAKE = 6685;
    /**
     * Shared by the navigation tasks from initdata and the removal tasks from
     * deleteCurrentFavourite. Only the two list-taking constructors create it.
     */
    private ConcurrenceExcutor concurrenceExcutor;
    private ProgressDialog dialogDelete;
    /**
     * Set only by the Fragment constructor and null otherwise, which is why removeResult checks it
     * before updating the count.
     */
    private FavouriteFragment favouriteFragment;
    private NewsDialog newsDialog;
    private NewsContentOnClickListener newsContentOnClickListener = new NewsContentOnClickListener();
    private DeleteOnClickListener deleteOnClickListener = new DeleteOnClickListener();

    /**
     * Leaves the list, executor and inflater unset; getView creates the inflater lazily if it is
     * still null.
     */
    public MyFavouriteAdapter(Activity context) {
        this.context = context;
    }

    public MyFavouriteAdapter(Activity context,
                              List<ReturnNewsDTO> fromAllFavouriteNews) {
        this.myAllFavouriteNews = fromAllFavouriteNews;
        this.context = context;
        concurrenceExcutor = new ConcurrenceExcutor(2);
        inflater = LayoutInflater.from(this.context);
    }

    public MyFavouriteAdapter(Fragment context,
                              List<ReturnNewsDTO> fromAllFavouriteNews) {
        this.myAllFavouriteNews = fromAllFavouriteNews;
        // The fragment passed in must be a FavouriteFragment, or this cast throws
        // ClassCastException.
        favouriteFragment = (FavouriteFragment) context;
        this.context = context.getActivity();
        concurrenceExcutor = new ConcurrenceExcutor(2);
        inflater = LayoutInflater.from(context.getActivity());
    }

    @Override
    public int getCount() {
        return myAllFavouriteNews.size();
    }

    @Override
    public Object getItem(int position) {
        return myAllFavouriteNews.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returning false for every position stops the ListView from treating rows as clickable, so
     * taps are handled only by the listeners set on rlItem and ivDelete.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder viewHolder;
        if (convertView != null) {
            // A recycled row already carries its ViewHolder as its tag, so the findViewById
            // lookups below run once per inflated row.
            viewHolder = (ViewHolder) v.getTag();
        } else {
            if (inflater == null) {
                inflater = LayoutInflater.from(context);
            }
            v = inflater.inflate(R.layout.activity_my_favourite_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ivLine = (ImageView) v
                    .findViewById(R.id.activity_my_favourite_item_line);
            viewHolder.tvDate = (TextView) v
                    .findViewById(R.id.activity_my_favourite_item_date);
            viewHolder.rlItem = (LinearLayout) v
                    .findViewById(R.id.activity_my_favourite_item_rl);
            viewHolder.ivPic = (ImageView) v
                    .findViewById(R.id.activity_my_favourite_item_content_pic);
            viewHolder.tvTitle = (TextView) v
                    .findViewById(R.id.activity_my_favourite_item_content_title);
            viewHolder.ivDelete = (RelativeLayout) v
                    .findViewById(R.id.activity_my_favourite_item_content_delete);
            viewHolder.news_comment_list_line = v.findViewById(R.id.news_comment_list_line);
            viewHolder.news_comment_list_line_bottom = v.findViewById(R.id.news_comment_list_line_bottom);
            v.setTag(viewHolder);
        }
        ReturnNewsDTO news = myAllFavouriteNews.get(position);
        /****************************** 日期信息 ******************************/
        String currentTime = DateUtils.getStringTime(news.getFavoriteDate()
                .getTime());
        viewHolder.tvDate.setText(currentTime);
        /****************************** 图片信息 ******************************/
        String photoString = news.getNewsPhotoURL();
        // Visibility is reset on every bind because a recycled row may still have the picture
        // hidden from a previous item with no photo.
        viewHolder.ivPic.setVisibility(View.VISIBLE);
        if(TextUtils.isEmpty(photoString)){
            viewHolder.ivPic.setVisibility(View.GONE);
        }
        ImageLoader.load(context, viewHolder.ivPic, photoString,
                R.drawable.placeholder_u7_normal);
        /****************************** 标题信息 ******************************/
        String title = news.getTitle();
        if (title == null) {
            title = "";
        }
        viewHolder.tvTitle.setText(title);
        /*******date*******/
        viewHolder.tvDate.setVisibility(View.VISIBLE);
        // Defaults for row 0 and for recycled rows: date shown, separator hidden. Only rows after
        // the first can switch to the separator.
        viewHolder.ivLine.setVisibility(View.GONE);
        viewHolder.news_comment_list_line.setVisibility(View.GONE);
        // Grouping compares only with the previous row. Example: if rows 0 and 1 format to the
        // same date string and row 2 differs, row 0 shows the date, row 1 shows the separator
        // without a date, and row 2 shows its date again. Equal dates therefore merge only when
        // they sit next to each other in the list.
        if (position > 0) {
            ReturnNewsDTO pre_news = myAllFavouriteNews.get(position - 1);
            String pre_time = DateUtils.getStringTime(pre_news.getFavoriteDate().getTime());
            if (currentTime.equals(pre_time)) {
                viewHolder.news_comment_list_line.setVisibility(View.VISIBLE);
                viewHolder.tvDate.setVisibility(View.GONE);
            } else {
                viewHolder.news_comment_list_line.setVisibility(View.GONE);
                viewHolder.tvDate.setVisibility(View.VISIBLE);
            }
        }
        // The bottom line appears only on the last row, at size() - 1.
        if (position == myAllFavouriteNews.size() - 1) {
            viewHolder.news_comment_list_line_bottom
                    .setVisibility(View.VISIBLE);
        } else {
            viewHolder.news_comment_list_line_bottom
                    .setVisibility(View.GONE);
        }
        /*******delete*******/
        viewHolder.ivDelete.setTag(Integer.valueOf(position));
        // The position is boxed into the tag here, and DeleteOnClickListener reads it back as an
        // int.
        viewHolder.ivDelete.setOnClickListener(deleteOnClickListener);
        /*******item click*******/
        viewHolder.rlItem.setTag(R.id.scrollgridview_default_news, news);
        // Both values are stored under resource-id keys so one row view can carry several tags;
        // initdata reads the news item back from the clicked view.
        viewHolder.rlItem.setTag(R.id.scrollgridview_part_position, position);
        viewHolder.rlItem.setOnClickListener(newsContentOnClickListener);
        return v;
    }

    /**
     * 给对应的条目加载网络请求数据
     */
    private void initdata(final View v) {
        // 网络请求判断是图集还是文章
        newsTypeTask = new BaseTask() {
            ProgressDialog progressDialog = null;

            @Override
            public void prepareTask(Void... params) {
                // A new dialog is built for each task and kept in this task's field so that
                // success and fail can dismiss the same instance.
                progressDialog = new ProgressDialog(context, true);
                progressDialog.setMessage(context.getResources().getString(
                        R.string.loading));
                progressDialog.show();
                super.prepareTask(params);
            }

            @Override
            public void doTask() throws JHException {
                // This is the item bound to the clicked row in getView, not one looked up by
                // position, so the list can change without affecting this read.
                final ReturnNewsDTO currentNews = (ReturnNewsDTO) v
                        .getTag(R.id.scrollgridview_default_news);
                try {
                    ReqNewsTypeDto reqDto = new ReqNewsTypeDto();
                    reqDto.setNewsid(currentNews.getNewsId());
                    JHHttpClient httpClient = ContextDTO.getWebClient();
                    // Sends the serialized ReqNewsTypeDto carrying only the news id, then parses
                    // the response as JudgeAtlas.
                    String result = httpClient.requestGzip(HttpUtil.MY_COMMENT_TYPE, GsonUtil.format(reqDto));
                    System.out.println(result);
                    judgeAtlas = GsonUtil.parseMessage(result, JudgeAtlas.class);
                    if (judgeAtlas.isIsSuccess()) {
                        // A message value of 2 opens the atlas screen. Any other value on a
                        // successful response is treated as an article.
                        if (judgeAtlas.getMessage() == 2) {
                            /**图集**/
                            context.startActivityForResult(AtlasContentActivity.getIntent(
                                    context, currentNews.getNewsId()
                                    , currentNews.getTitle(), null), MAKE);
                        } else {
                            /** 文章 */
                            ReturnNewsDTO newsDTO = new ReturnNewsDTO();
                            // The article screen gets a one-item list holding only content, title
                            // and id, and opens it at index 0.
                            newsDTO.setContent(currentNews.getContent());
                            newsDTO.setTitle(currentNews.getTitle());
                            newsDTO.setNewsId(currentNews.getNewsId());
                            ArrayList<ReturnNewsDTO> list = new ArrayList<>();
                            list.add(newsDTO);
                            NewsContentActivity.startNewsContentActivity(context,
                                    list, 0, "", "", MAKE);
                        }
                    } else {
                        // doTask runs on a worker thread with no Looper, so the Toast is made on
                        // the UI thread.
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context,"获取内容失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (ContextDTO.UnInitiateException e) {
                    e.printStackTrace();
                    // The client-initialisation failure is rethrown as JHException, the only
                    // checked exception doTask declares.
                    throw new JHException("get news error");
                }
            }

            @Override
            public void success() {
                // The dialog is also dismissed when the server reports failure; in that case the
                // toast posted in doTask tells the user.
                dialogFinish();
            }

            protected void dialogFinish() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void fail(JHException e) {
                dialogFinish();
                super.fail(e);
            }
        };
        // Nothing runs until the executor picks the task up. Each tap queues a new task and
        // overwrites newsTypeTask.
        concurrenceExcutor.addTask(newsTypeTask);
    }

    /**
     * 列表条目请求参数类
     */
    class ReqNewsTypeDto {
        /**
         * The request body's only field, set from the clicked item's news id.
         */
        private String newsid;

        public String getNewsid() {
            return newsid;
        }

        public void setNewsid(String newsid) {
            this.newsid = newsid;
        }

    }

    /**
     * 删除当前条目的收藏
     */
    private void deleteCurrentFavourite(final int position) {
        // The left button confirms the removal and the right button only closes the dialog.
        newsDialog = new NewsDialog(context, context.getString(R.string.clear_current_favourite), true);
        newsDialog.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newsDialog.dismiss();
                dialogDelete = new ProgressDialog(context,
                        context.getString(R.string.is_deleteing), false);
                dialogDelete.show();
                // The item is looked up by index when the user confirms, using the position
                // captured when delete was tapped.
                RemoveFavoriteTask favoriteTask = new RemoveFavoriteTask(myAllFavouriteNews.get(position), removeResult);
                concurrenceExcutor.addTask(favoriteTask);
            }
        });
        newsDialog.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newsDialog.dismiss();
            }
        });
        newsDialog.show();
    }

    private static class ViewHolder {
        private ImageView ivLine;
        private LinearLayout rlItem;
        private TextView tvDate;
        private ImageView ivPic;
        private TextView tvTitle;
        private RelativeLayout ivDelete;
        private View news_comment_list_line;
        private View news_comment_list_line_bottom;
    }

    /**
     * Receives the RemoveFavoriteTask outcome. Both paths first dismiss dialogDelete, which the
     * confirm handler created before queuing the task.
     */
    private IAddResult removeResult = new IAddResult() {
        @Override
        public void success(Object obj) {
            dialogDelete.dismiss();
            ReturnNewsDTO delNewsDTO;
            boolean succes;
            try {
                // If the result is not a ReturnNewsDTO, the method returns without updating the
                // list or showing a message.
                delNewsDTO = (ReturnNewsDTO) obj;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            succes = delNewsDTO.isResult();
            if (succes) {
                // List.remove(Object) matches by equals, so the item is removed only if the
                // returned object equals the one in the list.
                myAllFavouriteNews.remove(delNewsDTO);
                notifyDataSetChanged();
                if (favouriteFragment != null) {
                    favouriteFragment.setNumberSubtract();
                }
                Toast.makeText(context,
                        context.getString(R.string.delete_success),
                        Toast.LENGTH_SHORT).show();
            } else {
                String error = delNewsDTO.getError();
                if (error != null) {
                    // An error text equal to the article_deleted string means the article no
                    // longer exists. The item is then dropped from the list and from the local
                    // favourites table for the current user, and the server's message is shown.
                    if (error.equalsIgnoreCase(context.getString(R.string.article_deleted))) {
                        myAllFavouriteNews.remove(delNewsDTO);
                        notifyDataSetChanged();
                        if (favouriteFragment != null) {
                            favouriteFragment.setNumberSubtract();
                        }
                        NewsFavouriteDBHelper.getInstance().delete(delNewsDTO.getNewsId(), ContextDTO.getUserId(), null);
                        Toast.makeText(context,error, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context,
                                context.getString(R.string.delete_falied), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context,
                            context.getString(R.string.delete_falied), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void fail(Object obj) {
            // Any failure from the task gets the same generic message and leaves the list
            // unchanged.
            dialogDelete.dismiss();
            Toast.makeText(context,
                    context.getString(R.string.delete_falied),
                    Toast.LENGTH_SHORT).show();
        }
    };

    private class NewsContentOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            //请求接口判断是图集还是文章
            initdata(v);

        }
    }

    private class DeleteOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // When offline, only a toast is shown and the confirmation dialog never opens.
            if (NetworkUtils.isNetworkAvailable(context)) {
                // The Integer tag set in getView is unboxed here.
                int position = (int) v.getTag();
                deleteCurrentFavourite(position);
            } else {
                Toast.makeText(context, "当前网络不可用", Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }
}
