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
 * Two-part toast: a top bar with logo and title, and a bottom bar with the caller's image and a
 * message.
 */
public class OverlaySecondTitleMessageView<IV extends ImageView> extends LinearLayout {
    private ImageView logoView;
    private TextView titleView;
    private IV imageView;
    private TextView messageView;

    /**
     * The image view is used as given; only its scale type and layout params are set here.
     */
    public OverlaySecondTitleMessageView(Context context, IV imageView, String title) {
        super(context);
        this.imageView = imageView;
        setMinimumWidth(DisplayUtil.rp(200));
        setBackgroundColor(Color.TRANSPARENT);
        setOrientation(LinearLayout.VERTICAL);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setBackgroundResource(ResourceIds.drawableID("toast_s_top"));
        linearLayout.setGravity(Gravity.CENTER);
        logoView = new ImageView(context);
        logoView.setImageResource(ResourceIds.drawableID("banner_logo"));
        // The title's RIGHT_OF rule below refers to this id, so the two must stay in step.
        logoView.setId(2);
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(DisplayUtil.rp(26), DisplayUtil.rp(29));
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams1.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayout.addView(logoView, layoutParams1);
        titleView = new TextView(context);
        titleView.setId(1);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextSize(15);
        titleView.setShadowLayer(10, -11, 5, 0xff712b02);
        titleView.setGravity(Gravity.CENTER);
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        // Places the title right of the view with id 2, the logo.
        layoutParams2.addRule(RelativeLayout.RIGHT_OF, 2);
        layoutParams2.leftMargin = DisplayUtil.rp(2);
        relativeLayout.addView(titleView, layoutParams2);
        // Both the inner row and the top bar are 38 rp tall, which keeps the logo and title
        // centred.
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.rp(38));
        layoutParams3.gravity = Gravity.CENTER;
        linearLayout.addView(relativeLayout, layoutParams3);
        addView(linearLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.rp(38)));
        LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setBackgroundResource(ResourceIds.drawableID("toast_s_bottom"));
        // Same 200 rp minimum as the whole view, so the bottom bar is never narrower than the top
        // one.
        linearLayout2.setMinimumWidth(DisplayUtil.rp(200));
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams4.gravity = Gravity.CENTER;
        addView(linearLayout2, layoutParams4);
        this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The image is fixed at 24 by 24 rp, whatever its source size.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(DisplayUtil.rp(context, 24), DisplayUtil.rp(context, 24));
        LinearLayout.LayoutParams layoutParams5 = llp;
        layoutParams5.gravity = Gravity.CENTER_VERTICAL;
        layoutParams5.leftMargin = DisplayUtil.rp(5);
        layoutParams5.rightMargin = DisplayUtil.rp(5);
        linearLayout2.addView(this.imageView, layoutParams5);
        messageView = new TextView(context);
        messageView.setTextColor(0xff6d2800);
        messageView.setTextSize(15);
        messageView.setGravity(Gravity.CENTER);
        // Long text is cut in the middle, so both its start and its end stay visible.
        messageView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams6.gravity = Gravity.CENTER;
        layoutParams6.leftMargin = DisplayUtil.rp(5);
        layoutParams6.rightMargin = DisplayUtil.rp(5);
        linearLayout2.addView(messageView, layoutParams6);
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Returns the image view passed to the constructor, with its original type.
     */
    public IV getImageView() {
        return imageView;
    }

    /**
     * The message line in the bottom bar, so callers can set its text.
     */
    public TextView getTextView() {
        return messageView;
    }

    public TextView getTitleView() {
        return titleView;
    }

}
