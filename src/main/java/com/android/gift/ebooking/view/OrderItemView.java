/*
 * A vertical LinearLayout with a white background that inflates ui_orderitem as its only child and
 * keeps the title text view and image view found inside it. Only the (Context, AttributeSet)
 * constructor exists, which is the one layout inflation calls when the view is declared in XML.
 */
package com.android.gift.ebooking.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.gift.ebooking.R;

@Deprecated
public class OrderItemView extends LinearLayout {

	private Context context;
	private LayoutInflater inflater;

	private View contentView;

	private TextView titleView;
	@SuppressWarnings("unused")
	private ImageView imageView;

	public OrderItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		setBackgroundColor(Color.WHITE);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setOrientation(VERTICAL);
		inflater = LayoutInflater.from(context);
		// With a null root, the layout params on the root element of ui_orderitem are dropped, and
		// addView gives the child this LinearLayout's default params instead.
		contentView = inflater.inflate(R.layout.ui_orderitem, null);
		addView(contentView);
		// Must follow the inflation, because the ids are looked up inside contentView.
		initViews(contentView);
	}

	private void initViews(View parentView) {
		titleView = (TextView) parentView.findViewById(R.id.uiOrderItemTitle);
		imageView = (ImageView) parentView.findViewById(R.id.uiOrderItemLiImage);
	}

}
