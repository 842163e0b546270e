/*
 * Sets up the app-wide image loader once when the process starts, so every later
 * ImageLoader.getInstance() call shares one cache setup, and releases it when the process
 * terminates.
 */
package br.com.alvavia;

import android.app.Application;
import android.util.Log;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class AlvaViaApplication extends Application {

	/**
	 * Called when the application is starting, before any other
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		Log.d("AlvaVia.Application", "onCreate()");

		// Image loader setup: in-memory and on-disk caching with a placeholder
		// shown while images load.
		StorageUtils.getCacheDirectory(this);
		DisplayImageOptions diOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_placeholder)
				.cacheInMemory(true).cacheOnDisk(true).build();

		// The limits work out to 4 MB (4,194,304 bytes) in memory and 48 MB (50,331,648 bytes) on
		// disk. The display options built above become the default for any display call that
		// passes none.
		ImageLoaderConfiguration ilConfig = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(diOptions)
				.memoryCacheSize(1024 * 1024 * 4)
				.memoryCacheSizePercentage(15).diskCacheSize(1024 * 1024 * 48)
				.build();
		// The singleton must be initialised before any screen asks it to load an image, which is
		// why this runs in onCreate.
		ImageLoader.getInstance().init(ilConfig);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.d("AlvaVia.Application", "onTerminate()");

		ImageLoader.getInstance().destroy();
	}
}
