/*
 * Builds a fixed toast-style panel entirely in code: a top bar with a logo and a bold white title,
 * and a bottom bar with a caller-supplied image followed by a message line. All child views are
 * created and laid out once in the constructor. The getters hand back the title, image and message
 * views so callers can fill or change them afterwards.
 */
package com.jalvedex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvedex.core.DisplayUtil;
import com.jalvedex.core.ResourceIds;

/**
 * IV is the concrete ImageView type passed to the constructor, so getImageView returns it as that
 * type without a cast.
 */
public class OverlaySecondTitleMessageView<IV extends ImageView> extends LinearLayout {
    private ImageView logoView;
    private TextView titleView;
    private IV imageView;
    private TextView messageView;

    /**
     * The image view passed in is added as a child of the bottom bar, so it must not already have
     * a parent; Android's addView throws if it does.
     */
    public OverlaySecondTitleMessageView(Context context, IV imageView, String title) {
        super(context);
        this.imageView = imageView;
        setMinimumWidth(DisplayUtil.rp(200));
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(LinearLayout.VERTICAL);
        RelativeLayout titleRow = new RelativeLayout(context);
        LinearLayout topBar = new LinearLayout(context);
        topBar.setOrientation(HORIZONTAL);
        topBar.setBackgroundResource(ResourceIds.drawableID("toast_s_top"));
        topBar.setGravity(Gravity.CENTER);
        logoView = new ImageView(context);
        logoView.setImageResource(ResourceIds.drawableID("banner_logo"));
        // Ids 2 and 1 only need to differ inside titleRow, where the title's RIGHT_OF rule looks
        // up the logo by id 2; changing one means changing that rule too.
        logoView.setId(2);
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(DisplayUtil.rp(26), DisplayUtil.rp(29));
        logoParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        logoParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleRow.addView(logoView, logoParams);
        titleView = new TextView(context);
        titleView.setId(1);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(15);
        // Shadow radius 10 with an offset of 11 left and 5 down, in an opaque brown.
        titleView.setShadowLayer(10, -11, 5, 0xff712b02);
        titleView.setGravity(Gravity.CENTER);
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleParams.addRule(RelativeLayout.RIGHT_OF, 2);
        titleParams.leftMargin = DisplayUtil.rp(2);
        titleRow.addView(titleView, titleParams);
        // The row's height matches the top bar's 38, so the logo and title are centred vertically
        // in the whole bar.
        LinearLayout.LayoutParams titleRowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.rp(38));
        titleRowParams.gravity = Gravity.CENTER;
        topBar.addView(titleRow, titleRowParams);
        addView(topBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.rp(38)));
        LinearLayout bottomBar = new LinearLayout(context);
        bottomBar.setBackgroundResource(ResourceIds.drawableID("toast_s_bottom"));
        // The same 200 minimum width as the panel, so the bottom bar's background still spans the
        // full width when the message is short.
        bottomBar.setMinimumWidth(DisplayUtil.rp(200));
        LinearLayout.LayoutParams bottomBarParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomBarParams.gravity = Gravity.CENTER;
        addView(bottomBar, bottomBarParams);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A 24 by 24 square with 5 on each side, placed before the message, which then takes the
        // rest of the row.
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DisplayUtil.rp(context, 24), DisplayUtil.rp(context, 24));
        imageParams.gravity = Gravity.CENTER_VERTICAL;
        imageParams.leftMargin = DisplayUtil.rp(5);
        imageParams.rightMargin = DisplayUtil.rp(5);
        bottomBar.addView(this.imageView, imageParams);
        messageView = new TextView(context);
        messageView.setTextColor(0xff6d2800);
        messageView.setTextSize(15);
        messageView.setGravity(Gravity.CENTER);
        messageView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        messageParams.gravity = Gravity.CENTER;
        messageParams.leftMargin = DisplayUtil.rp(5);
        messageParams.rightMargin = DisplayUtil.rp(5);
        bottomBar.addView(messageView, messageParams);
    }

    public IV getImageView() {
        return imageView;
    }

    /**
     * Returns the bottom message line, not the title; use getTitleView for the title.
     */
    public TextView getTextView() {
        return messageView;
    }

    public TextView getTitleView() {
        return titleView;
    }

}
