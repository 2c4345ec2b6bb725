/*
 * Configures the Universal Image Loader singleton once for the app: bitmaps are decoded as RGB_565
 * and cached in memory and on disk, and the memory cache is capped at one eighth of the maximum
 * heap. ImageLoaderInit builds the display options and the loader configuration and hands them to
 * the shared instance. getImageLoaderInstance calls it only while the singleton is not yet
 * initialized, then returns that same instance.
 */
package cn.com.garvotia.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class MyImageLoaderConfig {
	/**
	 * 使用开源的imageloader对网络图片进行显示
	 * 
	 * @param context
	 *            上下文
	 */
	public static void ImageLoaderInit(Context context) {
		// maxMemory is in bytes; dividing by 1024 gives kilobytes, which fits in an int for any
		// realistic heap. For example, a 64 MB heap gives 67108864 / 1024 = 65536 KB.
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024);
		// Integer division, so 65536 KB becomes 8192 KB.
		int mCacheSize = memoryCacheSize / 8;
		// RGB_565 stores 2 bytes per pixel and no alpha, half the memory of ARGB_8888. EXACTLY
		// scales the decoded image down to the target view size.
		DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		// The cache size goes back to bytes here (8192 KB * 1024 = 8 MB in the example). LIFO runs
		// the most recently queued image first, and only one size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(mDisplayImageOptions)
				.threadPriority(Thread.NORM_PRIORITY)
				.threadPoolSize(5)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new UsingFreqLimitedMemoryCache(mCacheSize * 1024))
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		// Every later ImageLoader.getInstance() call uses this configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Callers can use this instead of calling ImageLoaderInit themselves.
	 */
	public static ImageLoader getImageLoaderInstance(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderInit(context);
		}
		return ImageLoader.getInstance();
	}
}
