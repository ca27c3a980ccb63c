/*
 * Drives AtlasContentActivity through Robolectric against the stub servers. The tests cover
 * opening it from a home column or by id, paging to the recommendations, going back, showing
 * offline, praise, favourites, comments, saving a photo, sharing, index clamping and the step
 * messages of its handler. The screen keeps its state in static fields (newsDTO, position,
 * imagePosition, parentNewsDTOs, atlasType), which the tests read after each navigation step.
 * Screens are opened by having the plain host activity call the static starter, then building an
 * AtlasContentActivity from the intent the host's shadow recorded.
 */
package com.jh.news.imageandtest.activity;

import static com.jh.news.NewsTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jh.common.bean.ContextDTO;
import com.jh.market.activity.MarketMainActivity;
import com.jh.news.R;
import com.jh.news.imageandtest.activity.AtlasContentActivity.AtlasType;
import com.jh.news.news.activity.NewsCommentActivity;
import com.jh.news.news.activity.NewsCommentListActivity;
import com.jh.news.news.db.NewsFavouriteDBHelper;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.v4.HomePaperActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubserver.HttpStub;
import stubserver.NewsStub;
import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AtlasContentActivityTest {
	/**
	 * The plain activity that calls ShowAtlasContentActivity, so that the intents it starts can be
	 * taken from its shadow.
	 */
	private Activity host;

	@Before
	public void setUp() {
		// Called before every test, and again within tests that removed a handler from
		// HttpStub.HANDLERS, after which the removed behaviour is expected back.
		StubServers.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Cleared after each test so that a value left on this static field does not reach later
		// tests.
		MarketMainActivity.userAppClass = null;
	}

	@Test
	public void photoNewsFromAColumnPagesToRecommendationsAndFlingsOn() throws Exception {
		HomePaperActivity home = launchHome();
		waitFor(() -> find(home.findViewById(R.id.content_frame), "图集：春日花海") != null);
		((View) find(home.findViewById(R.id.content_frame), "图集：春日花海").getParent()).performClick();
		waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
		AtlasContentActivity atlas = open(shadowOf(home).getNextStartedActivity());
		assertEquals("图集：春日花海", text(atlas, R.id.new_title));
		assertEquals("0条评论", text(atlas, R.id.tv_comment_info));
		// The column's photo news, in order, become the parent list that recommendations and
		// flings walk through.
		assertEquals(Arrays.asList("n3", "n6"), ids(AtlasContentActivity.parentNewsDTOs));
		ViewPager pager = (ViewPager) atlas.findViewById(R.id.layout_vp);
		pager.setCurrentItem(2);
		// Pager item 2 is the third photo; its caption is index/count, four spaces, then the text.
		assertEquals("3/3    游客在花海中拍照", text(atlas, R.id.text_view));
		pager.setCurrentItem(3);
		// Item 3 comes after the three photos and shows the recommendation layout, with the
		// caption hidden.
		assertEquals(View.VISIBLE, atlas.findViewById(R.id.atlascomtentrecommendlayout).getVisibility());
		assertEquals(View.GONE, atlas.findViewById(R.id.text_view).getVisibility());
		assertNotNull(find(pager, "图集：篮球联赛决赛"));
		((View) find(pager, "图集：城市夜景").getParent().getParent()).performClick();
		assertEquals(AtlasType.Recommend, AtlasContentActivity.atlasType);
		Intent recommended = shadowOf(atlas).getNextStartedActivity();
		// Choosing a recommendation sets newsDTO to it before the new screen runs.
		assertEquals("n6", AtlasContentActivity.newsDTO.getNewsId());
		open(recommended).findViewById(R.id.back).performClick();
		shadowOf(atlas).receiveResult(recommended, Activity.RESULT_CANCELED, null);
		// A cancelled result sent to the first screen puts newsDTO back to n3, the atlas that
		// screen shows.
		assertEquals("n3", AtlasContentActivity.newsDTO.getNewsId());
		fling(atlas, 300, 0);
		assertTrue(atlas.isFinishing());
		// Swiping from x 300 to 0 finishes the screen and moves newsDTO on to n6, the next entry
		// in the parent list.
		assertEquals("n6", AtlasContentActivity.newsDTO.getNewsId());
	}

	@Test
	public void anAtlasOpenedByIdStartsOnItsFirstPhotoAndComesBackToItself() throws Exception {
		// Sets the static parent list to n3 and n6 first; the screen opened by id afterwards for
		// n9 still restores n9 when it gets its result back.
		AtlasContentActivity.ShowAtlasContentActivity(host, 1, list("n3", "n6"), false, 1, AtlasType.Image, 0, null);
		AtlasContentActivity atlas = open(AtlasContentActivity.getIntent(host, "n9", "图集：周末集市", null));
		ViewPager pager = (ViewPager) atlas.findViewById(R.id.layout_vp);
		// An atlas opened by id starts on its first photo, item 0.
		assertEquals(0, pager.getCurrentItem());
		assertEquals("图集：周末集市", text(atlas, R.id.new_title));
		// The last item is the recommendation page.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		((View) find(pager, "图集：春日花海").getParent().getParent()).performClick();
		Intent recommended = shadowOf(atlas).getNextStartedActivity();
		assertEquals("n3", AtlasContentActivity.newsDTO.getNewsId());
		AtlasContentActivity shown = open(recommended);
		ViewPager inner = (ViewPager) shown.findViewById(R.id.layout_vp);
		inner.setCurrentItem(inner.getAdapter().getCount() - 1);
		((View) find(inner, "图集：城市夜景").getParent().getParent()).performClick();
		// Nested two levels deep: the inner screen gets its cancelled result first.
		shadowOf(shown).receiveResult(shadowOf(shown).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("n3", AtlasContentActivity.newsDTO.getNewsId()); // back on the recommendation it shows
		assertEquals(AtlasType.Recommend, AtlasContentActivity.atlasType);
		shadowOf(atlas).receiveResult(recommended, Activity.RESULT_CANCELED, null);
		// Each screen puts back its own news on a result, so the outer one returns to n9.
		assertEquals("n9", AtlasContentActivity.newsDTO.getNewsId());
	}

	@Test
	public void offlineThePhotosKeptShow() throws Exception {
		// The first open is made while a network is present; the second is made after the active
		// network is set to null and still shows the caption of the first photo.
		open(list("n9"), 0);
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AtlasContentActivity atlas = open(list("n9"), 0);
		assertEquals("1/2    周末集市人头攒动", text(atlas, R.id.text_view));
	}

	@Test
	public void praiseAndUnpraiseAndThePraiseIsKept() throws Exception {
		// Praise needs a signed-in user, whose id the stub records under the news id in PRAISES.
		signIn("赞者");
		AtlasContentActivity atlas = open(list("n9"), 0);
		View praise = atlas.findViewById(R.id.Praise);
		praise.performClick();
		waitFor(() -> "赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(praise.isSelected());
		assertTrue(NewsStub.PRAISES.get("n9").contains(ContextDTO.getUserId()));
		// A freshly opened screen reads the praise back and shows the button selected; clicking it
		// again removes the praise locally and on the stub.
		View again = open(list("n9"), 0).findViewById(R.id.Praise);
		waitFor(again::isSelected);
		again.performClick();
		waitFor(() -> "取消赞成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(again.isSelected());
		assertFalse(NewsStub.PRAISES.get("n9").contains(ContextDTO.getUserId()));
	}

	@Test
	public void favouriteAsksToSignInThenFollowsTheServer() throws Exception {
		AtlasContentActivity atlas = open(list("n12"), 0);
		View star = atlas.findViewById(R.id.btn_collect);
		star.performClick();
		// Before signing in, clicking the star only shows a toast and starts LoginActivity.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("com.jh.common.login.LoginActivity", shadowOf(atlas).getNextStartedActivity().getComponent().getClassName());
		signIn("收藏者");
		String user = ContextDTO.getUserId();
		star.performClick();
		// After signing in, one click writes both the local favourite record and the stub's
		// favourite map for this user.
		waitFor(() -> NewsFavouriteDBHelper.getInstance().isFavourite("n12", user) && NewsStub.FAVORITES.get(user).containsKey("n12"));
		assertTrue(star.isSelected());
		star.performClick();
		waitFor(() -> !NewsFavouriteDBHelper.getInstance().isFavourite("n12", user));
		assertFalse(star.isSelected());
		assertFalse(NewsStub.FAVORITES.get(user).containsKey("n12"));
	}

	@Test
	public void favouriteStateFromTheLocalRecordAndFromTheServer() throws Exception {
		signIn("状态");
		NewsFavouriteDBHelper.getInstance().insert("n6", ContextDTO.getUserId());
		// With the stub's favourite query removed, the star can be selected only from the local
		// record.
		HttpStub.HANDLERS.remove("QueryFavorite");
		View star = open(list("n6"), 0).findViewById(R.id.btn_collect);
		waitFor(star::isSelected);
		StubServers.start();
		NewsFavouriteDBHelper.getInstance().delete("n6", ContextDTO.getUserId(), null);
		// After the stubs restart and the local record is deleted, the selected star can come only
		// from the server's favourite map.
		NewsStub.FAVORITES.computeIfAbsent(ContextDTO.getUserId(), k -> new HashMap<String, String>()).put("n6", "2020-01-01 00:00:00");
		View set = open(list("n6"), 0).findViewById(R.id.btn_collect);
		waitFor(set::isSelected);
	}

	@Test
	public void aCommentIsPostedCountedAndListed() throws Exception {
		AtlasContentActivity atlas = open(list("n12"), 0);
		// The count the stub holds before posting; it is zero when the stub has no entry for n12.
		int count = NewsStub.COMMENTS.getOrDefault("n12", new ArrayList<String>()).size();
		waitFor(() -> text(atlas, R.id.tv_comment_info).equals(count + "条评论"));
		atlas.findViewById(R.id.btn_comment).performClick();
		ShadowActivity.IntentForResult started = shadowOf(atlas).getNextStartedActivityForResult();
		// The comment screen is started with request code 2, and when sent it finishes with result
		// code 100.
		assertEquals(2, started.requestCode);
		Intent write = started.intent;
		Activity comment = Robolectric.buildActivity(NewsCommentActivity.class, write).setup().get();
		((EditText) comment.findViewById(R.id.comment_content)).setText("拍得真好");
		comment.findViewById(R.id.comment_send).performClick();
		waitFor(comment::isFinishing);
		assertEquals(100, shadowOf(comment).getResultCode());
		shadowOf(atlas).receiveResult(write, 100, shadowOf(comment).getResultIntent());
		// Sending that result back makes the label show one more comment.
		assertEquals((count + 1) + "条评论", text(atlas, R.id.tv_comment_info));
		atlas.findViewById(R.id.tv_comment_info).performClick();
		Activity list = Robolectric.buildActivity(NewsCommentListActivity.class, shadowOf(atlas).getNextStartedActivity()).setup().get();
		waitFor(() -> ((ViewGroup) list.findViewById(R.id.comment_list)).getChildCount() > 0);
		// A comment row's text ends with a newline followed by the comment.
		assertTrue(((TextView) ((ViewGroup) list.findViewById(R.id.comment_list)).getChildAt(0)).getText().toString().endsWith("\n拍得真好"));
	}

	@Test
	public void aPhotoIsSavedOnceToTheGallery() throws Exception {
		// the gallery as on the devices the app targets (28): it takes the file's path
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
		AtlasContentActivity atlas = open(list("n3"), 0);
		atlas.findViewById(R.id.btn_download).performClick();
		waitFor(() -> "已保存至图库".equals(ShadowToast.getTextOfLatestToast()));
		// The path is read from the DATA column of the first gallery insert; it must lie under
		// /PhotoWallFalls/ on external storage and point to a non-empty file.
		String path = shadowOf(atlas.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA);
		assertTrue(path.startsWith(Environment.getExternalStorageDirectory() + "/PhotoWallFalls/") && new File(path).length() > 0);
		atlas.findViewById(R.id.btn_download).performClick();
		// A second click on the same photo gets the toast 已保存 instead.
		waitFor(() -> "已保存".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shareOffersTheAppsThatTakeText() throws Exception {
		List<ReturnNewsDTO> news = list("n9");
		// The title set here is the one that appears in the shared text.
		news.get(0).setTitle("图集：周末集市");
		AtlasContentActivity atlas = open(news, 0);
		View panel = atlas.findViewById(R.id.news_content_share);
		atlas.findViewById(R.id.btn_share).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// With no app taking text/plain, the panel still opens and a toast says so; a second click
		// hides it.
		assertEquals("没有可以分享的应用", ShadowToast.getTextOfLatestToast());
		atlas.findViewById(R.id.btn_share).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new android.content.pm.ActivityInfo();
		app.activityInfo.packageName = "com.example.mail";
		app.activityInfo.name = "com.example.mail.Send";
		app.nonLocalizedLabel = "邮件";
		// Registers one app that handles ACTION_SEND of text/plain, so the panel now lists it.
		shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
		atlas.findViewById(R.id.btn_share).performClick();
		// The title, a space, then the base address followed by "/AtlasBrowse?id=n9"; since the
		// base already ends with a slash, the URL has a double slash.
		String text = "图集：周末集市 http://127.0.0.1:18080//AtlasBrowse?id=n9";
		waitFor(() -> find(panel, text) != null);
		// The grid of apps is the panel's second child; clicking item 0 starts that app with the
		// text as EXTRA_TEXT.
		GridView grid = (GridView) ((ViewGroup) panel).getChildAt(1);
		grid.performItemClick(null, 0, 0);
		Intent sent = shadowOf(atlas).getNextStartedActivity();
		assertEquals("com.example.mail.Send", sent.getComponent().getClassName());
		assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void showClampsItsIndexIntoTheChosenList() {
		List<ReturnNewsDTO> image = list("n3", "n6");
		List<ReturnNewsDTO> recommend = list("n9", "n12");
		AtlasContentActivity.ShowAtlasContentActivity(host, 5, image, false, 0, AtlasType.Image, 0, null);
		// An index of 5 in a two-item list is clamped to 1, its last item.
		assertEquals(1, AtlasContentActivity.position);
		assertSame(image.get(1), AtlasContentActivity.newsDTO);
		AtlasContentActivity.ShowAtlasContentActivity(host, 0, image, false, 0, AtlasType.Recommend, -2, recommend);
		assertEquals(0, AtlasContentActivity.position);
		// With AtlasType.Recommend the last list becomes parentNewsDTOs; position ends at 0 though
		// -2 is passed, and newsDTO is that list's first item.
		assertSame(recommend, AtlasContentActivity.parentNewsDTOs);
		assertSame(recommend.get(0), AtlasContentActivity.newsDTO);
		// The screen is started for a result with request code 6000.
		assertEquals(6000, shadowOf(host).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void theHandlerStopsAtTheLastAndStepsBack() throws Exception {
		List<ReturnNewsDTO> image = list("n3", "n6");
		// Opened on n6, the last of the two news, and paged to item 2, where the rear arrowhead is
		// hidden.
		AtlasContentActivity atlas = open(image, 1);
		((ViewPager) atlas.findViewById(R.id.layout_vp)).setCurrentItem(2);
		assertEquals(View.GONE, atlas.findViewById(R.id.atlascontentrearrowhead).getVisibility());
		handler(atlas).sendEmptyMessage(AtlasContentActivity.FLUSH);
		idle();
		// FLUSH at the last news only shows a toast and leaves position, imagePosition and the
		// screen as they were.
		assertEquals("已经是最后啦!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, AtlasContentActivity.position);
		assertEquals(2, AtlasContentActivity.imagePosition);
		assertFalse(atlas.isFinishing());
		handler(atlas).sendEmptyMessage(AtlasContentActivity.FLUSHLEFT);
		idle();
		// FLUSHLEFT finishes the screen, steps newsDTO back to n3 and resets imagePosition to 0.
		assertTrue(atlas.isFinishing());
		assertSame(image.get(0), AtlasContentActivity.newsDTO);
		assertEquals(0, AtlasContentActivity.imagePosition);
		ViewPager pager = (ViewPager) open(shadowOf(atlas).getNextStartedActivity()).findViewById(R.id.layout_vp);
		// The screen it starts for that news opens on pager item 3.
		assertEquals(3, pager.getCurrentItem());
	}

	/**
	 * Starts the screen through the static starter in Image mode, with no recommendation list.
	 */
	private AtlasContentActivity open(List<ReturnNewsDTO> news, int position) throws Exception {
		AtlasContentActivity.ShowAtlasContentActivity(host, position, news, false, 0, AtlasType.Image, 0, null);
		return open(shadowOf(host).getNextStartedActivity());
	}

	private static AtlasContentActivity open(Intent intent) throws Exception {
		AtlasContentActivity atlas = Robolectric.buildActivity(AtlasContentActivity.class, intent).setup().get();
		// Waits until photos are shown: either the caption of the first photo or a pager already
		// moved past item 0, as for a screen opened on a later item.
		waitFor(() -> text(atlas, R.id.text_view).startsWith("1/") || ((ViewPager) atlas.findViewById(R.id.layout_vp)).getCurrentItem() > 0);
		return atlas;
	}

	/**
	 * Each DTO carries only its id; everything else is loaded by the screen from the stub.
	 */
	private static List<ReturnNewsDTO> list(String... ids) {
		List<ReturnNewsDTO> list = new ArrayList<ReturnNewsDTO>();
		for (String id : ids) {
			ReturnNewsDTO news = new ReturnNewsDTO();
			news.setNewsId(id);
			list.add(news);
		}
		return list;
	}

	private static List<String> ids(List<ReturnNewsDTO> list) {
		List<String> ids = new ArrayList<String>();
		for (ReturnNewsDTO news : list) {
			ids.add(news.getNewsId());
		}
		return ids;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static Handler handler(AtlasContentActivity atlas) throws Exception {
		// The private handler field is read by reflection so that tests can send FLUSH and
		// FLUSHLEFT directly.
		java.lang.reflect.Field field = AtlasContentActivity.class.getDeclaredField("handler");
		field.setAccessible(true);
		return (Handler) field.get(atlas);
	}

	private static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A quick horizontal swipe from x to toX. */
	private static void fling(Activity activity, float x, float toX) {
		// Down, move and up events 20 ms apart at a fixed y of 200, with the move halfway between
		// x and toX; the looper is idled afterwards so work posted by the gesture runs.
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x + toX) / 2, 200, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 200, 0));
		idle();
	}
}
