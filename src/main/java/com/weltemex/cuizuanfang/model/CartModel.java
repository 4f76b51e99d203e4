/*
 * Holds one shopping cart line: the cart entry id (shoppingid), the product id, name, price,
 * quantity, image URL and fukuancount. All values are kept as strings, so any arithmetic on price
 * or quantity must parse them first. No setter validates or converts.
 */
package com.weltemex.cuizuanfang.model;

public class CartModel {
    private String shoppingid;
    private String productid;
    private String name;
    private String price;
    /**
     * Quantity as text, e.g. "2"; nothing here keeps it numeric.
     */
    private String count;
    private String img;
    private String fukuancount;

    public String getShoppingid() {
        return shoppingid;
    }

    public void setShoppingid(String shoppingid) {
        this.shoppingid = shoppingid;
    }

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

    public String getFukuancount() {
        return fukuancount;
    }

    public void setFukuancount(String fukuancount) {
        this.fukuancount = fukuancount;
    }
}
