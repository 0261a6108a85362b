/*
 * Mutable record of a saved blog draft. It mirrors the publish fields of BlogPublicEntry but
 * stores the category as an int id, and it adds a row id, error text and draft time.
 */
package com.pelsanor.entity;

public class BlogDraftFeed {
	public int id;
	public String txbTitle;
	public String EditorBody;
	public int name_site_categroy_id;
	public boolean cbHomeCandidate;
	public boolean cbIsPublishToSiteHome;
	public boolean chkDisplayHomePage;
	public String txbExcerpt;
	public String txbTag;
	public String err_text;
	public String draft_time;

	public BlogDraftFeed() {
	}

	/**
	 * Copies each argument into the field of the same name, with editorBody going into EditorBody.
	 * No value is checked, so nulls are stored as given.
	 */
	public BlogDraftFeed(int id, String txbTitle, String editorBody,
			int name_site_categroy_id, boolean cbHomeCandidate,
			boolean cbIsPublishToSiteHome, boolean chkDisplayHomePage,
			String txbExcerpt, String txbTag, String err_text,String draft_time) {
		super();
		this.id = id;
		this.txbTitle = txbTitle;
		EditorBody = editorBody;
		this.name_site_categroy_id = name_site_categroy_id;
		this.cbHomeCandidate = cbHomeCandidate;
		this.cbIsPublishToSiteHome = cbIsPublishToSiteHome;
		this.chkDisplayHomePage = chkDisplayHomePage;
		this.txbExcerpt = txbExcerpt;
		this.txbTag = txbTag;
		this.err_text = err_text;
		this.draft_time=draft_time;
	}

}
