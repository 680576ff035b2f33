/*
 * Title bar styled for the WeChat reader theme. It builds on TitleBarPanel but lays out its own
 * views: a left back button, a middle column with the title and a fixed subtitle, a right more
 * button, and a 2 px divider below. buildLayout ignores its argument and calls initViews, which
 * sizes everything from fullHeight, the screen width and resource dimensions. applyTheme then
 * picks icons and colours from themeFlag and the current ThemeConfig style. The backButton and
 * titleView here are separate from the base class's private fields; the overridden setters use
 * these, and the base buildLayout never runs.
 */
package com.tencent.mtt.filereader;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.mtt.miniqb.basemodule.resource.ResourceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBLinearLayout;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTextView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.QBTitleView;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemeConstants;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.ThemedButton;
import com.tencent.mtt.miniqb.uifw2.base.ui.widget.TitleBarContainer;
import com.tencent.mtt.miniqb.utils.UiUtils;

public class WeChatTitleBar extends TitleBarPanel
{
	QBTitleView dividerLine;
	QBLinearLayout titleBarLayout;
	ThemedButton backButton;
	QBTextView titleView;
	ThemedButton moreButton;
	int screenHeight = DeviceUtils.getScreenHeight();

	/**
	 * release sets this to null, so initViews must not run after release.
	 */
	Context context = null;
	public WeChatTitleBar(Context context, int h) {
		super(context,h);
		this.context = context;
	}

	private TitleBarContainer titleBar;
	private int buttonWidth;
	private int titleWidth;
	private int sidePadding;
	protected void initViews()
	{
		buttonWidth = ResourceUtils.getDimension("func_btn_click_width_title_wechat");
		// For example, a 1080 px screen with 144 px buttons gives a 792 px title column, so the
		// three panels together span the screen width.
		titleWidth = DeviceUtils.getScreenWidth(context) - buttonWidth*2;
		sidePadding = ResourceUtils.getDimension("dp_16");
		
		// fullHeight comes from the constructor's h, so the bar's own height ignores the
		// titleBarHeight passed to buildLayout.
		LinearLayout.LayoutParams titleBarParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, fullHeight);
		setLayoutParams(titleBarParam);
		
		setOrientation(LinearLayout.VERTICAL);
		
		titleBar = new TitleBarContainer(context);
		LayoutParams barParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		titleBar.setLayoutParams(barParams);
		
		QBLinearLayout leftPanel = new QBLinearLayout(context);
		LayoutParams leftParams=new LayoutParams(buttonWidth,LayoutParams.MATCH_PARENT);
		leftPanel.setLayoutParams(leftParams);
		
		QBLinearLayout middlePanel = new QBLinearLayout(context);
		LayoutParams middleParams=new LayoutParams(titleWidth,LayoutParams.MATCH_PARENT);
		middlePanel.setLayoutParams(middleParams);
		
		QBLinearLayout rightPanel = new QBLinearLayout(context);
		LayoutParams rightParams=new LayoutParams(buttonWidth,LayoutParams.MATCH_PARENT);
		rightPanel.setLayoutParams(rightParams);
		
		leftPanel.setOrientation(LinearLayout.HORIZONTAL);
		middlePanel.setOrientation(LinearLayout.VERTICAL);
		rightPanel.setOrientation(LinearLayout.HORIZONTAL);
		
		titleBar.addPanel(leftPanel, 1);
		titleBar.addPanel(middlePanel, 2);
		titleBar.addPanel(rightPanel, 4);
		
		backButton = new ThemedButton(context);
		LinearLayout.LayoutParams back_layout_params = new LinearLayout.LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT); 
		back_layout_params.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
		leftPanel.addView(backButton, back_layout_params);
		
		// add title
		titleView = new QBTextView(context);
		// titleView2 refers to the same object as titleView, so the reassignment below changes
		// nothing.
		QBTextView titleView2;
		titleView2 = titleView;
		titleView2.setGravity(Gravity.BOTTOM|Gravity.LEFT);
		titleView2.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams title_layout_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The title aligns to the bottom of its line and the subtitle to the top of its own, so
		// the two lines meet in the middle of the column.
		title_layout_params.topMargin = UiUtils.dpToPx(4);
		titleView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.dpToPx(18));
		titleView2.setSingleLine();
		titleView2.setEllipsize(TextUtils.TruncateAt.END);
		titleView2.setFocusable(false);
		titleView = titleView2;
		middlePanel.addView(titleView2, title_layout_params);
		
		QBTextView subtitleView = new QBTextView(context);
		subtitleView.setGravity(Gravity.TOP|Gravity.LEFT);
		subtitleView.setPadding(0, 0, 0, 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin=0;
		subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiUtils.dpToPx(11));
		subtitleView.setText(ResourceUtils.getString("reader_logo_text"));
		subtitleView.setSingleLine();
		subtitleView.setEllipsize(TextUtils.TruncateAt.END);
		// textColor is read only here, so setTextColor after buildLayout does not recolour the
		// subtitle.
		subtitleView.setTextColor(textColor);
		subtitleView.setFocusable(false);
		middlePanel.addView(subtitleView);
		
		
		titleBarLayout = middlePanel;
		
		moreButton = new ThemedButton(context);
		LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		moreParams.gravity=Gravity.CENTER_VERTICAL|Gravity.RIGHT;
		moreParams.rightMargin=0;
		moreButton.setLayoutParams(moreParams);
		// Every instance gives its more button the same static id, rightButtonId.
		moreButton.setId(rightButtonId);
		moreButton.setContentDescription(ResourceUtils.getString("reader_title_more"));
		backButton.setContentDescription(ResourceUtils.getString("reader_title_back"));
		// If hideMoreButton was called before buildLayout, the button is still created and themed
		// but never attached, so setMoreVisible and setRightListener still work on it without
		// error.
		if(!moreHidden)
			rightPanel.addView(moreButton,moreParams);
		
		// applyTheme needs backButton, titleView, moreButton and titleBar to exist, so it runs
		// only after they are created.
		applyTheme();
		// The height is the resource title height minus 2 px, which leaves room for the 2 px
		// divider added below.
		addView(titleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtils.getDimension("common_function_window_titlebar_height")-2));
		
		dividerLine = new QBTitleView(getContext());
		dividerLine.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 2));
		// themeFlag picks the WeChat divider colour; otherwise the popup line colour is used.
		if(themeFlag){
			dividerLine.setBackgroundColor(ResourceUtils.getColor("theme_reader_top_bar_line_normal_wechat"));
		}else{
			dividerLine.setBackgroundColor(ResourceUtils.getColor("theme_reader_popup_item_line_normal"));
		}
		addView(dividerLine, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2));
		
	}
	
	public static int rightButtonId = 1001;
	
	public void applyTheme(){
		// Plain exit icons and dark title text apply when themeFlag is set or the current style is
		// not the WeChat file reader style. Only the WeChat style without themeFlag gets the white
		// title and WeChat icons.
		if(themeFlag || ThemeConfig.currentStyle != ThemeConfig.ThemeStyle.MINIQB_FILEREADER_WECHAT_STYLE.ordinal()){
			backButton.setImageDrawable(UiUtils.createStateListDrawable(ResourceUtils.getDrawable("x5_midpage_filereader_exit_normal"), ResourceUtils.getDrawable("x5_midpage_filereader_exit_press"), ResourceUtils.getDrawable("x5_midpage_filereader_exit_press")));
			titleView.setTextColor(0xFF242424);
			moreButton.setImageIds("x5_midpage_filereader_more_normal", "reader_topbar_more_mask", ThemeConstants.NONE, "reader_topbar_more_mask_pressed", ThemeConstants.NONE, 255);
		}else{
			backButton.setImageIds("reader_topbar_back_wechat", ThemeConstants.NONE, "reader_topbar_back_pressed_wechat", ThemeConstants.NONE, ThemeConstants.NONE, 255);
			titleView.setTextColor(0xFFFFFFFF);
			moreButton.setImageIds("reader_topbar_more_wechat", ThemeConstants.NONE, "reader_topbar_more_pressed_wechat", ThemeConstants.NONE, ThemeConstants.NONE, 255);
		}
		// backgroundColor comes from ThemeConfig.defaultBackground, set in the base constructor.
		titleBar.setBackgroundColor(backgroundColor);
		// This resets the more button to visible and enabled on every call, so a caller that wants
		// it hidden must call setMoreVisible(false) afterwards.
		setMoreVisible(true);
	}
	
	public void setTitle(String title)
	{
		titleView.setText(title);
	}
	
	/**
	 * Only the middle title column and the divider are hidden; the back and more buttons stay.
	 * INVISIBLE keeps the space they occupy.
	 */
	public void setBarVisible(Boolean show)
	{
		if (show)
		{
			titleBarLayout.setVisibility(View.VISIBLE);
			dividerLine.setVisibility(View.VISIBLE);
		}
		else
		{
			titleBarLayout.setVisibility(View.INVISIBLE);
			dividerLine.setVisibility(View.INVISIBLE);
		}
	}
	
	// 方法：设置是否显示右侧更多按钮
	public void setMoreVisible(Boolean show)
	{
		// INVISIBLE keeps the right panel's width, and enabled and clickable follow the same flag
		// so a hidden button ignores taps.
		if (show)
		{
			moreButton.setVisibility(View.VISIBLE);
		}
		else
		{
			moreButton.setVisibility(View.INVISIBLE);
		}
		moreButton.setEnabled(show);
		moreButton.setClickable(show);
	}
	
	public void setBackListener(OnClickListener l)
	{
		backButton.setOnClickListener(l);
	}
	
	/**
	 * The visible flag only sets clickable and enabled; it does not change whether the button is
	 * shown.
	 */
	public void setRightListener(boolean visible, OnClickListener l)
	{
		moreButton.setOnClickListener(l);
		moreButton.setClickable(visible);
		moreButton.setEnabled(visible);
	}
	
	/**
	 * Sum of the laid-out heights of the bar and the divider, which is zero until the first
	 * layout.
	 */
	public int getPanelHeight()
	{
		return titleBar.getHeight() + dividerLine.getHeight();
	}
	
	public int getPanelWidth()
	{
		return titleBar.getWidth();
	}
	
	@Override
	public void buildLayout(int titleBarHeight){
		initViews();
	}
	@Override
	public void release()
	{
		context = null;
	}
}
