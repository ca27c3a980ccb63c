/*
 * Runs the newspaper home screen as a sliding-menu activity: the left pane holds a
 * SlideMenuFragment and the main pane holds the current BaseFragment. Both fragments, and the
 * SlidingMenu, live in static fields, so a recreated activity reuses them until exit() clears
 * them. onCreate shows a loading dialog, builds the bottom tab bar from a table order parsed from
 * XML, then either reattaches a surviving content fragment or loads the first part through Call.
 * One Handler turns delayed messages into UI steps: it clears the back-press exit flag, dismisses
 * the dialog, and shows the no-data panel.
 */
package com.jh.news.v4;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.jh.common.application.IUserInfo;
import com.jh.common.application.PublicApplication;
import com.jh.common.appmanager.AppManager;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.market.activity.MarketMainActivity;
import com.jh.news.R;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.com.utils.Utils;
import com.jh.news.com.view.ProgressDialog;
import com.jh.news.disclose.activity.NewsDisclosedActivity;
import com.jh.news.imageandtest.activity.BaseFragment;
import com.jh.news.imageandtest.activity.SlideMenuFragment;
import com.jh.news.imageandtest.activity.SlidiTemType_ListFragment;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.news.utils.ActivityUtil;
import com.jh.news.news.view.HomeButtonView;
import com.jh.news.v4.table.CusTomTable;
import com.jh.news.v4.table.CustomHtmlUrlActivity;
import com.jh.news.v4.table.TableManager;
import com.jh.news.v4.table.TableParser;
import com.pelmedor.gold.GoldMainActivity;

import java.util.List;

/**
 * 报纸主页面
 * 
 * 
 */
public class HomePaperActivity extends SlidingFragmentActivity implements
		SlideMenuFragment.IGetFristPartDtoCall {
 
	/**
	 * Shared by every instance of this activity; onCreate creates it only when null and
	 * re-registers this instance as its callback, and only exit() clears it.
	 */
	public static SlideMenuFragment menuFragment;

	/**
	 * Sent 2000 ms after the first back press; handling it resets isExit, which closes the
	 * double-press window.
	 */
	public static final int EXITAPPLICATION = 1000;
	/**
	 * Handling this dismisses the loading dialog; it is always queued 10 ms ahead rather than run
	 * inline.
	 */
	private static final int LOADMAKE = 0x29c;
	/**
	 * Handling this shows the netnotdate panel and queues LOADMAKE if the dialog is still up, so
	 * it also ends a load that never finished.
	 */
	private static final int VISIBLEKU = 0x376;
	/**
	 * True only during the two seconds after a first back press; a second back press in that
	 * window calls exit().
	 */
	private boolean isExit = false;

	public static boolean isMenu = false;
	private static SlidingMenu mSlidingMenu;
	public static BaseFragment baseFragment;
	
	//通知栏目ID
	public static String notificationPartID;
	
	private TextView defaultpapertitle;

	private ProgressDialog progressDialog;
	private LinearLayout netnotdate;

	private Activity activity;
	
	// 首页 底部菜单组件
	private HomeButtonView home, revelations, custom, gold, more;
 

	/**
	 * Returning false lets the Handler's own handleMessage run too, which adds nothing because it
	 * is not overridden here.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == EXITAPPLICATION) {
				isExit = false;
			}
			if (msg.what == LOADMAKE && progressDialog != null) {
				progressDialog.dismiss();
			}
			// The panel is made visible on every VISIBLEKU, whichever path sent it; nothing in
			// this class hides it again.
			if (VISIBLEKU == msg.what) {
				if (netnotdate != null) {
					netnotdate.setVisibility(View.VISIBLE);
				}
				if (progressDialog != null && progressDialog.isShowing()) {
					handler.sendEmptyMessageDelayed(LOADMAKE, 10);
				}
			}
			return false;
		}
	});
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		((PublicApplication)HomePaperActivity.this.getApplication()).setRootActivity(HomePaperActivity.this);
		MarketMainActivity.userAppClass = HomePaperActivity.this.getClass();
		AppManager.getInstance().setRootActivity( this);
		
		progressDialog=new ProgressDialog(this,true);
		progressDialog.setMessage(getString(R.string.loading));
		// Stays on screen until a LOADMAKE arrives from Call, switchRightFragment or a VISIBLEKU.
		progressDialog.show();
		// The static fragment survives recreation; setting the callback on every create makes Call
		// reach the live activity, not a destroyed one.
		if (menuFragment == null) {
			menuFragment = new SlideMenuFragment();
		}
		menuFragment.setIGetFristPartDtoCall(this);

		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
 
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		
		Point point=getScreen();
		activity = HomePaperActivity.this; 
		isMenu = true;
		// The menu pane takes 70% of the screen width, e.g. 1080 px wide gives (int)(756.0) = 756
		// px; a width of zero or less falls back to 260 px.
		if (point.x > 0) {
			mSlidingMenu.setBehindWidth((int) (point.x * 0.7f));
		} else {
			mSlidingMenu.setBehindWidth(260);
		}
		//设置主页布局、左侧滑出布局
		setContentView(R.layout.content_frame);
		setBehindContentView(R.layout.menu_frame);
		//初始化控件
		initView();
		
		// commitAllowingStateLoss lets the commit go through even if the activity state has
		// already been saved.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, menuFragment)
				.commitAllowingStateLoss();
		 
		// A content fragment left from an earlier instance is put back at once, without waiting
		// for menu data.
		if (baseFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, baseFragment)
					.commitAllowingStateLoss();
		} else {
			// While the menu is still loading nothing is scheduled here, so the content depends on
			// the menu fragment invoking Call. If loading is over but no first part exists, the
			// no-data panel appears after 10 seconds.
			if (menuFragment.getLoadingType() != SlideMenuFragment.LoadingType.Loading) {
				if(menuFragment.getFristLoadingData()!=null){
					this.Call(menuFragment.getFristLoadingData());
				}else{
					handler.sendEmptyMessageDelayed(VISIBLEKU, 10000);
				}

			}
		}
		 

	}

	private void initView() {

		netnotdate = (LinearLayout) findViewById(R.id.netnotdate);
		defaultpapertitle = (TextView) findViewById(R.id.defaultpapertitle);
		
		//底部菜单
		final View menuView = findViewById(R.id.home_show_menu_new);
		
		
		ImageView slidmenubut=(ImageView) findViewById(R.id.slidmenubut);

		if( menuView!=null){
			
			// The callback is set before setTableOrder, so it is already in place when
			// TableManager reports the tab order and whether a custom tab exists.
			TableManager.getTableManager().setUpdateTableLayout(new TableManager.IUpdateTableLayout() {
				
				@Override
				public void initMenuHasNotCustomTable(List<CusTomTable> order,View menuView) {
					initMenuViewNew(order,menuView,false);
				}
				
				@Override
				public void initMenuHasCustomTable(List<CusTomTable> order,View menuView) {
					initMenuViewNew(order,menuView,true);
				}
			});
			TableParser parser = TableParser.getParser();
			TableManager.getTableManager().setTableOrder(
					parser.getCusTomTableFromXML(),menuView);
		
		}
		setTitle();
		slidmenubut.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		
		// Tapping the no-data panel asks the menu fragment to load its data again, the same action
		// as the home tab.
		netnotdate.setOnClickListener(onClickListener);
	 
	}

	private void setTitle(){
		// Without a default newspaper the title keeps whatever text the layout gives it.
		if( NewsApplication.existDefaultNewsId()){
			defaultpapertitle.setText(NewsApplication.getDefaultNewspaperName());
		}
	}
	/**
	 * 初始化更新底部菜单
	 * @param order
	 * @param menuView
	 * @param hasCustom
	 */
	private void initMenuViewNew(List<CusTomTable> order,View menuView,boolean hasCustom){
		LinearLayout view_1 = (LinearLayout) menuView.findViewById(R.id.home_option_menu_1);
		LinearLayout view_2 = (LinearLayout) menuView.findViewById(R.id.home_option_menu_2);
		LinearLayout view_3 = (LinearLayout) menuView.findViewById(R.id.home_option_menu_3);
		LinearLayout view_4 = (LinearLayout) menuView.findViewById(R.id.home_option_menu_4);
		LinearLayout view_5 = (LinearLayout) menuView.findViewById(R.id.home_option_menu_5);

		// The fifth slot is shown only when a custom tab exists; entries past the fifth are
		// ignored by the switch below.
		if( hasCustom ){
			view_5.setVisibility(View.VISIBLE);
		}else{
			view_5.setVisibility(View.GONE);
		}
		// List position picks the slot: index 0 goes to home_option_menu_1 and index 4 to
		// home_option_menu_5.
		for( int i = 0;i < order.size();i++){
			CusTomTable cusTomTable=order.get(i);
			switch (i) {
			case 0:
				addView(view_1,cusTomTable);
				break;
			case 1:
				addView(view_2,cusTomTable);
				break;
			case 2:
				addView(view_3,cusTomTable);
				break;
			case 3:
				addView(view_4,cusTomTable);
				break;
			case 4:
				addView(view_5,cusTomTable);
				break;
			default:
				break;
			}
		}
	}
	
	private void addView(LinearLayout view,final CusTomTable cusTomTable) {
		View view_n;
		// Icon types 0 to 4 pick home, revelations, gold, more and custom; any other value adds no
		// view. Each field keeps only the button inflated last for its type.
		switch (cusTomTable.getCusTomIconType()) {
		case 0:
			view_n = View.inflate(activity, R.layout.home_option_menu_new_home, null);
			view.addView(view_n);
			home = (HomeButtonView) view_n.findViewById(R.id.home_iv);
			home.setText(cusTomTable.getName());
			// The home tab shares onClickListener, so it reloads the menu data instead of opening
			// a screen.
			home.setOnClickListener(onClickListener);
			break;
		case 1:
			view_n = View.inflate(activity, R.layout.home_option_menu_new_revelations, null);
			view.addView(view_n);
			revelations = (HomeButtonView) view_n.findViewById(R.id.revelations_iv);
			// The name is kept in the static NewsApplication.baoliao; a null or blank name is
			// replaced there by the default string, e.g. "  " becomes report_name_default.
			NewsApplication.baoliao =cusTomTable.getName();
			if( NewsApplication.baoliao == null || TextUtils.isEmpty(NewsApplication.baoliao.trim())){
				NewsApplication.baoliao = getString(R.string.report_name_default);
			}
			revelations.setText(NewsApplication.baoliao );
			revelations.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
						startRevelation();
				}
			});
			break;
		case 2:
			view_n = View.inflate(activity, R.layout.home_option_menu_new_gold, null);
			view.addView(view_n);
			gold = (HomeButtonView) view_n.findViewById(R.id.gold_iv);
			gold.setText(cusTomTable.getName());
			gold.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
						startGold();				
				}
			});
			break;
		case 3:
			view_n = View.inflate(activity, R.layout.home_option_menu_new_more, null);
			view.addView(view_n);
			more = (HomeButtonView) view_n.findViewById(R.id.more_iv);
			more.setText(cusTomTable.getName());
			more.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startSetting();
				}
			});
			break;
		case 4:
			// bgOrder picks one of three custom layouts; any value other than 2 or 3 uses the
			// first layout.
			int type=cusTomTable.getBgOrder();
			if( type==1){
				view_n = View.inflate(activity, R.layout.home_option_menu_new_custom, null);
			}else if( type==2){
				view_n = View.inflate(activity, R.layout.home_option_menu_new_custom_2, null);
			}else if( type==3){
				view_n = View.inflate(activity, R.layout.home_option_menu_new_custom_3, null);
			}else{
				view_n = View.inflate(activity, R.layout.home_option_menu_new_custom, null);
			}
			
			view.addView(view_n);
			custom = (HomeButtonView) view_n.findViewById(R.id.custom_iv);
			custom.setText(cusTomTable.getName());
			custom.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
			 
					startCustomUrl(cusTomTable);
					 
				}
			});
			break;
 
		}
	}
	
	/**
	 * 设置
	 */
	protected void startSetting() {
		Intent intent = new Intent(activity, SettingActivity.class);
		startActivity(intent);
	}
	 
	
	/**
	 * 自定义URL
	 */
	protected void startCustomUrl(CusTomTable cusTomTable) {
		Intent intent = new Intent(activity,CustomHtmlUrlActivity.class);
		// The CusTomTable travels as an intent extra, so it must be Serializable or Parcelable for
		// putExtra to accept it.
		intent.putExtra("custom", cusTomTable);
		startActivity(intent);
		
	}

	/**
	 * 金币
	 */
	protected void startGold() {
		
		((PublicApplication)HomePaperActivity.this.getApplicationContext()).getUserInfo(
				new IUserInfo() {
					
					@Override
					public void userInfo(String userId, String userName,
							String photo) {
						// The gold screen opens only once the application delivers user info; the
						// id, name and photo it passes are not used.
						GoldMainActivity.startGoldApp(activity); 
 
					}
				});
		
		 
	}
	
	/**
	 * 爆料
	 */
	protected void startRevelation() {
		// A logged-in user gets the red dot cleared and the disclosure screen opened; anyone else
		// is sent to login and must tap the tab again afterwards.
		if (ILoginService.getIntance().isUserLogin() ) {
			revelations.setVisiblePoint(View.INVISIBLE);
			ActivityUtil.show(activity, NewsDisclosedActivity.class);
		} else {
			Intent intent = new Intent(activity,LoginActivity.class);
			startActivity(intent);
		}
	}


	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			menuFragment.getLoadData();
		}
	};
	
	
	/** 打开侧滑栏 */
	@Override
	public void toggle() {
		// Closing is instant (showContent(false)); opening is animated (showMenu(true)).
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent(false);
		} else {
			mSlidingMenu.showMenu(true);
		}

	}
	/**
	 * 取消红点提示
	 */
	public void RemovehasNew(String parentId,String partId,boolean isClear){
		if (menuFragment != null) {
			menuFragment.RemoveHews( parentId, partId,isClear);
		}
	}
	/**
	 * 设置进入模式
	 * @param isTouch	false禁止滑动;true全屏模式
	 */
	public void setTouchModeFullscreen(boolean isTouch){
		if(isTouch==true){
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}else{
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		}
	}
	/**
	 * 初始化全屏模式
	 */
	public void initTouchModeFullscreen(){
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Every key-up goes to the content fragment first and its result is ignored, so the
		// fragment sees back presses even when the activity consumes them.
		if(baseFragment!=null){
			baseFragment.onKeyUp(keyCode,event);
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes an open menu first and goes no further.
			if(mSlidingMenu.isMenuShowing()){
				mSlidingMenu.showContent(false);
				return true;
			} 
			if (!isExit) {
				isExit = true;
				Toast.makeText(this, getString(R.string.press_again_shut_down), Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessageDelayed(EXITAPPLICATION, 2000);
				return true;
			}
			// A second back press inside the window tears down both fragments, then falls through
			// to super.onKeyUp for the default back handling.
			exit();
		}
		return super.onKeyUp(keyCode, event);

	}
	private void exit() {

		// Nulling the static fragments makes the next onCreate build new ones instead of reusing
		// torn-down ones.
		if(menuFragment!=null){
			menuFragment.exit();
			menuFragment=null;
		}
		if(baseFragment!=null){
			baseFragment.fragmentExit();
			baseFragment=null;
		}
		
		// Only a hint to the runtime; collection is not guaranteed.
		System.gc();

	}

	/**
	 * 切换右侧Fragment
	 * @param fragment 修改实例
	 */
	public void switchRightFragment(BaseFragment fragment) {
		
		// Any exception is swallowed: if the replace fails, the old fragment has already been told
		// to exit but baseFragment still points to it.
		try {
			mSlidingMenu.showContent(false);
			if (baseFragment != null) {
				baseFragment.fragmentExit();
			}
			initTouchModeFullscreen();
			// Allows state loss, so a switch after the state was saved still takes place.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment).commitAllowingStateLoss();
			baseFragment = fragment;
			if (progressDialog != null && progressDialog.isShowing()) {
				handler.sendEmptyMessageDelayed(LOADMAKE, 10);
			}
			// VISIBLEKU follows every switch after 50 ms, so the dialog is dismissed even if
			// LOADMAKE was never queued.
			handler.sendEmptyMessageDelayed(VISIBLEKU, 50);
		} catch (Exception e) {
		}
	}
	
 

	@Override
	public void Call(SideiItemDto itemDto) {//默认加载报纸
		String partid = "";
		if (itemDto != null) {
			partid = itemDto.getPartId();
		}
		// A null item or empty part id skips loading and only shows the no-data panel after 50 ms.
		if (TextUtils.isEmpty(partid)) {
			// 提示没有内容
			handler.sendEmptyMessageDelayed(VISIBLEKU, 50);
		} else {
			ActivityManager am=(ActivityManager)getSystemService(ACTIVITY_SERVICE); 
			 // Entry 0 is the top task; an empty list throws IndexOutOfBoundsException, which the
			 // catch below logs, leaving the content unchanged.
			 List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(10); 
			try {
			
				// The fragment is only attached while this activity is top of the task, so a late
				// callback while another screen is shown changes nothing. An existing baseFragment
				// is kept, not replaced with the new part: when it is already shown it is detached
				// and attached again, which builds its view anew and loads its news again.
				if(list.get(0).topActivity.getClassName().equals("com.jh.news.v4.HomePaperActivity")){
					
					if (baseFragment == null && partid.length() > 0) {
						baseFragment = new SlidiTemType_ListFragment(partid, null);
					}  
					// An already added fragment is detached and attached again, which rebuilds its
					// view; otherwise it is put into the content frame.
					if (baseFragment.isAdded()) {
						getSupportFragmentManager().beginTransaction().detach(baseFragment)
								.attach(baseFragment).commitAllowingStateLoss();
					} else {
						getSupportFragmentManager().beginTransaction()
								.replace(R.id.content_frame, baseFragment)
								.commitAllowingStateLoss();
					}

					if (progressDialog != null && progressDialog.isShowing()) {
						handler.sendEmptyMessageDelayed(LOADMAKE, 10);
					}
				}
			
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent on every non-empty part id, whether the fragment was attached or not.
			handler.sendEmptyMessageDelayed(VISIBLEKU, 50); 
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
 
	/**
	 * 获取屏幕宽和高
	 * @return 返回屏幕宽和高
	 */
	public  Point getScreen(){
		// The size is read from the Display in pixels, e.g. a 1080 × 1920 screen gives Point(1080,
		// 1920).
		Display display =Utils.getScreenWidthAndHeight(HomePaperActivity.this);
			Point point = new Point(display.getWidth(),display.getHeight());
			return point;
		}
	/**
	 * 获取右侧的Fragment
	 * @return baseFragment	右侧Fragment
	 */
	public BaseFragment getBaseFragment(){
		return baseFragment;
		
	}
	/**
	 * 通知右侧Fragment栏目有新消息
	 */

	public void hasNews(String partId ){

		if (baseFragment != null) {
			baseFragment.hasNews(partId);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Clears the AppManager root set in onCreate so it does not keep pointing to a destroyed
		// activity.
		AppManager.setRootActivity(null);
		super.onDestroy();
	}
 
}
