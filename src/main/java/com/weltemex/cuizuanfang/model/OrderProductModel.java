/*
 * Holds one product line within an order: product id, name, price, quantity and image URL, all as
 * strings. Because it is Serializable with a fixed serialVersionUID, instances can go into an
 * Intent or Bundle as a Serializable extra. OrderAffirmModel extends it.
 */
package com.weltemex.cuizuanfang.model;

import java.io.Serializable;

public class OrderProductModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String productid;
    private String name;
    private String price;
    private String count;
    private String img;

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
