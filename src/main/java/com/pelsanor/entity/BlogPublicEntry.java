/*
 * Carries one blog publish request. The first nine fields line up with the placeholders of
 * SEND_BLOG_PUBLIC, and the category is kept both as a name and as an id.
 */
package com.pelsanor.entity;

public class BlogPublicEntry {
	public String sid;
	public String txbTitle;
	public String EditorBody;
	public String name_site_categroy;
	public String txbExcerpt;
	public String txbTag;
	public boolean cbHomeCandidate;
	public boolean cbIsPublishToSiteHome;
	public boolean chkDisplayHomePage;
	public int name_site_categroy_id;
}
