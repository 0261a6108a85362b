/*
 * Supplies two fixed, hard-coded catalogues of blog categories. getCatelList builds CateFeed
 * entries keyed by a number, and GetChannelList builds ChannelFeed entries keyed by a string id
 * and a relative path. Both methods are static, keep no state and build a new ArrayList on every
 * call, so a caller can sort or trim its copy without affecting later calls. In both lists the
 * entries come in runs: one entry with the flag true, then the false-flagged entries after it up
 * to the next true one. Only list order carries that grouping; no entry refers to a parent.
 */
package com.pelsanor.entity;

import java.util.ArrayList;

/**
 * Has no fields and no instance methods; both catalogues are reached through the class itself.
 */
public class ListDate {
	
	/**
	 * 获得博客园分类列表.
	 * 
	 * @return the catel list
	 */
	public static ArrayList<CateFeed> getCatelList(){
		// Ten entries carry the number 0 and the flag true, and each opens a run; every other
		// entry has a nonzero number and the flag false. Because all run openers share the value
		// 0, the number cannot tell them apart; only the name and the flag can.
		ArrayList<CateFeed> catelList = new ArrayList<CateFeed>();
		// The numbers are not in add order (18156 comes before 108699), so a run's contents come
		// from this sequence of adds, not from sorting by number.
		catelList.add(new CateFeed(".NET技术",      0,       true));
		catelList.add(new CateFeed(".NET新手区",    18156,   false));
		catelList.add(new CateFeed("ASP.NET",       108699,  false));
		catelList.add(new CateFeed("C#",            108700,  false));
		catelList.add(new CateFeed("WinForm",       108716,  false));
		catelList.add(new CateFeed("Silverlight",   108717,  false));
		catelList.add(new CateFeed("WCF",           108718,  false));
		catelList.add(new CateFeed("CLR",           108719,  false));
		catelList.add(new CateFeed("WPF",           108720,  false));
		catelList.add(new CateFeed("XNA",           108728,  false));
		catelList.add(new CateFeed("VS2010",        108729,  false));
		catelList.add(new CateFeed("ASP.NET MVC",   108730,  false));
		catelList.add(new CateFeed("控件开发",        108738,  false));
		catelList.add(new CateFeed("Entity Framework",        108739,  false));
		catelList.add(new CateFeed("WinRT/Metro",        108745,  false));
		// A new child has to be inserted after its run's zero/true entry and before the next one;
		// otherwise the sequence places it in the neighbouring run.
		catelList.add(new CateFeed("编程语言",        0,  true));
		catelList.add(new CateFeed("Java",        106876,  false));
		catelList.add(new CateFeed("C++",       106880,  false));
		catelList.add(new CateFeed("PHP",        106882,  false));
		catelList.add(new CateFeed("Delphi",        106877,  false));
		catelList.add(new CateFeed("Python",        108696,  false));
		catelList.add(new CateFeed("Ruby",        106894,  false));
		catelList.add(new CateFeed("C",        108735,  false));
		catelList.add(new CateFeed("Erlang",        108746,  false));
		catelList.add(new CateFeed("Verilog",        108742,  false));
		catelList.add(new CateFeed("软件设计",        0,  true));
		catelList.add(new CateFeed("架构设计",        106892,  false));
		catelList.add(new CateFeed("面向对象",        108702,  false));
		catelList.add(new CateFeed("设计模式",        106884,  false));
		catelList.add(new CateFeed("Web前端",        0,  true));
		catelList.add(new CateFeed("Html/Css",      106883,  false));
		catelList.add(new CateFeed("JavaScript",      106893,  false));
		catelList.add(new CateFeed("jQuery",      108731,  false));
		catelList.add(new CateFeed("HTML5",      108737,  false));
		catelList.add(new CateFeed("企业信息化",      0,  true));
		catelList.add(new CateFeed("SAP",      106878,  false));
		catelList.add(new CateFeed("SharePoint",      78111,  false));
		catelList.add(new CateFeed("GIS技术",      50349,  false));
		catelList.add(new CateFeed("Oracle ERP",      108732,  false));
		catelList.add(new CateFeed("Dynamics CRM",      108734,  false));
		catelList.add(new CateFeed("K2 BPM",      108747,  false));
		// Unlike the five- and six-digit numbers around it, this number is small, but it is still
		// a child of the run because its flag is false.
		catelList.add(new CateFeed("企业信息化其他",      3,  false));
		catelList.add(new CateFeed("手机开发",      0,  true));
		catelList.add(new CateFeed("Android开发",      108706,  false));
		catelList.add(new CateFeed("iOS开发",      108707,  false));
		catelList.add(new CateFeed("Windows Phone",      108736,  false));
		catelList.add(new CateFeed("Windows Mobile",      108708,  false));
		catelList.add(new CateFeed("其他手机开发",      106886,  false));
		catelList.add(new CateFeed("软件工程",      0,  true));
		catelList.add(new CateFeed("敏捷开发",      108710,  false));
		catelList.add(new CateFeed("项目与团队管理",      106891,  false));
		catelList.add(new CateFeed("软件工程其他",      106889,  false));
		catelList.add(new CateFeed("数据库技术",      0,  true));
		catelList.add(new CateFeed("SQL Server",      108713,  false));
		catelList.add(new CateFeed("Oracle",      108714,  false));
		catelList.add(new CateFeed("MySQL",      108715,  false));
		catelList.add(new CateFeed("NoSQL",      108743,  false));
		catelList.add(new CateFeed("其他数据库",      106881,  false));
		catelList.add(new CateFeed("操作系统",      0,  true));
		catelList.add(new CateFeed("Windows 7",      108721,  false));
		catelList.add(new CateFeed("Windows Server",      108725,  false));
		catelList.add(new CateFeed("Linux",      108726,  false));
		// Last run: it continues to the end of the list, since no true entry follows it.
		catelList.add(new CateFeed("其他分类",      0,  true));
		catelList.add(new CateFeed("非技术区",       807,    false));
		catelList.add(new CateFeed("软件测试",      106879,  false));
		catelList.add(new CateFeed("代码与软件发布",        33909,  false));
		catelList.add(new CateFeed("计算机图形学",       106885,   false));
		catelList.add(new CateFeed("Google开发",        106895,  false));
		catelList.add(new CateFeed("程序人生",       106888,   false));
		catelList.add(new CateFeed("求职面试",       106890,   false));
		catelList.add(new CateFeed("读书区",       5079,   false));
		catelList.add(new CateFeed("转载区",       4347,   false));
		catelList.add(new CateFeed("Windows CE",        108733,  false));
		catelList.add(new CateFeed("翻译区",       106875,   false));
		catelList.add(new CateFeed("开源研究",      108722,  false));
		catelList.add(new CateFeed("Flex",      108723,  false));
		catelList.add(new CateFeed("算法与数据结构",      108741,  false));
		catelList.add(new CateFeed("其他技术区",       7734,   false));		
		
		// The caller gets the only reference to this freshly built list.
		return catelList;
	}
	
	/**
	 *  渠道信息
	 *  @return 渠道列表
	 *  */
	public static ArrayList<ChannelFeed> GetChannelList(){
		// Each entry has a string id, a display label, a path fragment and a flag. Flagged entries
		// use ids beginning channel_big_ and paths of the form cate1/<number>/. Unflagged entries
		// use channel_small_cate_<slug> with cate/<slug>/, so the id suffix and the path segment
		// match, e.g. channel_small_cate_csharp and cate/csharp/.
		ArrayList<ChannelFeed> lstDate = new ArrayList<ChannelFeed>();
		// This first entry is flagged true and has an empty path, and another true entry follows
		// it at once, so it forms a run with no children.
		lstDate.add(new ChannelFeed("channel_big_all","全部","",true));
		// In getCatelList the .NET run opener has the number 0; here the opener carries its own
		// path, cate1/108698/.
		lstDate.add(new ChannelFeed("channel_big_net",".NET技术","cate1/108698/",true));		
		lstDate.add(new ChannelFeed("channel_small_cate_beginner",".NET新手区","cate/beginner/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_aspnet","ASP.NET","cate/aspnet/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_csharp","C#","cate/csharp/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_winform","WinForm","cate/winform/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_silverlight","Silverlight","cate/silverlight/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_wcf","WCF","cate/wcf/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_wpf","WPF","cate/wpf/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_mvc","ASP.NET MVC","cate/mvc/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_control","控件开发","cate/control/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_ef","Entity Framework","cate/ef/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_winrt_metro","WinRT/Metro","cate/winrt_metro/",false));
		
		// This catalogue has eight flagged runs, against ten in getCatelList. It has no runs for
		// 企业信息化, 操作系统 or 其他分类, and some children (CLR, Delphi, Ruby) are absent.
		lstDate.add(new ChannelFeed("channel_big_cate1_2","编程语言","cate1/2/",true));
		lstDate.add(new ChannelFeed("channel_small_cate_java","Java","cate/java/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_cpp","C++","cate/cpp/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_php","PHP","cate/php/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_python","Python","cate/python/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_c","C","cate/c/",false));
		
		lstDate.add(new ChannelFeed("channel_big_cate1_108701","软件设计","cate1/108701/",true));
		lstDate.add(new ChannelFeed("channel_small_cate_design","架构设计","cate/design/",false));
		// The slug here is numeric, and the id suffix and the path still use the same value,
		// 108702, which is also this item's number in getCatelList.
		lstDate.add(new ChannelFeed("channel_small_cate_108702","面向对象","cate/108702/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_dp","设计模式","cate/dp/",false));
		
		lstDate.add(new ChannelFeed("channel_big_cate1_108703","Web前端","cate1/108703/",true));
		lstDate.add(new ChannelFeed("channel_small_cate_web","Html/Css","cate/web/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_javascript","JavaScript","cate/javascript/",false));
		// Some labels are spelled differently from getCatelList (JQuery vs jQuery, IOS开发 vs iOS开发,
		// SqlServer vs SQL Server), so matching entries between the two lists by exact label would
		// miss these.
		lstDate.add(new ChannelFeed("channel_small_cate_jquery","JQuery","cate/jquery/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_html5","HTML5","cate/html5/",false));
		
		lstDate.add(new ChannelFeed("channel_big_cate1_108705","手机开发","cate1/108705/",true));
		lstDate.add(new ChannelFeed("channel_small_cate_android","Android开发","cate/android/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_ios","IOS开发","cate/ios/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_wp","Windows Phone","cate/wp/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_wm","Windows Mobile","cate/wm/",false));
		
		lstDate.add(new ChannelFeed("channel_big_cate1_108709","软件工程","cate1/108709/",true));
		lstDate.add(new ChannelFeed("channel_small_cate_agile","敏捷开发","cate/agile/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_pm","项目与团队管理","cate/pm/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_software","软件工程其他","cate/software/",false));
		
		lstDate.add(new ChannelFeed("channel_big_cate1_108712","数据库技术","cate1/108712/",true));
		lstDate.add(new ChannelFeed("channel_small_cate_sqlserver","SqlServer","cate/sqlserver/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_oracle","Oracle","cate/oracle/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_mysql","MySQL","cate/mysql/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_nosql","NoSQL","cate/nosql/",false));
		lstDate.add(new ChannelFeed("channel_small_cate_database","其他数据库","cate/database/",false));
		
		// Every call returns a new list holding newly created entries.
		return lstDate;		
	}
}
