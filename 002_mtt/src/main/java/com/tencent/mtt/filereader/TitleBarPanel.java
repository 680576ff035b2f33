/*
 * Base title bar for the file reader: a vertical strip with a centred single-line title, a back
 * icon on the left and a thin grey line at the bottom. Setters such as setThemeFlag,
 * hideMoreButton and setTextColor only store values. buildLayout creates the child views, so
 * setTitle and setBackListener need it to have run first. setVisibleHeight slides the bar up by
 * translation, and setPanelVisible switches its visibility, optionally with a 200 ms slide. The
 * empty hook methods are filled in by WeChatTitleBar.
 */
package com.tencent.mtt.filereader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.Logger;
import com.tencent.mtt.miniqb.utils.UiUtils;

class TitleBarPanel extends LinearLayout
{
	private ImageView backButton;
	private TextView titleView;

	/**
	 * h is the full bar height in pixels. visibleHeight starts equal to it, which is the
	 * zero-offset case for setVisibleHeight.
	 */
	public TitleBarPanel(Context context, int h)
	{
		super(context);
		fullHeight = h;
		visibleHeight = fullHeight;
		// This runs after the field initialisers, so the theme default replaces the white initial
		// value of backgroundColor.
		backgroundColor = ThemeConfig.defaultBackground;
	}

	/**
	 * Only WeChatTitleBar reads this, when it builds and themes its views, so it must be set
	 * before buildLayout to take effect.
	 */
	public void setThemeFlag(boolean flag)
	{
		themeFlag = flag;
	}

	/**
	 * Only WeChatTitleBar.initViews reads this flag, so calling this after buildLayout has no
	 * effect.
	 */
	public void hideMoreButton()
	{
		moreHidden = true;
	}

	public void setTitle(String title)
	{
		titleView.setText(title);
	}

	/**
	 * The value is only stored here; WeChatTitleBar applies it to the subtitle while building, so
	 * set it before buildLayout.
	 */
	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}

	public int getBackgroundColor()
	{
		return backgroundColor;
	}

	protected int fullHeight;
	protected int visibleHeight;
	protected int backgroundColor = 0xffffffff;
	private int screenHeight = DeviceUtils.getScreenHeight();
	protected TranslateAnimation slideAnimation = null;
	protected boolean themeFlag = false;
	protected int textColor = 0xff888888;
	protected boolean moreHidden = false;

	@SuppressLint("NewApi")
	public void buildLayout(int titleBarHeight)
	{
		final LayoutParams paramsTitleBar = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight);
		setLayoutParams(paramsTitleBar);
		setBackgroundColor(backgroundColor);
		// View.setAlpha exists only from Honeycomb on, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setAlpha(0.94f);
		setOrientation(VERTICAL);

		final FrameLayout container = new FrameLayout(this.getContext());
		// The container height leaves room for the 0.33dp bottom line, so the container plus the
		// line equal titleBarHeight.
		final LinearLayout.LayoutParams paramsContainer = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, titleBarHeight - UiUtils.dpToPx(0.33f));
		paramsContainer.gravity = Gravity.CENTER;
		addView(container, paramsContainer);

		// title text
		titleView = new TextView(this.getContext());
		// Centres the 130dp title horizontally in the frame.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UiUtils.dpToPx(130), FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL);
		titleView.setLayoutParams(params);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.dpToPx(20));
		titleView.setTextColor(0xff242424);
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		container.addView(titleView);

		// back button.
		backButton = new ImageView(this.getContext());
		backButton.setScaleType(ImageView.ScaleType.CENTER);
		Drawable drawable = UiUtils.createStateListDrawable(ResourceUtils.getDrawable("x5_midpage_filereader_exit_normal"), ResourceUtils.getDrawable("x5_midpage_filereader_exit_press"), ResourceUtils.getDrawable("x5_midpage_filereader_exit_press"));
		backButton.setImageDrawable(drawable);
		// The 48dp-wide touch target is pinned left and centred vertically, drawn over the title
		// in the same frame.
		FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(UiUtils.dpToPx(48), LayoutParams.MATCH_PARENT);
		backParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

		backButton.setLayoutParams(backParams);
		container.addView(backButton);

		final LinearLayout containerBottomLine = new LinearLayout(this.getContext());
		final LinearLayout.LayoutParams paramsBottomLine = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(0.33f));
		containerBottomLine.setBackgroundColor(0xFFCCCCCC);
		addView(containerBottomLine, paramsBottomLine);
	}

	public void setBackListener(OnClickListener listener)
	{
		// backButton is created in buildLayout, so calling this earlier fails on a null reference.
		backButton.setOnClickListener(listener);
	}

	public void setRightListener(boolean visible, OnClickListener listener)
	{
	}

	public void setPanelVisible(boolean visible, boolean withAnimation)
	{
		if ((visible == false && getVisibility() == View.VISIBLE) || (visible == true && getVisibility() == View.INVISIBLE))
			return;

		visibleHeight = visible ? 0 : fullHeight;
		if (withAnimation)
		{
			float from = 0;
			float to = 0;
			if (visible)
			{
				to = -screenHeight + (visibleHeight - fullHeight);
			}
			else
			{
				from = -screenHeight + (visibleHeight - fullHeight);
			}

			slideAnimation = new TranslateAnimation(0, 0, from, to);
			slideAnimation.setDuration(200);
			slideAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				public void onAnimationEnd(Animation animation)
				{
					if (visible == false)
						setVisibility(View.VISIBLE);
					else
						setVisibility(View.INVISIBLE);
					// Clearing the reference once the animation ends keeps setVisibleHeight from
					// cancelling an animation that has already finished.
					slideAnimation = null;
				}

				public void onAnimationRepeat(Animation animation)
				{
				}

				public void onAnimationStart(Animation animation)
				{
				}
			});
			startAnimation(slideAnimation);
		}
		else
		{
			if (visible == false)
				setVisibility(View.VISIBLE);
			else
				setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns the laid-out height, which is zero before the first layout.
	 */
	public int getPanelHeight()
	{
		return getHeight();
	}

	public int getPanelWidth()
	{
		return getWidth();
	}

	/**
	 * With fullHeight 120, h 40 gives translationY -80, so the bar moves up and only its bottom 40
	 * px stays on screen. h -10 is clamped to 0, which moves the bar up by its full height. Values
	 * above fullHeight are not clamped and move the bar down.
	 */
	public void setVisibleHeight(int h)
	{
		Logger.d("filereader", "changeVisiableHeight: " + h);
		if (h < 0)
			h = 0;
		visibleHeight = h;
		setTranslationY(visibleHeight - fullHeight);
		// A running slide is cancelled so it does not keep moving the bar after the offset set
		// here.
		if (slideAnimation != null)
			slideAnimation.cancel();
	}

	public void setBarVisible(Boolean show)
	{
	}

	public void setMoreVisible(Boolean show)
	{
	}

	public void release()
	{
	}
}
