/*
 * Sets up the process-wide Universal Image Loader instance when the framework starts.
 * onFrameworkCreated starts from the shared default display options, adds placeholder and error
 * images when a parameter bundle is given, builds a loader configuration with fixed cache, thread
 * and decoder settings, and calls init on the ImageLoader singleton. The static build methods make
 * the bundle it reads.
 */
package mobi.ixtevan.framework.feature.imageloading;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import mobi.ixtevan.framework.ActivityState;
import mobi.ixtevan.framework.Feature;
import mobi.ixtevan.framework.FooApplication;
import mobi.ixtevan.framework.FooFramework;

public class FeatureImageLoading implements Feature {

    /**
     * Both arguments are drawable resource ids; the keys written here must match the ones read in
     * onFrameworkCreated.
     */
    public static Bundle build (int placeholderImage, int errorImage) {
        Bundle param = new Bundle();
        param.putInt("placeholder", placeholderImage);
        param.putInt("errorholder", errorImage);
        return param;
    }

    public static Bundle build () {
        // A null bundle makes onFrameworkCreated skip the placeholder and error images entirely.
        return null;
    }

    @Override
    public void onActivityCreated(ActivityState activityState, Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onFrameworkCreated(Bundle params, Application app, FooFramework framework) {
        DisplayImageOptions.Builder displayOptionsBuilder = getDefaultDisplayImageOptionsBuilder();

        if (params != null) {

            int placeholder = params.getInt("placeholder");
            int errorholder = params.getInt("errorholder");

            // The error image covers both an empty URI and a failed load.
            displayOptionsBuilder.showImageForEmptyUri(errorholder);
            displayOptionsBuilder.showImageOnFail(errorholder);
            displayOptionsBuilder.showImageOnLoading(placeholder);
        }

        File cacheDir = StorageUtils.getCacheDirectory(app);
        // Memory cache is 2 * 1024 * 1024 = 2,097,152 bytes, disk cache 50 * 1024 * 1024 =
        // 52,428,800 bytes over at most 100 files; loader threads run at NORM_PRIORITY - 2, which
        // is 5 - 2 = 3; decoder logging follows FooApplication.DEBUG.
        ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(app)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(app))
                .imageDecoder(new BaseImageDecoder(FooApplication.DEBUG))
                .defaultDisplayImageOptions(displayOptionsBuilder.build());
        if (FooApplication.DEBUG) {
            configBuilder.writeDebugLogs();
        }

        // The loader must be initialized this way before any display call uses it.
        ImageLoader.getInstance().init(configBuilder.build());
    }

    public static DisplayImageOptions getDefaultDisplayImageOptions() {
        return getDefaultDisplayImageOptionsBuilder().build();
    }

    /**
     * Returns a new builder on each call, so callers can change it freely; it caches on disk but
     * not in memory, and it lacks the placeholder images added in onFrameworkCreated.
     */
    public static DisplayImageOptions.Builder getDefaultDisplayImageOptionsBuilder() {
        return new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(false)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(false);
    }
}
