/*
 * Fits FooAdapter to lists whose rows all use one layout. The layout id is given at construction
 * and returned for every view type. The type-aware createHolder and prepareHolder calls are
 * forwarded to versions without a type, which subclasses implement.
 */
package mobi.ixtevan.ui.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class FooSimpleAdapter<T, H> extends FooAdapter<T, H> {

	/**
	 * resource id of the layout
	 */
	private int layoutResId;

	public FooSimpleAdapter(Context context, int layoutResId) {
		super(context);
		setLayoutResId(layoutResId);
	}

	public FooSimpleAdapter(List<T> items, Context context, int layoutResId) {
		super(items, context);
		setLayoutResId(layoutResId);
	}

	public FooSimpleAdapter(T[] items, Context context, int layoutResId) {
		super(items, context);
		setLayoutResId(layoutResId);
	}

	private void setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	@Override
	protected H createHolder(int type, View v) {
		return createHolder(v);
	}

	protected abstract H createHolder(View v);

	@Override
	protected int getLayout(int type) {
		// The type is ignored, so even if a subclass overrides getItemViewType, every type still
		// inflates this same layout.
		return layoutResId;
	}

	protected abstract void prepareHolder(H holder, T t);

	@Override
	protected void prepareHolder(H holder, T item, int type) {
		prepareHolder(holder, item);
	}

}
