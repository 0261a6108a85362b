/*
 * Groups integer codes into nested classes that act as enumerations for content type, screen state
 * and Ing post type. Codes compare as ints, so nothing stops an out-of-range value.
 */
package com.pelsanor.entity;

public class AppEnums {
	public class EnumContentType{
		public static final int blog=0;
		public static final int news=1;
		public static final int search_blog_detail=2;
	}
	public class ScreenState{
		public static final int None=0;
		public static final int Full=1;
	}
	public class IngPublicType{
		public static final int New=0;
		public static final int Com=1;
	}
}
