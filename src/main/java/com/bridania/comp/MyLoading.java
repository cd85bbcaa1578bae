/*
 * Implements IpaynowLoading by passing show and dismiss, unchanged, to the instance given to the
 * constructor.
 */
package com.bridania.comp;

import com.ipaynow.plugin.view.IpaynowLoading;

/**
 * 现在支付的等待框：包装插件给出的默认等待框，交给插件 setCustomLoading
 */
public class MyLoading implements IpaynowLoading {
    private final IpaynowLoading loading;

    public MyLoading(IpaynowLoading loading) {
        this.loading = loading;
    }

    @Override
    public void show() {
        loading.show();
    }

    @Override
    public void dismiss() {
        loading.dismiss();
    }
}
