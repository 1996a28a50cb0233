/*
 * Drives a header bar held in a RelativeLayout, with left, middle and right slots that each switch
 * between a built-in widget and a custom view supplied by the caller. The built-in widgets are an
 * icon on each side and the title text in the middle. The constructor looks up all the slot views
 * once, and every later call works on those cached references. Each setter hides the other member
 * of its own slot's pair before showing its own, and leaves the other slots untouched. empty()
 * blanks every slot and restores the default colors, while show, hide and toggle act on the whole
 * base.
 */
package mobi.ixtevan.merits.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.ixtevan.merits.R;

public class CustomHeader {
	private RelativeLayout headerbase;
	private Context mContext;

	private View customLeftView, customRightView, customMiddleView;
	private ImageView customRightImage, customLeftImage ;
	private TextView titletextview;
	private View.OnClickListener mListener;

	/**
	 * The base must contain views with all six ids, since findViewById returns null for a missing
	 * one and any later call on that slot would then throw a NullPointerException.
	 */
	public CustomHeader(RelativeLayout base,Context context) {
		headerbase=base;
		mContext = context;
		customLeftView = headerbase.findViewById(R.id.leftcustomview);
		customRightView = headerbase.findViewById(R.id.rightcustomview);
		customMiddleView = headerbase.findViewById(R.id.middlecustomview);
		titletextview = (TextView) headerbase.findViewById(R.id.title);

		customRightImage = (ImageView) headerbase.findViewById(R.id.rightticon);
		customLeftImage = (ImageView) headerbase.findViewById(R.id.lefticon);

	}

	private void invisible(View v){
		v.setVisibility(View.GONE);
	}

	private void visible(View v){
		v.setVisibility(View.VISIBLE);
	}

	public void hide(){
		headerbase.setVisibility(View.GONE);
	}

	/**
	 * The holder is cast to ViewGroup, and any earlier child is removed, so repeated calls replace
	 * the custom view instead of stacking views. The new view gets wrap-content width, full height
	 * and is vertically centered.
	 */
	public void setCustomLeftView(View customView) {
		invisible(customLeftImage);
		visible(customLeftView);
		ViewGroup holder=(ViewGroup)customLeftView;

		if (holder.getChildCount()>0) holder.removeAllViews();

		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		holder.addView(customView, layoutParams);
	}

	/**
	 * Same replacement as the left slot, but it hides the title text; setTitle reverses this.
	 */
	public void setCustomMiddleView(View customView) {
		invisible(titletextview);
		visible(customMiddleView);
		ViewGroup holder=(ViewGroup)customMiddleView;
		if (holder.getChildCount()>0) holder.removeAllViews();

		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		holder.addView(customView, layoutParams);
	}

	public void setCustomRightView(View customView) {
		invisible(customRightImage);
		visible(customRightView);
		ViewGroup holder=(ViewGroup)customRightView;
		if (holder.getChildCount()>0) holder.removeAllViews();

		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		holder.addView(customView, layoutParams);
	}

	/**
	 * Reverses setCustomLeftView: the custom holder is hidden, but its child stays attached until
	 * the next setCustomLeftView call.
	 */
	public void setLeftIconRes(int drawableid) {
		invisible(customLeftView);
		visible(customLeftImage);
		customLeftImage.setImageResource(drawableid);
	}

	/**
	 * Only the title and the two icons get the listener. Custom views added through the setters
	 * never receive it, so they need their own listeners.
	 */
	public void setListener(View.OnClickListener listener) {
		mListener=listener;
		titletextview.setOnClickListener(mListener);
		customRightImage.setOnClickListener(mListener);
		customLeftImage.setOnClickListener(mListener);

	}

	public void setRightIconRes(int drawableid) {
		invisible(customRightView);
		visible(customRightImage);
		customRightImage.setImageResource(drawableid);
	}

	public void setHeaderColor(int headercolor) {		
		headerbase.setBackgroundColor(headercolor);
	}

	public void setTitleColor(int titlecolor) {
		titletextview.setTextColor(titlecolor);
	}

	/**
	 * Hides the title too, so nothing shows until setTitle or a custom setter runs again. The
	 * title color is reset to opaque white (ARGB 0xffffffff).
	 */
	public void empty() {
		invisible(customRightView);
		invisible(customLeftView);
		invisible(customLeftImage);
		invisible(customRightImage);
		invisible(customMiddleView);
		invisible(titletextview);
		headerbase.setBackgroundColor(mContext.getResources().getColor(R.color.meritsblue));
		titletextview.setTextColor(0xffffffff);
	}


	public void setTitle(String title) {
		invisible(customMiddleView);
		visible(titletextview);
		titletextview.setText(title);
	}

	public void show(){
		headerbase.setVisibility(View.VISIBLE);
	}

	/**
	 * Any state other than VISIBLE, including INVISIBLE set elsewhere, leads to show().
	 */
	public void toggle(){
		if (headerbase.getVisibility()==View.VISIBLE) hide(); else show();
	}

}
