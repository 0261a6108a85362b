package com.pelsanor.component;

/**
 * 首页各标签页（首页、新闻、搜索、设置）的基类
 */
public class HomeBaseActivity extends BaseActivity {
}
