/*
 * Fills the single-choice list of CommonSelectActivity and ticks the item whose id matches the
 * activity's static selectedId. The activity's static classType decides which map keys hold the
 * name and the id. Built rows are cached by position in the inherited subViewList.
 */
package com.android.tongyi.zhangguibaoshouyin.report.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;
import com.android.tongyi.zhangguibaoshouyin.report.activity.common.CommonSelectActivity;
import com.obbedor.app.core.common.WiseActions;

import java.util.List;
import java.util.Map;

public class CommonSelectListAdapter extends
		BaseContainsSubViewListAdapter<Map<String, Object>> {
	Activity activity = null;
    /**
     * This is overwritten during each bind and compared right after, so it holds the id of the
     * latest row bound.
     */
    String id = "";

	public CommonSelectListAdapter(Activity activity1,
			List<Map<String, Object>> fileInfoist) {
		super(activity1, 0, fileInfoist);
		this.activity = activity1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// 下面是Adapter中效率优化处理了
		try {
			// A cached position returns its stored view at once, without rebinding. Its text and
			// check mark therefore reflect the data and selection from when it was first built.
			if (position < subViewList.size()) {
				return subViewList.get(position).getView();
			} else {
				convertView = ((Activity) getContext()).getLayoutInflater()
						.inflate(R.layout.common_select_list_item, null);

				BaseContainsSubViewListAdapterItemView itemView = new BaseContainsSubViewListAdapterItemView();
				itemView.setView(convertView);
				try {
					// Adding at the position index succeeds only when the position equals the
					// current list size. Otherwise the exception is swallowed, the view is not
					// cached, and binding still goes on.
					subViewList.add(position, itemView);
				} catch (Exception e) {

				}
			}
			Map<String, Object> map = getItem(position);

			TextView name = (TextView) convertView.findViewById(R.id.name);
			ImageView selectCheckIcon = (ImageView) convertView
					.findViewById(R.id.select_check_icon);


			if(CommonSelectActivity.classType.equals(WiseActions.Register_Action)){
                String nameStr = map.get("Name").toString();
				name.setText(nameStr);
                id = map.get("Code").toString();
			}else if(CommonSelectActivity.classType.equals(CommonSelectActivity.SELECT_BRANCH)){
                String nameStr = map.get("contactname").toString();
                name.setText(nameStr);
                id = map.get("contactid").toString();
            }

			// Both sides are lowercased, so the match ignores case: id "Ab1" and selected id "aB1"
			// both become "ab1", and the check shows.
			if (id.toLowerCase().equals(
					CommonSelectActivity.selectedId.toLowerCase())) {// 选中
				selectCheckIcon.setVisibility(View.VISIBLE);// 显示勾选
			} else {
				selectCheckIcon.setVisibility(View.GONE);
			}

		} catch (Exception ex) {

		}

		return convertView;
	}
}
