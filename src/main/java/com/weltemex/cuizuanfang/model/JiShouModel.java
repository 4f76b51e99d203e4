/*
 * One row of consignment or search results: id, name, image URL, price and time strings, plus
 * three classification strings. Fields hold whatever the setters receive, with no checks or
 * conversion.
 */
package com.weltemex.cuizuanfang.model;

/**
 * 寄售或搜索结果的一行；type、protype、searchtype 不为 null
 */
public class JiShouModel {
    private String id;
    private String name;
    private String img;
    private String price;
    private String time;
    /**
     * The empty-string defaults hold until a setter runs; passing null to setType, setProtype or
     * setSearchtype replaces them with null.
     */
    private String type = "";
    private String protype = "";
    private String searchtype = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProtype() {
        return protype;
    }

    public void setProtype(String protype) {
        this.protype = protype;
    }

    public String getSearchtype() {
        return searchtype;
    }

    public void setSearchtype(String searchtype) {
        this.searchtype = searchtype;
    }
}
