/*
 * Floating button that switches a MidPageView in and out of full screen through BrowserMenu. The
 * constructor sizes the bounds from the screen and orientation, then places the button with
 * applyPosition. setPosition only records coordinates, which applyPosition later applies, falling
 * back to a spot offset from the bottom-right of screenRect. resize redefines the bounds and snaps
 * the button straight to their bottom-right corner.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.MotionEvent;

import com.tencent.mtt.miniqb.base.ui.menu.BrowserMenu;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.utils.UiUtils;

public class MidPagePopupView extends BaseFloatView
{

    public MidPagePopupView(Context context, MidPageView pageView)
    {
        super(context);
        this.pageView = pageView;
        this.context = context;
        
        // Without a context, fixed 200 by 200 bounds are used. In landscape, the screen height
        // becomes the bounds' width, and the screen width less 26dp becomes their height.
        if ( this.context != null )
        {            
            Configuration config = this.context.getResources().getConfiguration();
            if (config != null && config.orientation == Configuration.ORIENTATION_PORTRAIT) 
            {
                setBounds(0, 0, DeviceUtils.getScreenWidth(context), DeviceUtils.getScreenHeight(context) - UiUtils.dpToPx(26.0F));
            } 
            else
            {
                setBounds(0, 0, DeviceUtils.getScreenHeight(context), DeviceUtils.getScreenWidth(context) - UiUtils.dpToPx(26.0F));
            }
        }
        else
        {
            setBounds(0, 0, 200, 200);
        }
        
        applyPosition();
    }
    
    private MidPageView pageView = null;
    private Context context = null; 
    private int posX = -1;
    private int posY = -1;
    
    /**
     * Field initializers run before the constructor body, so these offsets are already set when
     * the constructor calls applyPosition.
     */
    private int offsetRight = UiUtils.dpToPx(40.0F);
    private int offsetBottom = UiUtils.dpToPx(40.0F);
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // A tap toggles and a drag moves the button (BaseFloatView); touches on it stay with it.
        return super.onTouchEvent(event);
    }
    
    @SuppressLint("NewApi")
    public void resize(int width, int height)
    {
        setBounds(0, 0, width, height);
        // This places the bottom-right corner 2dp inside (width, height). At 3x density, width 1080
        // and a button 200 wide give x = 1080 - 200 - 6 = 874.
        moveTo(width - getWidth() - UiUtils.dpToPx(2.0F), height - getHeight() - UiUtils.dpToPx(2.0F));
        
        try
        {
            // Any exception from refreshSize is swallowed, which leaves the new bounds and
            // position in place.
            refreshSize();
        }
        catch (Exception e)
        {
        }        
    }
    
    @Override
    protected void toggleMidPage()
    {
        if ( null != pageView )
        {
            BrowserMenu.getInstance().toggleFullScreen(pageView);
        }
    }  
    
    @Override
    protected void setPosition(int x, int  y)
    {
        posX = x;
        posY = y;
    }
    
    @Override
    protected void applyPosition()
    {
        Point p = new Point(posX, posY);
        
        //未设置位置时按右下角偏移计算
        if ( p.x == -1 || p.y == -1 )
        {
            p.x = screenRect.right - offsetRight;
            p.y = screenRect.bottom - offsetBottom;
        }
        
        moveTo(p.x, p.y);
    }  
}
