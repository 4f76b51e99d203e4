package com.weltemex.cuizuanfang.model;

/**
 * 确认订单中的商品；数量已带 "x"
 */
public class OrderAffirmModel extends OrderProductModel {
}
