/*
 * Holds the news module's service addresses as interface constants. Most are built by appending a
 * fixed service path to URL_BASE, which AddressConfig resolves from the NewsAddress key. Others
 * use the Advertisement key, the DSSAddress key or the app address from AddressConfig, and one
 * share address is a fixed literal. Initialisers that call AddressConfig run once, when the
 * interface is first initialised, and the resulting strings then stay fixed for the life of the
 * process.
 */
package com.jh.news.com.utils;

import com.jh.common.app.application.AddressConfig;

/**
 * Members are implicitly public, static and final; a class that implements this interface can use
 * the names without qualifying them.
 */
public interface HttpUtil {
	/**
	 * A literal string is a compile-time constant, so its value is copied into each class that
	 * reads it, and reading it does not initialise the interface; changing it means recompiling
	 * those classes.
	 */
	public static final String URL_NEWS_SHARE = "http://shorturl.example/Pelmedor.JAP.ShortUrl.SV.ShortUrlManageSV.svc/GenShortUrl";

	/**
	 * Not a compile-time constant, since it comes from a method call; it is evaluated when the
	 * interface is initialised. The constants below refer to it by simple name, so it must stay
	 * declared above them. If getAddress returns null, Java string concatenation makes every
	 * dependent address start with the text null.
	 */
	public static final String URL_BASE = AddressConfig.getInstance()
			.getAddress("NewsAddress");

	/**
	 * Read from a separate AddressConfig key, so advertisement requests can use a different base
	 * than the news endpoints built on URL_BASE.
	 */
	public static final String URL_BASE_AD = AddressConfig.getInstance()
			.getAddress("Advertisement");

	/**
	 * Concatenation adds no separator, so each full address is exactly URL_BASE followed by this
	 * path text; any change to how the base ends changes every address built this way.
	 */
	public static final String FIRSTSUBSCRIPT = URL_BASE
			+ "/Pelmedor.AMP.News.SV.STNewsSV.svc/INewsStageTwo/FirstSubscript";

	// 图片的基地址
	public static final String URL_IMAGE_BASE = URL_BASE;

	// 查看用户的基本信息
	public static final String URL_QUERY_APPUSER_INFO = URL_BASE
			+ "/Pelmedor.AMP.News.SV.UserQuerySV.svc/IUserQuery/QueryAppUserInfo";

	// 查询收藏状态
	public static final String URL_GET_COLLECT_STATE = URL_BASE
			+ "/Pelmedor.AMP.News.SV.FavoritesQuerySV.svc/IFavoritesQuery/QueryFavorite";

	// 根据用户ID查询用户信息
	public static final String URL_QUERY_USER_INFO_BY_ID = URL_BASE
			+ "/Pelmedor.AMP.News.SV.UserQuerySV.svc/IUserQuery/QueryUserById";

	// 根据新闻ID查询新闻信息
	public static final String URL_QUERY_SINGLENEWS_INFO_BY_ID = URL_BASE
			+ "/Pelmedor.AMP.News.SV.AppNewsSV.svc/IAppNews/QueryNewsById";

	// 修改用户信息
	public static final String URL_UPDATE_USER_INFO = URL_BASE
			+ "/Pelmedor.AMP.News.SV.UserManagerSV.svc/IUserManager/UpdateUserInfo";

	// 获取需要配置的省市
	public static final String URL_PROVINCE_CITY = URL_BASE
			+ "/Pelmedor.AMP.News.SV.PaperQuerySV.svc/IPaperQuery/QueryDemonstratePapers";

	// 用户订阅报刊
	public static final String URL_SUBSCRIPTE_PAPER = URL_BASE
			+ "/Pelmedor.AMP.News.SV.PaperManagerSV.svc/IPaperManager/SubscriptionPaper";
	// 用户排序的报刊
	public static final String URL_MANAGE_PAPER_ORDER = URL_BASE
			+ "/Pelmedor.AMP.News.SV.PaperManagerSV.svc/IPaperManager/OrderPapers";
	// 根据城市名查询报刊名称
	public static final String URL_QUERY_PAPER_BY_CITY = URL_BASE
			+ "/Pelmedor.AMP.News.SV.PaperQuerySV.svc/IPaperQuery/QueryPaperByCity";

	// 根据报刊名关键字查询报刊名称
	public static final String URL_QUERY_PAPER_BY_KEY = URL_BASE
			+ "/Pelmedor.AMP.News.SV.PaperQuerySV.svc/IPaperQuery/SearchPapers";

	
	// 查询新闻，所有文章查询
	public static final String URL_SEARCH_NEWS = URL_BASE
			+ "/Pelmedor.AMP.News.SV.NewsQuerySV.svc/INewsQuery/SearchNewsInfos";
	
		// 查询新闻，所有文章查询
		public static final String URL_SEARCH_NEWS_SPECIL = URL_BASE
				+ "/Pelmedor.AMP.News.SV.AppNewsSV.svc/IAppNews/SearchNewsInfos";

	// 查询新闻，新闻版块查询
	public static final String URL_QUERY_NEWS = URL_BASE
			+ "/Pelmedor.AMP.News.SV.AppNewsSV.svc/IAppNews/AppParts";
	// 查询修改新闻
	public static final String URL_QUERYMODIFY_NEWS = URL_BASE
			+ "/Pelmedor.AMP.News.SV.AppNewsSV.svc/IAppNews/GetSyncData";
	// 同步修改新闻
	public static final String URL_SYNC_NEWS = URL_BASE
			+ "/Pelmedor.AMP.News.SV.AppNews2SV.svc/GetSyncData";
	// 查询热点新闻
	public static final String URL_QUERY_HOT_SPOT_NEWS = URL_BASE
			+ "/Pelmedor.AMP.News.SV.NewsQuerySV.svc/INewsQuery/GetHotspotNews";

	// 添加收藏新闻
	public static final String URL_MANAGE_ADD_TO_FAVOURITE = URL_BASE
			+ "/Pelmedor.AMP.News.SV.FavoritesManagerSV.svc/IFavoritesManager/AddAppFavorite";
	//点赞
	public static final String URL_MANAGE_PRAISE = URL_BASE
			+ "/Pelmedor.AMP.News.SV.NewsManagerSV.svc/INewsManager/UpdateNewsPraises";
	
	// 查询我的收藏夹
	public static final String URL_QUERY_MY_FAVOURITES = URL_BASE
			+ "/Pelmedor.AMP.News.SV.FavoritesQuerySV.svc/IFavoritesQuery/GetAppFavorites";

	// 取消收藏
	public static final String URL_MANAGE_REMOVE_FAVOURITE = URL_BASE
			+ "/Pelmedor.AMP.News.SV.FavoritesManagerSV.svc/IFavoritesManager/RemoveAppFavorite";

	// 查询新闻评论
	public static final String URL_QUERY_NEWS_COMMENTS = URL_BASE
			+ "/Pelmedor.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryNewsComments";

	// 查询新闻评论的新接口
	public static final String URL_QUERY_NEWS_COMMENTS_NEW = URL_BASE
			+ "/Pelmedor.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryAppNewsCommentsNew";

	// 查询新闻评论 回复 的路径
	public static final String URL_QUERY_NEWS_REPLY = URL_BASE
			+ "/Pelmedor.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryAppNewsReplyComments";

	// 查询我的评论
	public static final String URL_QUERY_MYCOMMENTS = URL_BASE
			+ "/Pelmedor.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryAppUserCommentsExReplayNew";

	// 新闻栏目状态
	public static final String MY_COMMENT_TYPE = URL_BASE
			+ "/Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryPartStatus";

	// 同步我的评论
	public static final String URL_SYNC_MYCOMMENTS = URL_BASE
			+ "Pelmedor.AMP.News.SV.AppNews2SV.svc/GetCommentSyncData";

	// 查询我的评论
	public static final String URL_QUERY_MY_COMMENTS = URL_BASE
			+ "/Pelmedor.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryUserComments";

	// 查询回复我的评论
	public static final String URL_QUERY_REPLYMY_COMMENTS = URL_BASE
			+ "Pelmedor.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryAppReplyUserComments";

	// 查询我的评论
	public static final String URL_QUERY_MYAPP_COMMENTS = URL_BASE
			+ "/Pelmedor.AMP.News.SV.CommentQuerySV.svc/ICommentQuery/QueryAppUserComments";

	// 发表评论
	public static final String URL_MANAGE_POST_COMMENTS = URL_BASE
			+ "/Pelmedor.AMP.News.SV.CommentManagerSV.svc/ICommentManager/SendComment";

	// 上传用户头像
	public static final String URL_MANAGE_POST_USER_PHOTO = URL_BASE
			+ "/Pelmedor.AMP.News.SV.UserManagerSV.svc/IUserManager/SetUserPhotoBase64";

	// 删除评论
	public static final String URL_MANAGE_DELETE_COMMENTS = URL_BASE
			+ "/Pelmedor.AMP.News.SV.CommentManagerSV.svc/ICommentManager/DeleteComment";

	// 清空评论
	public static final String URL_MANAGE_CLEAR_COMMENTS = URL_BASE
			+ "/Pelmedor.AMP.News.SV.CommentManagerSV.svc/ICommentManager/DeleteAllComments";

	// 新闻浏览器
	public static final String URL_NEWS_BROWSER = URL_BASE
			+ "/Newsbrowse/GetNews?id=";

	/**
	 * Like the others, this is fixed at interface initialisation, so a later change to the
	 * configured news address does not reach it. Two of the constants that follow switch to the
	 * app address and the DSSAddress key instead of URL_BASE.
	 */
	public static final String URL_NEWS_APPLY_COMPANY_INFO = URL_BASE
			+ "Pelmedor.AMP.News.SV.EnterpriseManagerSV.svc/Enterprise/ApplyPapaer";

	// 获取启动页的图片
	public static final String GetAppPackFaceStartImg = AddressConfig
			.getInstance().getAPPAddress()
			+ "Pelmedor.AMP.App.BP.AppManagerBP.svc/GetAppPackFaceStartImg";
	
	//查询在线人数
	public static final String QUERY_ONLINE_NUMBER = AddressConfig
	.getInstance().getAddress("DSSAddress") + "pelmedor.amp.dss.sv.dsssv.svc/getonlinenumber";
	
	//图说新闻发布接口
	public static final String SEND_REVELATIONS = URL_BASE + "Pelmedor.AMP.News.SV.AppNews2SV.svc/SendRevelations";
	
	//图说新闻删除接口
	public static final String DELETE_REVELATIONS = URL_BASE + "Pelmedor.AMP.News.SV.AppNews2SV.svc/DeleteRevelations";
	
	//图说新闻清空接口
	public static final String DELETE_ALL_REVELATIONS = URL_BASE + "Pelmedor.AMP.News.SV.AppNews2SV.svc/DeleteAllRevelations";
	
	//图说新闻查询接口
	public static final String QUERY_REVELATIONS = URL_BASE + "Pelmedor.AMP.News.SV.AppNews2SV.svc/QueryRevelations";
	
	//接口描述：根据App的ID 获取默认的栏目页
	public static final String GET_AUTO_CONTENT_BY_APPID = URL_BASE + "Pelmedor.AMP.News.SV.AppNews2SV.svc/GetAutoContentByAppId";
	
	//查询需要推荐的新闻
	public static final String QUERYRECOMMEND =  URL_BASE+ "Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryRecommends";
	//检查某个APP是否已停用
	public static final String CHECKAPPISSTOP = URL_BASE+ "Pelmedor.AMP.News.SV.AppNews3SV.svc/CheckApp";
	//查询栏目
	public static final String QUERYFIRSTPARTID = URL_BASE+ "Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryFirstPartId";
	//查询所有栏目
	public static final String QUERYFIRSTPARTS = URL_BASE+ "Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryFirstPartsAll";
	//查询栏目
	public static final String QUERYPARTSCAR = URL_BASE+ "Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryPartsCar";
	//查询图文新闻
	public static final String QUERYPHOTOS = URL_BASE+ "Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryPhotos";
	//按栏目查询新闻
	public static final String QUERYPARTS = URL_BASE+ "Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryParts";
	//查询首页新闻
	public static final String QUERYFIRSTCARPAGE = URL_BASE+ "Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryFirstCarPage";
	//查询首页
	public static final String QUERYFIRSTPAGE = URL_BASE+ "Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryFirstPage";
	//接口描述：根据ID 获取每个新闻的查看数
	public static final String QUERYVIEWCOUNT = URL_BASE+ "Pelmedor.AMP.News.SV.AppNews3SV.svc/QueryViewCount";
	
	/**
	 * 收藏数
	 */
	public static final String QUERYFAVORITECOUNT = URL_BASE+ "/Pelmedor.AMP.News.SV.FavoritesQuerySV.svc/IFavoritesQuery/QueryFavoriteCount";
	
	/**
	 * A compile-time int constant, inlined into callers just like URL_NEWS_SHARE, so changing it
	 * means recompiling the classes that read it; its meaning is set by the code that reads it.
	 */
	public static final int POST_PHOTO_READ_TIME = 30000;
}
