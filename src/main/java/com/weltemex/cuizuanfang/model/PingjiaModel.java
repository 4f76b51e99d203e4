/*
 * Holds one review's product id, image URL and text as plain strings, set and read without checks.
 */
package com.weltemex.cuizuanfang.model;

public class PingjiaModel {
    private String productid;
    private String imageurl;
    private String content;

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
