/*
 * Shows the entry page for three car-matching modes and hands off to the screen that lists the
 * matches. onCreateView inflates the layout and assigns view before calling initUI, because initUI
 * looks up the three layouts in view and attaches the shared listener to them. Each tap starts
 * InterestBZActivity and passes, under INTENT_INFO1, the key that activity reads to pick its mode:
 * BZ, SX or XZ.
 */
package com.cylatra.autonews.ui.selectcar.interest;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cylatra.autonews.R;
import com.cylatra.autonews.ui.base.BaseFragment;
import com.cylatra.autonews.ui.search.CarAndNewSearchActivity;
import com.cylatra.autonews.utils.ConstantUtil;

public class FragmentInterest extends BaseFragment {

	private RelativeLayout bzLayout, sxLayout, xzLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.fragment_interest, container, false);
		PageName = ConstantUtil.INTEREST;
		initUI();
		return view;
	}

	private void initUI() {
		bzLayout = (RelativeLayout) view.findViewById(R.id.bzlayout);
		sxLayout = (RelativeLayout) view.findViewById(R.id.sxlayout);
		xzLayout = (RelativeLayout) view.findViewById(R.id.xzlayout);

		bzLayout.setOnClickListener(listener);
		sxLayout.setOnClickListener(listener);
		xzLayout.setOnClickListener(listener);
	}

	/**
	 * One listener serves every registered layout and branches on the clicked view's id. Each
	 * click builds a fresh Intent, so the extra from one tap never carries into the next. Ids with
	 * no case fall to default and do nothing.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.bzlayout:
				intent.setClass(mContext, InterestBZActivity.class);
				intent.putExtra(ConstantUtil.INTENT_INFO1, ConstantUtil.INTESTERPAGER_BZ);
				startActivity(intent);
				break;
			case R.id.sxlayout:
				intent.setClass(mContext, InterestBZActivity.class);
				intent.putExtra(ConstantUtil.INTENT_INFO1, ConstantUtil.INTESTERPAGER_SX);
				startActivity(intent);
				break;
			case R.id.xzlayout:
				intent.setClass(mContext, InterestBZActivity.class);
				intent.putExtra(ConstantUtil.INTENT_INFO1, ConstantUtil.INTESTERPAGER_XZ);
				startActivity(intent);
				break;			
			case R.id.btn_search:
				intent.setClass(mContext, CarAndNewSearchActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

}
