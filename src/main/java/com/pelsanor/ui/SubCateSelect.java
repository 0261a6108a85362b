/*
 * Lists the categories from ListDate.getCatelList() so the caller can pick one, and returns the
 * chosen row's position as name_site_categroy_id with RESULT_OK. The incoming index, or 0 when it
 * is -1, is passed to CateAdapter and scrolled into view. Rows whose cate_id is 0 cannot be
 * chosen. The title-bar back button closes the screen without setting a result, which the caller
 * sees as RESULT_CANCELED.
 */
package com.pelsanor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsanor.component.BaseActivity;
import com.pelsanor.component.CateAdapter;
import com.pelsanor.entity.CateFeed;
import com.pelsanor.entity.ListDate;
import com.pelsanor.tools.DBSharedPreferences;
import com.obrerix.R;

import java.util.ArrayList;

public class SubCateSelect extends BaseActivity implements AdapterView.OnItemClickListener{
	private int name_site_categroy_id;
	private ListView catel_list;
	private CateAdapter cateAdapter;
	private Button title_include_back;
	private TextView title_include_title;
	private ArrayList<CateFeed> catelList;
	private DBSharedPreferences sp;
	private RelativeLayout title_top_bg;
	private LinearLayout sub_cate_select_body;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sub_cate_select);
		
		sp=new DBSharedPreferences(SubCateSelect.this);
		ViewGroup headview=(ViewGroup) this.findViewById(R.id.main_title_include);
		title_include_title=(TextView)headview.findViewById(R.id.title_include_title);
		title_include_back=(Button)headview.findViewById(R.id.title_include_back);
		title_include_title.setText("频道选择");
		title_include_back.setVisibility(View.VISIBLE);
		title_include_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		sub_cate_select_body=(LinearLayout)this.findViewById(R.id.sub_cate_select_body);
		title_top_bg=(RelativeLayout)headview;
		initList();
		InitSkin();
	}
	private void InitSkin(){
		if(sp.GetIsDarkState()){
			title_top_bg.getBackground().setLevel(2);
			sub_cate_select_body.getBackground().setLevel(2);
		}else{
			title_top_bg.getBackground().setLevel(1);
			sub_cate_select_body.getBackground().setLevel(1);
		}
	}
	private void initList(){
		name_site_categroy_id=this.getIntent().getIntExtra("name_site_categroy_id", -1);
		// No prior choice (-1) becomes row 0 for the adapter and for scrolling.
		name_site_categroy_id=(name_site_categroy_id==-1)?0:name_site_categroy_id;
		catelList=ListDate.getCatelList();
		catel_list=(ListView) this.findViewById(R.id.sub_cate_select_lv);
		catel_list.setDivider(getResources().getDrawable(R.drawable.line_01));
		// A zero cache color hint is transparent, so the skinned background shows behind the list
		// while it scrolls.
		catel_list.setCacheColorHint(0);
		cateAdapter=new CateAdapter(this, name_site_categroy_id, catelList);
		catel_list.setAdapter(cateAdapter); 		
		catel_list.setOnItemClickListener(this);
		catel_list.setSelection(name_site_categroy_id);
	}
	public void onItemClick(AdapterView<?> parent,final View view, int position, 
			final long id){

		// A row with cate_id 0 is ignored and the screen stays open.
		if(catelList.get(position).cate_id==0) return;
		Intent intent=new Intent();
		// The position is returned, not cate_id, and SubBlogPublicActivity uses it to index the
		// list from ListDate.getCatelList().
		intent.putExtra("name_site_categroy_id", position);
		this.setResult(RESULT_OK,intent);
		SubCateSelect.this.finish();
	}
}
