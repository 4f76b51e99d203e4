/*
 * Adds nothing to TeJiaModel, so instances bind in TeJiaAdapter like any other product.
 */
package com.weltemex.cuizuanfang.model;

/**
 * 精品：与特价商品同样的字段
 */
public class JingPinModel extends TeJiaModel {
	private static final long serialVersionUID = 1L;
}
