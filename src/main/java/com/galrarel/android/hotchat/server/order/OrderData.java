/*
 * Holds one row of the order table. The four-argument constructor is for requests not yet stored,
 * so their id stays 0. The five-argument one is used when reading rows back. The opposite url and
 * state are set through setters after construction.
 */
package com.galrarel.android.hotchat.server.order;

/**
 * 订单表中的一条请求数据
 */
public class OrderData {

    /**
     * 0 until the row is read back from the table; the table's autoincrement assigns the real
     * value.
     */
    private int id;
    private String user;
    private String className;
    private String urlApi;

    // 相反操作的接口路径，如果需要
    private String oppositeUrlApi;

    private String paramData;

    /**
     * Takes one of the OrderManager STATE_ values once read from the table.
     */
    private int state;

    public OrderData(int id, String user, String className, String urlApi, String paramData) {
        this(user, className, urlApi, paramData);
        this.id = id;
    }

    public OrderData(String user, String className, String urlApi, String paramData) {
        this.user = user;
        this.className = className;
        this.urlApi = urlApi;
        this.paramData = paramData;
    }

    public int getId() {
        return id;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setOppositeUrlApi(String oppositeUrlApi) {
        this.oppositeUrlApi = oppositeUrlApi;
    }

    public String getUser() {
        return user;
    }

    public String getClassName() {
        return className;
    }

    public String getUrlApi() {
        return urlApi;
    }

    public String getOppositeUrlApi() {
        return oppositeUrlApi;
    }

    public String getParamData() {
        return paramData;
    }
}
