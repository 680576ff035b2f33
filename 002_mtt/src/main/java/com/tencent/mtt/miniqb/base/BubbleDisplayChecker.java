/*
 * Decides once whether a reading bubble should appear for the current page, using a lazily built
 * singleton. The constructor loads the allowed domain list from ConfigManager into a static field.
 * shouldShowBubble first checks the page host against that list, then compares the page height
 * with a configured multiple of the screen height. The static hasShown flag latches true after the
 * first positive answer, so later calls return false until reset clears the flag, the list and the
 * instance together.
 */
package com.tencent.mtt.miniqb.base;

import java.net.URL;
import java.util.ArrayList;

import com.tencent.mtt.miniqb.basemodule.utils.Logger;
import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;

public class BubbleDisplayChecker
{
    
    /**----------初始化-------------------*/
    private static BubbleDisplayChecker sInstance = null;
    
    private static ArrayList<String> domainList = null;
    
    public static boolean hasShown = false;//是否已经显示过
    
    private BubbleDisplayChecker()
    {
        domainList = ConfigManager.getInstance().getDomainList(205);
        Logger.log("ReadInQBBubble", "mDomainList:" + domainList);
    }
    
    public static synchronized BubbleDisplayChecker getInstance()
    {
        if (null == sInstance)
        {
            sInstance = new BubbleDisplayChecker();
        }
        return sInstance;
    }
    
    
    /**----------外部调用-------------------*/
    
    /**
     * 这里进行几项判断，若都满足，则显示:<br/>
     * 
     * 1、尚未显示过 <br/>
     * 2、判断host是否在允许弹出的域名列表中 <br/>
     * 3、判断当前页面高度是否大于阈值乘以屏幕高度 <br/>
     * 
     * @param url 当前页面地址
     * @param curHeight 当前页面高度
     * @return 是否显示气泡
     */
    public boolean shouldShowBubble(String url, int curHeight)
    {
        boolean result = false;
        
        Logger.log("ReadInQBBubble", "hasShown:"+hasShown+",mDomainList:"+domainList);

        //该页面打开从未弹过
        if (!hasShown)
        {
            try
            {
                //判断域名是否允许弹出
                String host = new URL(url).getHost();
                boolean inList = false;
                if (domainList != null)
                {
                    for (String domain : domainList)
                    {
                        // This is a substring match, so a host such as m.news.example.com matches
                        // the entry example.com, and so does any host containing that text
                        // anywhere.
                        if (host.contains(domain))
                        {
                            inList = true;
                            break;
                        }
                    }
                }
    
                if (inList)
                {
                    //判断页面高度
                    float thresholds = PageSettings.getInstance(MiniQbApp.appContext).getHeightThreshold();
                    
                    Logger.log("ReadInQBBubble", "page Height thresholds:"+thresholds);
        
                    int screenHeight = DeviceUtils.getScreenHeight(MiniQbApp.appContext);
        
                    // Both result and hasShown take the comparison, so a false outcome leaves
                    // later calls free to try again. With a threshold of 1.5 and a 1920 px screen,
                    // curHeight must exceed 2880.
                    result = hasShown = curHeight > (thresholds * screenHeight);
                }
            } catch (Exception e)
            {
            }
        }

        return result;
    }
    
    public static void reset(){
        
        hasShown = false;
        domainList = null;
        sInstance = null;
    }
    
}
