package com.galrarel.android.hotchat.server.order;

/**
 * {@link Order}定义了请求接口的抽象方法{@link #execute()}
 * {@link Order}的实现类通过实现{@link #execute()}方法来执行具体请求操作
 */
public interface Order {

    /**
     * 请求执行体
     */
    public void execute();
}
