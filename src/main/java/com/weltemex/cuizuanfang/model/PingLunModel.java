/*
 * Holds one comment on a paper: the commenter's avatar (head), name, time and content, plus the
 * list of Reply objects under it. Two setZan overloads share a name. setZan(String) stores the
 * like count returned by getZan, while setZan(boolean) stores the flag returned by isZan, so the
 * argument type decides which field changes.
 */
package com.weltemex.cuizuanfang.model;

import java.util.List;

/**
 * 论文的一条评论：count 为楼层，zan 为点赞数，isZan 为本人已点赞
 */
public class PingLunModel {
	private String id;
	private String count;
	private String head;
	private String name;
	private String time;
	private String zan;
	private String content;
	/**
	 * Null until setReplays is called, so readers must handle a comment with no list.
	 */
	private List<Reply> replays;
	private boolean isZan;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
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

	public String getZan() {
		return zan;
	}

	public void setZan(String zan) {
		this.zan = zan;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<Reply> getReplays() {
		return replays;
	}

	public void setReplays(List<Reply> replays) {
		this.replays = replays;
	}

	public boolean isZan() {
		return isZan;
	}

	public void setZan(boolean isZan) {
		this.isZan = isZan;
	}
}
