/*
 * The Application: holds the logged-in user, the open screens, the last position and the
 * address of a new version, and sets up the image loader at start.
 */
package cn.obsabex.jiaoyuhao;

import android.app.Activity;
import android.app.Application;

import cn.obsabex.entity.User;
import cn.obsabex.jiaoyuhao.db.DbHelper;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * getInstance returns the object stored by onCreate, so it is null before the Application has been
 * created.
 */
public class App extends Application {

	private static App instance;

	/** 打开的界面 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	/** 最近一次定位 */
	public static double lat, lng;

	/** 程序已从启动页或推送通知初始化 */
	public static boolean isInit = false;

	/** 新版本安装包地址 */
	public static String downloadApkUrl;

	/**
	 * Null while no one is logged in; login sets it and logout clears it, and getLoginIMUserId
	 * needs it set.
	 */
	private User loginUser;

	/** 环信账号、密码 */
	private String userName, password;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The image loader is set up once here, before any screen can ask
		// ImageLoader.getInstance() to show an image.
		initImageLoader();
	}

	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		// Memory cache is 4 * 1024 * 1024 = 4194304 bytes (4 MB), disk cache 50 * 1024 * 1024
		// bytes (50 MB), with disk files named by the MD5 of the image address.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.memoryCache(new LruMemoryCache(4 * 1024 * 1024))
				.diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static void addActivity(Activity activity) {
		// Adds without a duplicate check; ActBase adds each screen once in onCreate and removes it
		// in onDestroy.
		activityList.add(activity);
	}

	/** 设置登录用户; 数据库文件随用户而变 */
	public void login(User user) {
		loginUser = user;
		// The user is set before the database is reset, following the note that the database file
		// follows the user.
		DbHelper.ReSetDB();
	}

	/** 退出登录: 清除登录用户并退出环信 */
	public void logout(EMCallBack callback) {
		// The local fields are cleared first, then the chat logout runs and reports to the given
		// callback.
		loginUser = null;
		userName = null;
		password = null;
		EMChatManager.getInstance().logout(callback);
	}

	public User getLoginUser() {
		return loginUser;
	}

	/** 环信用户名: 去掉"-"的用户ID */
	public String getLoginIMUserId() {
		// Removes every "-", not only the first: an id "a1-b2-c3" gives "a1b2c3".
		return loginUser.getId().replace("-", "");
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
