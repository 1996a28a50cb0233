/*
 * An ImageView that loads its picture from a URL through the shared ImageLoader instance. It
 * passes the loader's start, complete, fail, cancel and progress events on to the outside
 * listeners that have been set. Setting a new URL clears the view, cancels the pending task and
 * starts a load. refresh first removes the URL from the disk and memory caches, so the image is
 * fetched again. A key string comes from the XML attributes and can be read or replaced later.
 */
package mobi.ixtevan.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import mobi.ixtevan.framework.feature.imageloading.R;

public class FFImageView extends android.widget.ImageView implements ImageLoadingListener, ImageLoadingProgressListener {

	String imageUrl = null;
	DisplayImageOptions displayImageOptions = null;

	private String key;
	private ImageLoadingListener loadingListener;
	private ImageLoadingProgressListener progressListener;

	public FFImageView(Context context) {
		super(context);
		readAttributes(context, null, -1, -1);
	}

	public FFImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs, -1, -1);
	}

	public FFImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs, defStyle, -1);
	}

	private void loadImage() {
		// The view is passed as both the loading listener and the progress listener, so every
		// callback goes through the on... methods below, which forward it to any listener that has
		// been set.
		ImageLoader.getInstance().displayImage(imageUrl, this, displayImageOptions, this, this);
	}

	private void readAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		// defStyle and defStyleRes are ignored here; the styled attributes are always resolved
		// with 0 for both.
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.Key, 0, 0);
		try {
			key = typedArray.getString(R.styleable.Key_key);
		} finally {
			// Recycling in finally returns the TypedArray even when getString throws.
			typedArray.recycle();
		}
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		if (loadingListener != null) loadingListener.onLoadingCancelled(imageUri, view);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadingListener != null) loadingListener.onLoadingComplete(imageUri, view, loadedImage);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		if (loadingListener != null) loadingListener.onLoadingFailed(imageUri, view, failReason);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		if (loadingListener != null) loadingListener.onLoadingStarted(imageUri, view);
	}

	@Override
	public void onProgressUpdate(String imageUri, View view, int current, int total) {
		if (progressListener != null) progressListener.onProgressUpdate(imageUri, view, current, total);
	}

	public void recycle() {
		// With no URL set, nothing is removed from either cache.
		if (imageUrl != null) {
			try {
				// Each cache removal has its own try, so a failure in the disk cache still lets
				// the memory entry be removed.
				ImageLoader.getInstance().getDiskCache().remove(imageUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				ImageLoader.getInstance().getMemoryCache().remove(imageUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 清空原有图片缓存，并重新载入
	 */
	public void refresh() {
		recycle();
		loadImage();
	}

	/**
	 * 指定ImageView的DisplayImageOptions
	 */
	public void setDisplayImageOptions(DisplayImageOptions displayImageOptions) {
		this.displayImageOptions = displayImageOptions;
	}

	/**
	 * 设置URL，清除已指定的DisplayImageOptions；URL未变时不重新载入
	 */
	public void setImageUrl(String url) {
		// The options are reset even when the URL is unchanged and no reload happens, so a later
		// refresh loads with null options.
		this.displayImageOptions = null;
		if (imageUrl == null || !imageUrl.equals(url)) {
			// The view is cleared and the old task is cancelled before the new load, so the
			// previous image does not stay on screen and the old URL cannot finish into this view.
			setImageResource(0);
			ImageLoader.getInstance().cancelDisplayTask(FFImageView.this);
			this.imageUrl = url;
			loadImage();
		}
	}

	/**
	 * 设置URL，使用指定配置并载入
	 */
	public void setImageUrl(String url, DisplayImageOptions dio) {
		// Unlike the one-argument overload, this always reloads, even for the same URL, and it
		// neither cancels a pending task nor clears the current image.
		this.imageUrl = url;
		this.displayImageOptions = dio;
		loadImage();
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * 指定载入事件的监听器
	 */
	public void setLoadingListener(ImageLoadingListener listener) {
		this.loadingListener = listener;
	}

	/**
	 * Sets the listener for download progress events.
	 */
	public void setProgressListener(ImageLoadingProgressListener listener) {
		this.progressListener = listener;
	}

}
