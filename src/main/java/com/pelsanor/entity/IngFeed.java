/*
 * Ing post with author details and three int flags. Its comments are held in com_feeds, which
 * starts as an empty list so callers can add to it without a null check.
 */
package com.pelsanor.entity;

import java.util.ArrayList;

public class IngFeed {//Ing
	public String id;
	public String author;
	public String body;
	public String com_time;
	public String author_id;
	public String avatar;
    public int has_more_com; 
    public int lucky;
    public int newbie;
    public ArrayList<IngComFeed> com_feeds = new ArrayList<IngComFeed>();
}
