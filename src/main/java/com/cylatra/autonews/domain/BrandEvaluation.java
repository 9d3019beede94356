/*
 * Serializable evaluation record: two total scores kept as strings, a short comment, a reply count
 * and two lists of Param entries, all reached through plain getters and setters with no checks.
 */
package com.cylatra.autonews.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class BrandEvaluation implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Scores are kept as text, so callers must parse them before any numeric comparison.
	 */
	private String nftotalScore; //媒体评分
	private String extotalScore; //用戶評分
	private String comment; //简评
	private int replaycount;  //评论次数
	/**
	 * Both lists stay null until a setter assigns them, and the getters return the stored list
	 * itself, so changes a caller makes show up in this bean.
	 */
	private ArrayList<Param> expertScore; //技术参数
	private ArrayList<Param> nfScore; //媒体评论
	
	
	
	public String getNftotalScore() {
		return nftotalScore;
	}



	public void setNftotalScore(String nftotalScore) {
		this.nftotalScore = nftotalScore;
	}



	public String getExtotalScore() {
		return extotalScore;
	}



	public void setExtotalScore(String extotalScore) {
		this.extotalScore = extotalScore;
	}



	public String getComment() {
		return comment;
	}



	public void setComment(String comment) {
		this.comment = comment;
	}



	public int getReplaycount() {
		return replaycount;
	}



	public void setReplaycount(int replaycount) {
		this.replaycount = replaycount;
	}



	public ArrayList<Param> getExpertScore() {
		return expertScore;
	}



	public void setExpertScore(ArrayList<Param> expertScore) {
		this.expertScore = expertScore;
	}



	public ArrayList<Param> getNfScore() {
		return nfScore;
	}



	public void setNfScore(ArrayList<Param> nfScore) {
		this.nfScore = nfScore;
	}

}
