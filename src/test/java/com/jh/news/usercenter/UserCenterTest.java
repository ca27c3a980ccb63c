/*
 * Drives the user-centre screens (my comments, my favourites, the combined view and profile
 * editing) against the stub servers and the device's local stores, then checks what they show.
 * Each test first signs in, then seeds the server's comment and favourite maps through NewsStub
 * and the local stores through the DB helpers, and then builds or opens the activity. The activity
 * loads on other threads, so the assertions wait for text to appear in the view tree. The asked
 * helper wraps the registered comment-query handler to record or hold requests, so it must run
 * after StubServers.start has put that handler in place.
 */
package com.jh.news.usercenter;

import static com.jh.news.NewsTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.*;
import android.widget.*;

import com.jh.common.bean.ContextDTO;
import com.jh.news.R;
import com.jh.news.imageandtest.activity.AtlasContentActivity;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.news.activity.*;
import com.jh.news.news.adapter.MyFavouriteAdapter;
import com.jh.news.news.db.NewsFavouriteDBHelper;
import com.jh.news.news.db.NewsMyCommentsDBHelper;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.usercenter.activity.PersonalInfomationActivity;
import com.jh.util.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;

import stubserver.HttpStub;
import stubserver.NewsStub;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
	/**
	 * Key of the comment-page query in HttpStub.HANDLERS; tests remove it to make the load fail,
	 * or wrap it to see or delay the request.
	 */
	private static final String QUERY = "QueryAppUserCommentsExReplayNew";

	@Before
	public void setUp() {
		// Runs before every test, so handlers removed or replaced by the previous test are set up
		// again.
		StubServers.start();
	}

	@Test
	public void myComments() throws Exception {
		signIn("甲");
		// A local favourite row is all the header count needs, so the collect button reads one
		// without any server favourites.
		NewsFavouriteDBHelper.getInstance().insert("n1", ContextDTO.getUserId());
		keep(json("甲k", "甲", "", "旧评论", "05-01 08"));
		comment("甲1", "甲", "", "好文章[微笑]", "05-02 08");
		comment("甲r", "乙", "甲1", "同意", "05-02 09");
		// Holds the server's answer back so the test can see the kept comment on screen before the
		// server page arrives.
		CountDownLatch answer = new CountDownLatch(1);
		asked(answer);
		Activity settings = Robolectric.setupActivity(SettingActivity.class);
		((ListView) settings.findViewById(R.id.setting_list)).performItemClick(null, 1, 0);
		Activity mine = Robolectric.buildActivity(MyCommentNewActivity1.class, shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals("甲", text(mine, R.id.user_nickname));
		assertEquals("这个家伙很懒, 什么都没有留下.", text(mine, R.id.user_signature));
		assertEquals("收藏  1", text(mine, R.id.my_collect_btn));
		// The kept comment must show while the query is still held; only then is the latch
		// released.
		waitFor(() -> find(list(mine), "旧评论") != null);
		answer.countDown();
		waitFor(() -> find(list(mine), "同意") != null);
		// Once the server page has arrived the kept comment is gone, because the page replaces the
		// local list instead of adding to it.
		assertNull(find(list(mine), "旧评论"));
		// The emoticon code is drawn as exactly one ImageSpan: the 7 characters are three for the
		// words and four for the bracketed code.
		assertEquals(1, ((Spanned) find(list(mine), "好文章[微笑]").getText()).getSpans(0, 7, ImageSpan.class).length);
	}

	@Test
	public void aReplyAppearsUnderTheComment() throws Exception {
		signIn("丙");
		comment("丙1", "丙", "", "我的看法", "05-01 08");
		comment("丙r", "丁", "丙1", "不同意", "05-01 09");
		Activity mine = open(MyCommentNewActivity1.class, "不同意");
		// Clicks flat position 2 of the expandable list, the row that opens the reply editor for
		// result.
		list(mine).performItemClick(null, 2, 0);
		Intent write = shadowOf(mine).getNextStartedActivityForResult().intent;
		Activity reply = Robolectric.buildActivity(NewsCommentActivity.class, write).setup().get();
		((EditText) reply.findViewById(R.id.comment_content)).setText("再想想");
		reply.findViewById(R.id.comment_send).performClick();
		waitFor(reply::isFinishing);
		// Hands the editor's result back with request code 100, as the system would when the
		// editor finishes, so the list refreshes.
		shadowOf(mine).receiveResult(write, 100, shadowOf(reply).getResultIntent());
		waitFor(() -> find(list(mine), "再想想") != null);
		// The group at index 1 now has two children: the earlier reply and the new one.
		assertEquals(2, list(mine).getExpandableListAdapter().getChildrenCount(1));
	}

	@Test
	public void deletingTheLastCommentShowsNoComment() throws Exception {
		signIn("戊");
		comment("戊1", "戊", "", "要删的", "05-01 08");
		Activity mine = open(MyCommentNewActivity1.class, "要删的");
		find(list(mine), "删除").performClick();
		waitFor(() -> mine.findViewById(R.id.nocommentshow).isShown());
		assertEquals("评论   0", text(mine, R.id.my_comment_btn));
		// The delete reached the server: the comment's id is no longer in the stored JSON list for
		// the news item.
		assertFalse(NewsStub.COMMENTS.get("n1").toString().contains("戊1"));
		assertTrue(NewsMyCommentsDBHelper.getInstance().getComments().isEmpty());
	}

	@Test
	public void offlineOnlyTheKeptComments() throws Exception {
		signIn("己");
		keep(json("己k", "己", "", "留着的", "05-01 08"));
		comment("己1", "己", "", "服务端的", "05-02 08");
		List<String> asked = asked(null);
		// Without an active network the screen shows only the local store; the recorder proves
		// that no query went out.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity mine = open(MyCommentNewActivity1.class, "留着的");
		assertEquals(1, list(mine).getExpandableListAdapter().getGroupCount());
		assertTrue(asked.isEmpty());
	}

	@Test
	public void aFailedLoadWithNothingKeptOffersARetry() throws Exception {
		signIn("庚");
		comment("庚1", "庚", "", "重试后见", "05-01 08");
		// With the handler removed, the query fails and nothing is kept, so the screen offers a
		// retry by tap.
		HttpStub.HANDLERS.remove(QUERY);
		Activity mine = Robolectric.setupActivity(MyCommentNewActivity1.class);
		waitFor(() -> "获取评论失败，点击图片刷新".equals(text(mine, R.id.tip)));
		// Sets the stub servers up again so the retry tap can reach the comment query.
		StubServers.start();
		mine.findViewById(R.id.nocommentshow).performClick();
		waitFor(() -> find(list(mine), "重试后见") != null);
	}

	@Test
	public void commentsAndFavouritesGroupedByDate() throws Exception {
		signIn("辛");
		comment("辛1", "辛", "", "辛的评论", "05-01 08");
		// Pairs of news id and time. Two fall on the same day and one on the next, which gives two
		// date headers, as the expectation below shows.
		favourites("n1", "05-02 10", "n3", "05-01 09", "n2", "05-01 08");
		Activity both = open(MyCommentAndFavouriteActivity.class, "辛的评论");
		waitFor(() -> find(list(both), "收藏 3") != null && find(list(both), "评论 1") != null);
		// The header of the single-user screens is hidden in the combined view.
		assertFalse(both.findViewById(R.id.usercenter_top).isShown());
		ListView favourites = favourites(both, "收藏 3");
		// Newest day first, and within a day the later favourite first: the 09 entry comes before
		// the 08 one.
		assertEquals(Arrays.asList("2024-05-02", "全市推进老旧小区改造", "2024-05-01", "图集：春日花海", "地铁五号线下月开通"), texts(favourites));
	}

	@Test
	public void aFavouriteOpensPhotoOrArticle() throws Exception {
		signIn("壬");
		favourites("n3", "05-02 10", "n1", "05-01 09");
		Activity mine = open(MyFavouriteActivity.class, "我的收藏 2");
		ListView favourites = (ListView) mine.findViewById(R.id.my_favourite_list);
		((View) find(favourites, "图集：春日花海").getParent()).performClick();
		waitFor(() -> shadowOf(mine).peekNextStartedActivityForResult() != null);
		// A photo-set favourite opens the atlas screen. The next favourite, an article, opens the
		// article screen, which is built from the captured intent to check its text.
		assertEquals(AtlasContentActivity.class.getName(), shadowOf(mine).getNextStartedActivityForResult().intent.getComponent().getClassName());
		((View) find(favourites, "全市推进老旧小区改造").getParent()).performClick();
		waitFor(() -> shadowOf(mine).peekNextStartedActivityForResult() != null);
		Activity article = Robolectric.buildActivity(NewsContentActivity.class, shadowOf(mine).getNextStartedActivityForResult().intent).setup().get();
		assertTrue(text(article, R.id.news_content_text).startsWith("今年全市将完成"));
		// From here on the status query reports failure, so opening the photo set again must show
		// the failure toast and close the loading dialog.
		HttpStub.HANDLERS.put("QueryPartStatus", body -> "{\"IsSuccess\":false}");// withdrawn
		((View) find(favourites, "图集：春日花海").getParent()).performClick();
		waitFor(() -> "获取内容失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theCountIsThatOfTheKeptCommentsWhileTheQueryFails() throws Exception {
		signIn("子");
		// keep(comment(...)) stores each comment both on the server and on the device. The query
		// is then removed, so only the kept pair can be counted.
		keep(comment("子1", "子", "", "留一", "05-01 08"));
		keep(comment("子2", "子", "", "留二", "05-01 09"));
		HttpStub.HANDLERS.remove(QUERY);
		Activity mine = open(MyCommentNewActivity1.class, "留一");
		// With the query failing the count comes from the kept comments and has no padding. After
		// a delete it is redrawn with three spaces, which is why the two assertions differ in
		// format.
		assertEquals("评论2", text(mine, R.id.my_comment_btn));
		find(list(mine), "删除").performClick();
		waitFor(() -> "评论   1".equals(text(mine, R.id.my_comment_btn)));
		Activity both = open(MyCommentAndFavouriteActivity.class, "评论 1");
		find(list(both), "删除").performClick();
		// The combined screen shares the kept comments, so deleting there lowers its own count to
		// zero.
		waitFor(() -> find(list(both), "评论 0") != null);
	}

	@Test
	public void deletingAFavouriteConfirmsAndLowersTheCount() throws Exception {
		signIn("癸");
		favourites("n1", "05-02 10", "n2", "05-01 09");
		Activity both = open(MyCommentAndFavouriteActivity.class, "收藏 2");
		ListView favourites = favourites(both, "收藏 2");
		((View) find(favourites, "地铁五号线下月开通").getParent()).findViewById(R.id.activity_my_favourite_item_content_delete).performClick();
		// The left button of the confirmation dialog confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.news_dialog_left).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("2024-05-02", "全市推进老旧小区改造"), texts(favourites));
		assertNotNull(find(favourites, "收藏 1"));
	}

	@Test
	public void theEditedProfileShowsOnReturn() throws Exception {
		signIn("子");
		var controller = Robolectric.buildActivity(MyCommentNewActivity1.class).setup();
		Activity mine = controller.get();
		mine.findViewById(R.id.my_comment_edit_btn).performClick();
		Activity edit = Robolectric.buildActivity(PersonalInfomationActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		assertEquals("子", text(edit, R.id.personal_name));
		((EditText) edit.findViewById(R.id.personal_name)).setText("小子");
		((EditText) edit.findViewById(R.id.personal_signature)).setText("天天向上");
		edit.findViewById(R.id.personal_sex_female).performClick();
		edit.findViewById(R.id.include_nav_usercenter_exit).performClick();
		// Pausing and resuming is what makes the comments screen read the edited profile again.
		controller.pause().resume();
		// Compares the three header texts joined together; the gender text carries its own leading
		// spaces.
		assertEquals("小子       女天天向上", text(mine, R.id.user_nickname) + text(mine, R.id.user_gender) + text(mine, R.id.user_signature));
	}

	@Test
	public void theServerPageReplacesTheKeptOnes() throws Exception {
		signIn("丑");
		keep(json("丑k", "丑", "", "只在本机", "05-01 08"));
		comment("丑1", "丑", "", "第二条", "05-02 08");
		Activity mine = open(MyCommentNewActivity1.class, "第二条");
		// Only the server page is shown, yet the local store then holds two comments: the server's
		// one is saved beside the kept one.
		assertEquals(1, list(mine).getExpandableListAdapter().getGroupCount());
		assertEquals(2, NewsMyCommentsDBHelper.getInstance().getComments().size());
	}

	@Test
	public void theRequestAsksForTheNewestTwenty() throws Exception {
		signIn("寅");
		// Twenty-one comments, one more than a page. Minutes 10 to 30 keep every time two digits
		// wide, so json passes them through unchanged.
		for (int i = 10; i < 31; i++) {
			comment("寅" + i, "寅", "", "第" + i + "条", "05-01 08:" + i);
		}
		List<String> asked = asked(null);
		Activity mine = open(MyCommentNewActivity1.class, "第30条");
		assertEquals(20, list(mine).getExpandableListAdapter().getGroupCount());
		assertEquals("评论21", text(mine, R.id.my_comment_btn));
		// The first request asks for 20 comments with newold 0 and sends no datetime; the count
		// still reports all 21.
		assertTrue(asked.get(0).contains("\"fetchCount\":20,\"newold\":0") && !asked.get(0).contains("datetime"));
	}

	@Test
	public void aFavouriteDeleteSucceedsDropsAGoneArticleOrFails() throws Exception {
		signIn("卯");
		// n2 is a server favourite, gone exists only in the local store, and n4 is in neither, so
		// each delete below takes a different path.
		favourites("n2", "05-02 10");
		NewsFavouriteDBHelper.getInstance().insert("gone", ContextDTO.getUserId());
		Activity host = Robolectric.setupActivity(Activity.class);
		List<ReturnNewsDTO> news = new ArrayList<ReturnNewsDTO>();
		for (String id : new String[] { "n2", "gone", "n4" }) {
			news.add(GsonUtil.parseMessage("{\"NewsId\":\"" + id + "\",\"FavoriteDate\":\"2024-05-01 08:00:00\"}", ReturnNewsDTO.class));
		}
		MyFavouriteAdapter adapter = new MyFavouriteAdapter(host, news);
		// Each delete acts on row 0. After the first succeeds, n2 leaves the list and gone moves
		// to the front.
		delete(adapter, host, "删除成功");
		assertEquals("gone", news.get(0).getNewsId());
		delete(adapter, host, "该文章已被删除");
		assertFalse(NewsFavouriteDBHelper.getInstance().isFavourite("gone", ContextDTO.getUserId()));
		HttpStub.HANDLERS.remove("RemoveAppFavorite");
		// With the remove handler gone the server call fails, so n4 stays and the list keeps one
		// entry.
		delete(adapter, host, "删除失败");
		assertEquals(1, news.size());
	}

	private static void delete(MyFavouriteAdapter adapter, Activity host, String toast) throws Exception {
		// Clears earlier toasts so that an equal toast from a previous step cannot end the wait.
		ShadowToast.reset();
		adapter.getView(0, null, new FrameLayout(host)).findViewById(R.id.activity_my_favourite_item_content_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.news_dialog_left).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Records the comment queries' bodies; with a latch they wait for it. */
	private static List<String> asked(CountDownLatch go) {
		// A copy-on-write list, because the handler adds from its own thread while the test reads.
		List<String> asked = new CopyOnWriteArrayList<String>();
		HttpStub.Handler page = HttpStub.HANDLERS.get(QUERY);
		// Wraps the handler already registered. The body is recorded before any waiting, and the
		// original handler still builds the answer.
		HttpStub.HANDLERS.put(QUERY, body -> {
			asked.add(body);
			if (go != null) {
				// Blocks only this handler's thread until the test counts the latch down.
				go.await();
			}
			return page.answer(body);
		});
		return asked;
	}

	private static Activity open(Class<? extends Activity> type, String shown) throws Exception {
		Activity activity = Robolectric.buildActivity(type).setup().get();
		// Searches the whole decor view, so the text may be in any part of the screen, not only
		// the list.
		waitFor(() -> find(activity.getWindow().getDecorView(), shown) != null);
		return activity;
	}

	/** A comment (news n1, at "MM-dd HH[:mm]" in 2024) by the user of that sign-in name. */
	private static String json(String id, String name, String parent, String content, String time) {
		// An 8-character time such as month-day-hour gains ":00" minutes, while a longer time that
		// already has minutes is kept. The year prefix and the ":00" seconds are then added around
		// it. The user id is a name-based UUID of the name, so the same name always gives the same
		// id.
		return String.format("{\"CommentId\":\"%s\",\"NewsId\":\"n1\",\"ParentId\":\"%s\",\"UserId\":\"%s\",\"UserName\":\"%s\","
				+ "\"Content\":\"%s\",\"CommentTime\":\"2024-%s:00\"}", id, parent,
				UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name, content, time.length() < 9 ? time + ":00" : time);
	}

	/** Stores it on the server. */
	private static String comment(String id, String name, String parent, String content, String time) {
		String json = json(id, name, parent, content, time);
		// Comments all belong to news n1; the list is created on first use and is copy-on-write so
		// that server threads can read it.
		NewsStub.COMMENTS.computeIfAbsent("n1", k -> new CopyOnWriteArrayList<String>()).add(json);
		return json;
	}

	/** Keeps it on the device, as from an earlier visit. */
	private static void keep(String json) {
		NewsMyCommentsDBHelper.getInstance().saveComments(Arrays.asList(GsonUtil.parseMessage(json, ReturnCommentDTO.class)));
	}

	/** The signed-in user's favourites on the server: news ids and "MM-dd HH" of 2024. */
	private static void favourites(String... idsAndDates) {
		// Reads the array two items at a time, so an odd number of items throws on the last index.
		// Each item's hour gets ":00:00" added after the year prefix.
		Map<String, String> map = new ConcurrentHashMap<String, String>();
		for (int i = 0; i < idsAndDates.length; i += 2) {
			map.put(idsAndDates[i], "2024-" + idsAndDates[i + 1] + ":00:00");
		}
		// Replaces that user's whole favourite map; it does not merge with an earlier call.
		NewsStub.FAVORITES.put(ContextDTO.getUserId(), map);
	}

	/** Switches to the favourites tab by its count. */
	private static ListView favourites(Activity both, String count) throws Exception {
		find(list(both), count).performClick();
		ListView favourites = (ListView) both.findViewById(R.id.my_favourite_list);
		// More than one child means at least one row besides the header has been laid out.
		waitFor(() -> favourites.isShown() && favourites.getChildCount() > 1);
		return favourites;
	}

	private static ExpandableListView list(Activity activity) {
		return (ExpandableListView) activity.findViewById(R.id.mycomment_listview);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The shown texts of the list's rows (after its header) but "删除". */
	private static List<String> texts(ListView list) {
		List<String> texts = texts(list, new ArrayList<String>());
		// Drops the first three collected texts, so it relies on the header showing exactly three
		// texts; any other number would shift every expected list.
		return texts.subList(3, texts.size());
	}

	private static List<String> texts(View view, List<String> texts) {
		// Walks the tree depth-first, parent before children, so texts come out in on-screen
		// order. Hidden TextViews and the delete labels are left out.
		if (view instanceof TextView && view.isShown() && !"删除".equals(((TextView) view).getText().toString())) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), texts);
		}
		return texts;
	}
}
