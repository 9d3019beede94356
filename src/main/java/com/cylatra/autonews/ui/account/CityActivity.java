/*
 * Shows a list of City entries that AreaDao loads for the parent id passed in the launching
 * intent, and hands the tapped City back to the caller as an activity result. onCreate reads the
 * id and initUI fills infos. The adapter and the click listener both index into that same list by
 * position, so infos must be filled before the adapter is attached.
 */
package com.cylatra.autonews.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.db.AreaDao;
import com.cylatra.autonews.domain.City;
import com.cylatra.autonews.ui.base.BaseActivity;
import com.cylatra.autonews.utils.ConstantUtil;

import java.util.List;

public class CityActivity extends BaseActivity {

	private List<City> infos;
	private ListView listview;
	private MyAdapter mAdapter;
	private Integer pid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area);
		initTitleBarWithImgBtn(getString(R.string.select_area), null);
		// A missing extra yields -1, which is passed to getArea unchanged.
		pid = getIntent().getIntExtra(ConstantUtil.INTENT_INFO1, -1);
		
		initUI();
		
	}

	private void initUI() {
		infos = AreaDao.getInstance().getArea(pid);
		mAdapter = new MyAdapter();
		listview = (ListView)findViewById(R.id.listview);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(mOnItemClickListener);
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		
			Intent intent = new Intent();
			// The tapped City goes back under INTENT_INFO1 with result code RESULT_UPDATE_AREA,
			// and finish closes the picker so the caller receives it.
			intent.putExtra(ConstantUtil.INTENT_INFO1, infos.get(position));
			setResult(ConstantUtil.RESULT_UPDATE_AREA, intent);
			finish();
		}
	};

	private class MyAdapter extends BaseAdapter{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			City bean = infos.get(position);
			if(convertView == null){
				// A row is inflated only when no recycled view is offered, using the inflater
				// inherited from the base activity, and its TextView is cached in a ViewHolder tag
				// so recycled rows skip findViewById.
				convertView = inflater.inflate(R.layout.area_item, null);
				viewHolder  = new ViewHolder();
				viewHolder.textview = (TextView)
						convertView.findViewById(R.id.textview);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			viewHolder.textview.setText(bean.getName());
			return convertView;
		}
		
		class ViewHolder{
			TextView textview;
		}
		@Override
		public int getCount() {
			
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}
		
	}

}
