package com.weltemex.cuizuanfang.view.convenientbanner;

public interface CBViewHolderCreator<Holder> {
    /**
     * create custom UI View by yourself
     */
    Holder createHolder();
}
