/*
 * Describes one of the user's comments together with the paper it belongs to. It holds the paper's
 * id, image and text, plus the commenter's avatar (head), name, time and the comment text. All
 * fields are independent strings with plain getters and setters.
 */
package com.weltemex.cuizuanfang.model;

/**
 * 我的评论：评论所在的论文及评论内容
 */
public class CommentModel {
	/**
	 * Identifies the paper; the class carries no id for the comment itself.
	 */
	private String paperid;
	private String lunwenimg;
	private String lunwencontent;
	private String head;
	private String name;
	private String time;
	private String pingluncontent;

	public String getPaperid() {
		return paperid;
	}

	public void setPaperid(String paperid) {
		this.paperid = paperid;
	}

	public String getLunwenimg() {
		return lunwenimg;
	}

	public void setLunwenimg(String lunwenimg) {
		this.lunwenimg = lunwenimg;
	}

	public String getLunwencontent() {
		return lunwencontent;
	}

	public void setLunwencontent(String lunwencontent) {
		this.lunwencontent = lunwencontent;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPingluncontent() {
		return pingluncontent;
	}

	public void setPingluncontent(String pingluncontent) {
		this.pingluncontent = pingluncontent;
	}
}
