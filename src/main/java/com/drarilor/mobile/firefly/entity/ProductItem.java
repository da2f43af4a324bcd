/*
 * Immutable holder for one product row: all three values are set only in the constructor and read
 * through getters, with no setters.
 */
package com.drarilor.mobile.firefly.entity;

/**
 * One product row: image resource id, name and detail text.
 */
public class ProductItem {

    /**
     * Stored as passed; nothing here checks that the id names an existing resource.
     */
    private int imgeID;
    private String goodsName;
    private String goodsDetail;

    public ProductItem(int imgeID, String goodsName, String goodsDetail) {
        this.imgeID = imgeID;
        this.goodsName = goodsName;
        this.goodsDetail = goodsDetail;
    }

    public int getImgeID() {
        return imgeID;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsDetail() {
        return goodsDetail;
    }

}
