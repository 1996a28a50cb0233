package mobi.ixtevan.ui.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.ixtevan.framework.Foo;

/**
 * Base ListView/Spinner adapter. A holder is created once per inflated view and stored as its tag,
 * then refilled for each item. Every mutator below notifies observers.
 */
public abstract class FooAdapter<T, H> implements ListAdapter, SpinnerAdapter {

	/**
	 * inflater
	 */
	private LayoutInflater inflater;

	/**
	 * items
	 */
	private List<T> items;

	/**
	 * list of DataSetObservers
	 */
	private final DataSetObservable observable = new DataSetObservable();

	public FooAdapter(Context context) {
		initInflater(context);
		items = new ArrayList<T>();
	}

	public FooAdapter(List<T> items, Context context) {
		initInflater(context);
		// The given list is kept, not copied. Outside changes appear only after
		// notifyDataSetChanged, and a fixed-size list makes add and remove throw.
		this.items = items;
	}

	public FooAdapter(T[] items, Context context) {
		initInflater(context);
		// copied into a modifiable list so items can be added or removed later
		this.items = new ArrayList<T>(Arrays.asList(items));
	}

	private void initInflater(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * add item
	 * 
	 * @param item
	 */
	public final void addItem(T item) {
		items.add(item);
		notifyDataSetChanged();
	}

	/**
	 * add item in some position
	 * 
	 * @param item
	 * @param position
	 */
	public final void addItem(T item, int position) {
		items.add(position, item);
		notifyDataSetChanged();
	}

	/**
	 * add items
	 * 
	 * @param items
	 */
	public final void addItems(List<T> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * add items
	 * 
	 * @param items
	 * @param position
	 */
	public final void addItems(List<T> items, int position) {
		this.items.addAll(position, items);
		notifyDataSetChanged();
	}

	public final void addItems(T[] items) {
		for (int i = 0; i < items.length; i++) {
			this.items.add(items[i]);
		}
		notifyDataSetChanged();
	}

	/**
	 * add items in some position, keeping their order
	 */
	public final void addItems(T[] items, int position) {
		// Inserting backwards at one position keeps array order. Adding [a,b] at 1 into [x,y]
		// gives [x,a,b,y].
		for (int i = items.length - 1; i >= 0; i--) {
			this.items.add(position, items[i]);
		}
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * create view holder for a newly inflated view
	 * 
	 * @param type
	 * @param v
	 * @return
	 */
	protected abstract H createHolder(int type, View v);

	/**
	 * get counts of total items
	 */
	@Override
	public final int getCount() {
		return items.size();
	}

	/**
	 * get drop-down view for spinner
	 */
	@Override
	public View getDropDownView(int pos, View convertView, ViewGroup parent) {
		return getView(pos, convertView, parent);
	}

	/**
	 * get content of an item
	 */
	@Override
	public final T getItem(int position) {
		return items.get(position);
	}

	/**
	 * get id of an item
	 * 
	 * In most of times, we don't need this.
	 */
	@Override
	public long getItemId(int position) {
		// Every id is 0, consistent with hasStableIds returning false.
		return 0;
	}

	/**
	 * get item view type of the i-th item.<br>
	 * Generally speaking, type is an integer starting from 0<br>
	 * overwrite this if this is a multi-type list.
	 * 
	 * @param position
	 * @return
	 */
	@Override
	public int getItemViewType(int position) {
		// Must stay within 0..getViewTypeCount()-1, because recycled views are matched by this
		// type.
		return 0;
	}

	/**
	 * get layout id to inflate
	 * 
	 * @param type
	 * @return
	 */
	protected abstract int getLayout(int type);

	/**
	 * get view to inflate
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		H holder = null;
		if (convertView == null) {
			// attachToRoot is false because the list attaches the row itself.
			convertView = inflater.inflate(getLayout(type), parent, false);
			Foo.View.onCreate(convertView);
			holder = createHolder(type, convertView);
			convertView.setTag(holder);
		} else {
			@SuppressWarnings("unchecked")
			H h = (H) convertView.getTag();
			holder = h;
		}
		prepareHolder(holder, getItem(position), type);
		return convertView;
	}

	/**
	 * get count of item view types
	 * 
	 * In most of times, overwrite this together with {@link FooAdapter#getItemViewType} to return the number of
	 * different types it can return
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * is empty
	 */
	@Override
	public final boolean isEmpty() {
		return getCount() == 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * notify data set changes
	 */
	public final void notifyDataSetChanged() {
		observable.notifyChanged();
	}

	/**
	 * notify data set turns invalid
	 */
	public final void notifyDataSetInvalidated() {
		observable.notifyInvalidated();
	}

	/**
	 * prepare holder for an item to show
	 * 
	 * @param holder
	 * @param item
	 * @param type
	 */
	protected abstract void prepareHolder(H holder, T item, int type);

	/**
	 * register observer
	 */
	@Override
	public final void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	public final T remove(int position) {
		T t = items.remove(position);
		notifyDataSetChanged();
		return t;
	}

	public final boolean remove(T item) {
		boolean result = items.remove(item);
		// Notifies only if the item was found. The position form throws before notifying when out
		// of range.
		if (result) notifyDataSetChanged();
		return result;
	}

	public final void setItems(List<T> items) {
		// Kept by reference, as in the list constructor.
		this.items = items;
		notifyDataSetChanged();
	}

	public final void setItems(T[] items) {
		// copied into a modifiable list so items can be added or removed later
		this.items = new ArrayList<T>(Arrays.asList(items));
		notifyDataSetChanged();
	}

	/**
	 * unregister observer
	 */
	@Override
	public final void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}

}
