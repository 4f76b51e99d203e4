/*
 * Holds one order: its id, total price, trade type, item count and the list of OrderProductModel
 * entries in it. Price and count are strings. The product list is stored and returned as the same
 * reference, so changes made through getProductlsit show up in the model.
 */
package com.weltemex.cuizuanfang.model;

import java.util.List;

public class OrderModel {
    private String orderid;
    private String price;
    private String tradetype;
    private String count;
    private List<OrderProductModel> productlsit;

    public String getOrderid() {
        return orderid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTradetype() {
        return tradetype;
    }

    public void setTradetype(String tradetype) {
        this.tradetype = tradetype;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<OrderProductModel> getProductlsit() {
        return productlsit;
    }

    public void setProductlsit(List<OrderProductModel> productlsit) {
        this.productlsit = productlsit;
    }
}
