/*
 * Gathers the app's fixed settings as static constants: the server endpoint, the preference file
 * name, the storage folder and database table names, request URL templates, text sizes and
 * preference key names. Each URL template appends an op query to SERVER_PATH and leaves numbered
 * placeholders such as {0} and {1}, which callers fill in order. Every value is a compile-time
 * constant, so the compiler inlines it into calling classes, and a change needs those classes
 * recompiled.
 */
package com.pelsanor.entity;

public class AppConfig {
	public static final String SERVER_PATH = "http://api.example/Handler.ashx";
	/**
	 * Holds the same string as PACK_NAME, so the preference file is named after the package.
	 */
	public static final String SHARED_PREFERENCES = "com.obrerix";
	public static final String SD_CARD_FOLDER = "MyCnblogs";
	public static final String ERROR_LOG_NAME = "error.log";
	public static final String PACK_NAME = "com.obrerix";// 包名
	public static final String DATA_BASE_NAME = "CnblogsDataBase";
	public static final String DB_CONTENT_TB = "DbContentTb";
	public static final String DB_BLOG_LINE_TB = "DbBlogLineTb";
	public static final String DB_NEW_LINE_TB = "DbNewLineTb";
	public static final String DB_FAVORITE_TB = "DbFavoriteTb";
	public static final String DB_COMMENT_QUEUE_TB = "DbCommentQueueTb";
	public static final String DB_BLOG_DRAFT_TB = "DbBlogDraftTb";
	public static final String DB_DownLoad_TB = "filedownlog";
	/**
	 * Joined with SERVER_PATH at compile time; changing SERVER_PATH alters every URL constant
	 * below.
	 */
	public static final String GETTIMELINE_URL = SERVER_PATH
			+ "?op=GetTimeLine";
	public static final String GETNEWLINE_URL = SERVER_PATH + "?op=GetNewLine";
	public static final String GETBLOGDETAIL_URL = SERVER_PATH
			+ "?op=GetBlogContent&blog_id={0}";
	public static final String GETNEWDETAIL_URL = SERVER_PATH
			+ "?op=GetNewContent&news_id={0}";
	public static final String GET_BLOG_COMMENT_LINE_URL = SERVER_PATH
			+ "?op=GetBlogComment&comment_id={0}&page={1}";
	public static final String GET_NEW_COMMENT_LINE_URL = SERVER_PATH
			+ "?op=GetNewComment&comment_id={0}&page={1}";
	/**
	 * Takes six arguments, {0} through {5}. The news variant below takes five because it has no
	 * blogApp.
	 */
	public static final String SEND_BLOG_COMMENT = SERVER_PATH
			+ "?op=SendBlogComment&sid={0}&postId={1}&commendBody={2}&parentCommentID={3}&is_add_from={4}&blogApp={5}";
	public static final String SEND_NEWS_COMMENT = SERVER_PATH
			+ "?op=SendNewsComment&sid={0}&postId={1}&commendBody={2}&parentCommentID={3}&is_add_from={4}";
	public static final String ADD_FAVORITE = SERVER_PATH
			+ "?op=AddFavorite&sid={0}&title={1}&url={2}";
	public static final String DELETE_FAVORITE = SERVER_PATH
			+ "?op=DeleteFavorite&sid={0}&favoid={1}";
	public static final String GET_FAVORITE_LINE = SERVER_PATH
			+ "?op=GetFavLine&sid={0}&page={1}";
	public static final String USER_LOGIN = SERVER_PATH
			+ "?op=UserLogin&username={0}&pwd={1}&aid={2}&authcode={3}";
	public static final String DELETE_BLOG = SERVER_PATH
			+ "?op=DeleteBlog&sid={0}&entryID={1}";
	/**
	 * Built from three string pieces into one template with nine placeholders, {0} to {8}, in the
	 * same order as the first nine fields of BlogPublicEntry.
	 */
	public static final String SEND_BLOG_PUBLIC = SERVER_PATH
			+ "?op=SendBlogPublic&sid={0}&txbTitle={1}&EditorBody={2}"
			+ "&name_site_categroy={3}&txbExcerpt={4}&txbTag={5}&cbHomeCandidate={6}"
			+ "&cbIsPublishToSiteHome={7}&chkDisplayHomePage={8}";
	public static final String SEND_ERROR_MSG = SERVER_PATH
			+ "?op=SendErrorMsg&error={0}";
	public static final String GET_AUTHOR_SEARCH = SERVER_PATH
			+ "?op=AuthorSearch&key={0}";
	public static final String GET_BLOG_SEARCH = SERVER_PATH
			+ "?op=BlogSearch&key={0}&page={1}";
	public static final String GET_CONTENT_FROM_SEARCH = SERVER_PATH
			+ "?op=GetContentFromSearch&blog_url={0}";
	public static final String GET_USER_INFO = SERVER_PATH
			+ "?op=GetUserInfo&blogapp={0}";
	public static final String GET_HOME_PAGE_LINE = SERVER_PATH
			+ "?op=GetHomePage&blogapp={0}&page={1}";
	public static final String DELETE_COMMENT = SERVER_PATH
			+ "?op=DeleteComment&sid={0}&commentId={1}";
	public static final String GET_CHECK_VERSION_RESULT = SERVER_PATH
			+ "?op=CheckVersion&fromversion={0}";
	public static final String GET_FEED_BACK_RESULT = SERVER_PATH
			+ "?op=FeedBack&con={0}";
	public static final String GET_ING_LINE = SERVER_PATH
			+ "?op=GetIngLine&sid={0}&page={1}";
	public static final String GET_ING_COM_LINE = SERVER_PATH
			+ "?op=GetIngCom&sid={0}&ingid={1}";
	public static final String SEND_ING_PUBLIC = SERVER_PATH
			+ "?op=SendIngPublic&sid={0}&content={1}";
	public static final String SEND_ING_COM = SERVER_PATH
			+ "?op=SendIngCom&sid={0}&ContentId={1}&ReplyTo={2}&ParentCommentId={3}&Content={4}";
	public static final String DELETE_ING = SERVER_PATH
			+ "?op=DeleteIng&sid={0}&ingid={1}";
	public static final String DELETE_ING_COMMENT = SERVER_PATH
			+ "?op=DeleteIngComment&sid={0}&commentId={1}";
	public static final String GET_USER_CENTER = SERVER_PATH
			+ "?op=GetUserCenter&sid={0}&uid={1}";
	// control
	public static final int TEXT_SIZE_BIG = 12;
	/**
	 * Plain integer size values, distinct from the key names below.
	 */
	public static final int TEXT_SIZE_MIDDLE = 9;
	public static final int TEXT_SIZE_SMALL = 7;
	/**
	 * These and the following constants are preference key names, not stored values.
	 */
	public static final String CUR_TEXT_SIZE = "CurTextSize";
	public static final String IS_SHOW_PIC = "IsShowPic";
	public static final String IS_DARK_STATE = "IsDarkState";
	public static final String IS_FULL_SCREEN = "IsFullScreen";
	// push
	public static final String CHANNEL_INDEX = "ChannelIndex";
	/**
	 * Key name for a flag marking that new favourites exist.
	 */
	public static final String HAS_NEW_FAVO = "HasNewFavo";

	// user
	public static final String SESSION_ID = "SessionID";
	/**
	 * Key names for the stored user session and profile values.
	 */
	public static final String NICK_NAME = "NickName";
	public static final String USER_ID = "UserID";
	public static final String USER_NAME = "UserName";
	public static final String USER_AVATAR = "UserAvatar";

}
