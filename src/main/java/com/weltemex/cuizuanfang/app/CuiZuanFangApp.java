/*
 * Holds process-wide state for the app and sets up shared libraries once at startup. onCreate
 * registers the WeChat API with the configured app ID and initialises the ImageLoader singleton
 * with memory and disk caches. Static fields hold the logged-in User, a first-launch flag and a
 * click counter, and any screen reads them through the static accessors. mcontext is assigned in
 * onCreate, so getAppContext and getAppResources only give usable results after the Application
 * has been created.
 */
package com.weltemex.cuizuanfang.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.data.Constant;
import com.weltemex.cuizuanfang.model.User;

import java.io.File;
import java.io.IOException;

public class CuiZuanFangApp extends Application{
    private IWXAPI api;
    /**
     * Assigned to this instance in onCreate; both static context getters read it.
     */
    private static CuiZuanFangApp mcontext;
    /**
     * The current logged-in user; null means nobody is logged in.
     */
    private static User user;
    private static int dianji=0;//判断点击几次
    private static boolean isFirst=true;//是否是第一次登陆
    
    public static int getDianji() {
        return dianji;
    }

    public static void setDianji(int dianji) {
        CuiZuanFangApp.dianji = dianji;
    }

    /**
     * True only when a user is set and its id is neither null nor empty; for example, a User whose
     * id is "" counts as logged out.
     */
    public static boolean checkUserLogin() {
        return user != null && user.getId() != null && !"".equals(user.getId());
    }

    /**
     * Returns "" when no user is set, but returns null if a user exists with a null id, so callers
     * still check for both (as CartFragment.onStart does).
     */
    public static String getLoginUserId() {
        return user == null ? "" : user.getId() ;
    }

    public static boolean isFirst() {
        return isFirst;
    }

    public static void setFirst(boolean isFirst) {
        CuiZuanFangApp.isFirst = isFirst;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mcontext=this;
        // The WeChat API object is created and registered with the app ID so later payment calls
        // can use it; it is kept in a private instance field.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(Constant.WXPAY_APP_ID);
        // A relative folder name, which StorageUtils resolves to a cache directory belonging to
        // this app.
        String cacheDir = "CuiZuanFang/Cache";
        File cacheDirFile = StorageUtils.getOwnCacheDirectory(
                getApplicationContext(), cacheDir);
        // These defaults apply to every ImageLoader display call that passes no options of its
        // own. RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.nopic) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnLoading(R.drawable.nopic)
                .resetViewBeforeLoading(false)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build(); // 设置图片加载或解码过程中的一些参数信息
        DiskCache discCache;
        // Tries a 50 MB (50*1024*1024 = 52,428,800 bytes) LRU disk cache with MD5-hashed file
        // names; if opening it throws IOException, an unbounded disk cache on the same directory
        // is used instead.
        try {
            discCache = new LruDiscCache(cacheDirFile, new Md5FileNameGenerator(), 50 * 1024 * 1024);
        } catch (IOException e) {
            discCache = new UnlimitedDiscCache(cacheDirFile);
        }
        // Images held in memory are limited to 480x800, at most 3 loader threads run, and the
        // memory cache is a 5 MB LRU. LIFO order processes the most recently queued request first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(5 * 1024 * 1024))
                .memoryCacheSize(5 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024) // 缓存到文件的最大数据
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCache(discCache)
                .defaultDisplayImageOptions(defaultOptions).build();
        // Must run before any ImageLoader display call elsewhere in the app.
        ImageLoader.getInstance().init(config); // 初始化
    }

    public static User getLoginUser() {
        return user;
    }

    public static void setUser(User user) {
            CuiZuanFangApp.user = user;
    }
    
    public static Context getAppContext() {
            return mcontext;
    }

    public static Resources getAppResources() {
            // Dereferences mcontext, so calling it before onCreate throws NullPointerException.
            return mcontext.getResources();
    }
}
