package com.tencent.mtt.miniqb.base.ui;

import android.content.Context;

import com.tencent.mtt.miniqb.base.BasePageContainer;

/**
 * The mid page's container of its web page view and home page view.
 */
public class PageContainer extends BasePageContainer {

    public PageContainer(Context context) {
        super(context);
    }
}
