/*
 * Feeds a list view with news cards, each showing an optional wide image, the brand's name and
 * icon, the description, an optional event date range and a relative age. getView reuses row views
 * through a NewsViewHolder stored as the view tag, and fills each one from the News at that
 * position. The caller supplies one click listener, which is attached to several views in every
 * row. Each of those views is tagged with its row position. formatDate and getTimeDifference both
 * read timestamps as whole seconds since the epoch.
 */
package mobi.ixtevan.merits.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import mobi.ixtevan.fooloyalty.comm.json.objects.News;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.adapters.viewholders.NewsViewHolder;
import mobi.ixtevan.merits.utils.S;

public class NewsAdapter extends BaseAdapter {
	private ArrayList<News> news;
	private Activity activity;
	private Context mContext;
	private DisplayMetrics displaymetrics;
	private View.OnClickListener listener;
	private DisplayImageOptions dio;
	private SimpleDateFormat sdf;

	public NewsAdapter(Activity activity, Context context, DisplayMetrics displaymetrics, ArrayList<News> news,
			View.OnClickListener listener) {
		// Fills the caller's DisplayMetrics with the default display's size. The adapter keeps
		// that same object and later reads its widthPixels to size images.
		activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		this.news = news;
		this.activity = activity;
		mContext = context;
		this.displaymetrics = displaymetrics;
		this.listener = listener;
		dio = S.utils.getDisplayImageOptions(R.drawable.merits_placeholder);
		// The pattern gives weekday, month, day and year, then a 12-hour time with AM/PM, in the
		// device's default locale.
		sdf = new SimpleDateFormat("E MMM dd yyyy | hh:mm a");
	}
	
	/**
	 * Replaces the backing list with the given reference and redraws every visible row.
	 */
	public void setNews(ArrayList<News> n){
		this.news = n;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return news.size();
	}

	@Override
	public News getItem(int position) {
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewgroup) {
		NewsViewHolder holder;
		// Inflation, holder creation and font fixing run only for a new row. A recycled row gets
		// its holder back from the tag.
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.item_cardview_news, viewgroup, false);
			holder = new NewsViewHolder(convertView);
			convertView.setTag(holder);

			Foo.View.onCreate(convertView);
			((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(convertView);
		} else {
			holder = (NewsViewHolder) convertView.getTag();
		}

		final News newsItem = news.get(position);

		// An image is shown only when the field is non-null, non-empty and not the text null in
		// any letter case.
		if (newsItem.getImage() != null && !newsItem.getImage().equalsIgnoreCase("null") && !newsItem.getImage().isEmpty()) {
			holder.newsImage.setVisibility(View.VISIBLE);
			int width = displaymetrics.widthPixels;
			android.view.ViewGroup.LayoutParams params = holder.newsImage.getLayoutParams();
			// The height is half the screen width, so a 1080-pixel-wide display gives a
			// 540-pixel-tall image.
			params.height = width / 2;
			holder.newsImage.setLayoutParams(params);
			holder.newsImage.setImageUrl(newsItem.getImage());
		} else {
			holder.newsImage.setVisibility(View.GONE);
		}

		holder.title.setText(newsItem.getBrand().getName());
		holder.description.setText(newsItem.getDescription());
		if (newsItem.getEventStartDate() != null && !newsItem.getEventStartDate().equalsIgnoreCase("null") && !newsItem.getEventStartDate().isEmpty()) {
			holder.calendarLayout.setVisibility(View.VISIBLE);
			holder.calendarText.setText(formatDate(newsItem.getEventStartDate(), newsItem.getEventEndDate()));
			// The event end is in seconds, so it is compared with the current time divided by
			// 1000. Once the event has ended, the calendar icon is hidden but keeps its space in
			// the layout.
			if (Long.parseLong(newsItem.getEventEndDate()) - (Calendar.getInstance().getTimeInMillis() / 1000) < 0) {
				holder.calendarImage.setVisibility(View.INVISIBLE);
			} else {
				holder.calendarImage.setVisibility(View.VISIBLE);
			}
		} else {
			holder.calendarLayout.setVisibility(View.GONE);
			// Cleared because a recycled row may still hold a previous item's dates.
			holder.calendarText.setText("");
		}
		holder.time.setText(getTimeDifference("" + newsItem.getDate()));

		holder.icon.setDisplayImageOptions(dio);
		if (newsItem.getBrand().getImage() != null && newsItem.getBrand().getImage().length() > 0) {
			holder.icon.setImageUrl(newsItem.getBrand().getImage(), dio);
		}

		// Each clickable view carries the row position as its tag, so the one shared listener can
		// tell which item was tapped.
		holder.share.setTag(position);
		holder.share.setOnClickListener(listener);

		holder.normallayout.setTag(position);
		holder.normallayout.setOnClickListener(listener);
		
		holder.calendarImage.setTag(position);
		holder.calendarImage.setOnClickListener(listener);
		
		holder.newsImage.setTag(position);
		holder.newsImage.setOnClickListener(listener);
		
		holder.description.setTag(position);
		holder.description.setOnClickListener(listener);
		
		holder.title.setTag(position);
		holder.title.setOnClickListener(listener);
		
		return convertView;
	}

	private String formatDate(String startDate, String endDate) {
		// Both values are seconds and are multiplied by 1000 for Date, which takes milliseconds.
		// The result is two lines: a from label with the start, then a to label with the end.
		long sd = Long.parseLong(startDate);
		long ed = Long.parseLong(endDate);
		Date start = new Date(sd * 1000);
		Date end = new Date(ed * 1000);
		String res = mContext.getResources().getString(R.string.from) + ": " + sdf.format(start) + "\n";
		res += mContext.getResources().getString(R.string.to) + ": " + sdf.format(end);
		return res;
	}

	/**
	 * Turns a timestamp in seconds into the largest whole unit that reaches 1: days, then hours,
	 * then minutes, else now. A future timestamp gives a negative difference, which falls through
	 * every branch to now.
	 */
	public String getTimeDifference(String timestamp) {
		long in = Long.parseLong(timestamp);
		long current = System.currentTimeMillis() / 1000;
		long diff = current - in;
		long newdiff = diff;
		String out = "";
		// Conversion truncates: 90000 seconds is 1 day, 7200 seconds gives 2 hours, and 59 seconds
		// ends at now. The day strings carry their own ago text, while hours and minutes append
		// the separate ago string.
		newdiff = TimeUnit.DAYS.convert(newdiff, TimeUnit.SECONDS);
		if (newdiff >= 1) {
			out = newdiff + " " + (newdiff == 1 ? mContext.getString(R.string.dayago) : mContext.getString(R.string.daysago));
		} else {
			newdiff = TimeUnit.HOURS.convert(diff, TimeUnit.SECONDS);
			if (newdiff >= 1) {
				out = newdiff + " " + (newdiff == 1 ? mContext.getString(R.string.hour) : mContext.getString(R.string.hours)) + " " + mContext.getString(R.string.ago);
			} else {
				newdiff = TimeUnit.MINUTES.convert(diff, TimeUnit.SECONDS);
				if (newdiff >= 1) {
					out = newdiff + " " + (newdiff == 1 ? mContext.getString(R.string.minute) : mContext.getString(R.string.minutes)) + " " + mContext.getString(R.string.ago);
				} else {
					out = mContext.getString(R.string.now);
				}
			}
		}
		return out;
	}

}
