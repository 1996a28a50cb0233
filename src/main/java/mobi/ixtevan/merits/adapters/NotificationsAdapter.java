/*
 * Shows stored push notifications in a RecyclerView, one card per PushData with the brand name,
 * message and relative age. Header and footer are switched off, so every row is a basic item bound
 * through a NewsViewHolder. A tap opens DetailsActivity for the notification's brand, passing the
 * transaction id when there is one. A long press asks for confirmation and sends a delete request
 * to the server. On success it removes the item and writes the list back to the cache.
 */
package mobi.ixtevan.merits.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.fooloyalty.comm.json.objects.Brand;
import mobi.ixtevan.fooloyalty.comm.json.objects.PushData;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.merits.R;
import mobi.ixtevan.merits.activity.DetailsActivity;
import mobi.ixtevan.merits.adapters.viewholders.NewsViewHolder;
import mobi.ixtevan.merits.base.BaseActivity;
import mobi.ixtevan.merits.base.BaseFragment;
import mobi.ixtevan.merits.base.PetitionListener;
import mobi.ixtevan.merits.comm.Petition;

public class NotificationsAdapter extends HeaderRecyclerViewAdapterV2<RecyclerView.ViewHolder> {
	private Context mContext;
	private ArrayList<PushData> news;
	private BaseActivity mActivity;
	private BaseFragment mFragment;

	/**
	 * The activity and fragment are kept only to build the PetitionListener used for deletions.
	 */
	public NotificationsAdapter(Context context, ArrayList<PushData> news, BaseFragment fragment, BaseActivity activity) {
		this.news = news;
		mContext = context;
		mFragment = fragment;
		mActivity = activity;
	}

	public void setNews(ArrayList<PushData> news) {
		this.news = news;
		this.notifyDataSetChanged();

	}

	@Override
	public int getBasicItemCount() {
		return news.size();
	}

	@Override
	public int getBasicItemType(int position) {
		// All basic rows share one view type.
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public void onBindBasicItemView(RecyclerView.ViewHolder viewHolder, final int position) {
		NewsViewHolder holder = (NewsViewHolder) viewHolder;
		final PushData notification = news.get(position);
		// A notification without a brand has no title, as its tap does nothing.
		holder.title.setText(notification.getBrand() != null ? notification.getBrand().getName() : "");
		holder.description.setText(notification.getMessage());

		holder.time.setText(getTimeDifference("" + notification.getTimestamp()));

		// The notification card shows no brand icon, so the holder's icon view is hidden.
		holder.icon.setVisibility(View.GONE);
		holder.normallayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item is read again at click time by its bound position, and a notification
				// with no brand ignores the tap.
				if (news.get(position).getBrand() != null) {
					int brandid = news.get(position).getBrand().getId();
					String transactionid = null;
					// A tid of -1 leaves the tid extra out, so DetailsActivity then receives only
					// the brand.
					if (news.get(position).getTid() != -1) {
						transactionid = "" + news.get(position).getTid();
					}
					
					
					try {
						Intent intent = new Intent(mContext, DetailsActivity.class);
						// Only the id is set on the Brand sent in the intent; its other fields
						// stay at their defaults.
						Brand brand = new Brand();
						brand.setId(brandid);
						intent.putExtra("brand", brand);
						if (transactionid != null) {
							intent.putExtra("tid", transactionid);
						}
						// A failure to start the activity is printed and otherwise ignored.
						mContext.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		holder.normallayout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
				builder.setMessage(mContext.getResources().getString(R.string.alertdeletemessage));

				builder.setPositiveButton(mContext.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletion goes to the server first. The local row is removed only after
						// the request succeeds, by its item, as an earlier deletion may have moved
						// its position.
						final FooPetition p = Petition.deleteMessage(mContext, notification.getId());
						p.setListener(new PetitionListener(mActivity, mFragment) {
							@Override
							public void onSuccessfull(Object result) {
								super.onSuccessfull(result);
								try {
									// Saving the shortened list under the pushnotifications key
									// keeps the cached notifications in step with what the list
									// shows.
									news.remove(notification);
									Cacher.get().setSerializable("pushnotifications", news);
									notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailed() {
								super.onFailed();
								// A failed request leaves the list untouched and only tells the
								// user that the connection is not available.
								android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(mContext);
								alert.setMessage(mContext.getString(R.string.alertconnectionnotavailable));
								alert.setPositiveButton(mContext.getString(R.string.OK), null);
								alert.show();
							}
						});
						// The listener is attached before run, so the request's outcome reaches
						// it.
						p.run();
					}
				});
				builder.setNegativeButton(mContext.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
				// Returning true consumes the long press, so the ordinary click handler does not
				// also fire.
				return true;
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup viewGroup, int viewType) {
		// The notification layout is bound through NewsViewHolder, so it must supply the title,
		// description, time, icon and normallayout views that onBindBasicItemView uses.
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cardview_notification, viewGroup, false);

		Foo.View.onCreate(v);
		((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(v);

		return new NewsViewHolder(v);

	}

	@Override
	public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int viewType) {
		// No footer holder is built; useFooter returns false.
		return null;
	}

	@Override
	public void onBindFooterView(RecyclerView.ViewHolder viewHolder, int position) {
	}

	@Override
	public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int viewType) {
		// No header holder is built; useHeader returns false.
		return null;
	}

	@Override
	public void onBindHeaderView(RecyclerView.ViewHolder viewHolder, int position) {
	}

	@Override
	public boolean useFooter() {
		return false;
	}

	@Override
	public boolean useHeader() {
		return false;
	}

	/**
	 * Follows the same rules as the news list. A notification 11400 seconds old is 0 days and 3
	 * hours, so it shows 3 hours ago; one from 30 seconds ago shows now.
	 */
	public String getTimeDifference(String timestamp) {
		long in = Long.parseLong(timestamp);
		long current = System.currentTimeMillis() / 1000;
		long diff = current - in;
		long newdiff = diff;
		String out = "";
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
