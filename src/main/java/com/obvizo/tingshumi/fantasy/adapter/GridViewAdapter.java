/*
 * Supplies grid cells for a list of Node items, building each cell in code rather than reusing
 * convertView. A cell is a black vertical LinearLayout of 160×80 scaled units. It holds the node's
 * name in black, a one-unit transparent spacer and its count followed by "部" in white. Its
 * background is picked from eight drawables. All sizes pass through doScale with AppConf.SCALE.
 */
package com.obvizo.tingshumi.fantasy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.tingshumi.fantasy.R;
import com.obvizo.tingshumi.fantasy.conf.AppConf;
import com.obvizo.tingshumi.fantasy.model.Node;

import java.util.List;

/**
 * Type list adapter
 */
public class GridViewAdapter extends BaseAdapter {

	private Context context;
	private List<Node> list;
	private double SCALE = AppConf.SCALE;

	public GridViewAdapter(Context c, List<Node> list) {
		this.context = c;
		// The list is kept as given, not copied.
		this.list = list;
	}

	public long getItemId(int position) {
		return position;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = new Node();
		node = list.get(position);
		LinearLayout typeLayout = new LinearLayout(context);
		// If building fails, the error is printed and the partly built layout is still returned.
		try {
			typeLayout.setOrientation(LinearLayout.VERTICAL);
			typeLayout.setBackgroundColor(Color.BLACK);
			AbsListView.LayoutParams mLayoutParams = new AbsListView.LayoutParams(
					doScale(160), doScale(80));
			typeLayout.setLayoutParams(mLayoutParams);
			// Only 8 backgrounds exist; from position 8 on they repeat.
			setBackground(typeLayout, position);

			View v = new View(context);
			v.setBackgroundColor(Color.TRANSPARENT);
			AbsListView.LayoutParams line_params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, doScale(1));
			v.setLayoutParams(line_params);

			TextView typeName = new TextView(context);
			typeName.setHeight(doScale(50));
			typeName.setWidth(doScale(160));
			typeName.setGravity(Gravity.CENTER);
			typeName.setText(node.getName());
			typeName.setTextColor(Color.BLACK);
			AbsListView.LayoutParams params1 = new AbsListView.LayoutParams(
					doScale(160), doScale(45));
			typeName.setLayoutParams(params1);

			TextView typeNum = new TextView(context);
			typeNum.setHeight(doScale(30));
			typeNum.setWidth(doScale(160));
			typeNum.setText(node.getCount() + "部");
			typeNum.setTextColor(Color.WHITE);
			typeNum.setGravity(Gravity.CENTER_HORIZONTAL);
			typeNum.setPadding(0, 0, 0, doScale(5));
			AbsListView.LayoutParams paramsdateLayout = new AbsListView.LayoutParams(
					doScale(160), ViewGroup.LayoutParams.WRAP_CONTENT);
			typeNum.setLayoutParams(paramsdateLayout);

			typeLayout.addView(typeName);
			typeLayout.addView(v);
			typeLayout.addView(typeNum);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return typeLayout;
	}

	/**
	 * Multiplies by SCALE and truncates: with SCALE 1.5, 160 gives 240 and 1 gives 1.
	 */
	public int doScale(int params) {
		int ret = 0;
		ret = (int) (SCALE * params);
		return ret;
	}

	public void setBackground(View view, int id) {
		int[] bg = new int[] { R.drawable.type_1, R.drawable.type_2,
				R.drawable.type_3, R.drawable.type_4, R.drawable.type_5,
				R.drawable.type_6, R.drawable.type_7, R.drawable.type_8 };
		// Position 10 gives index 10 % 8 = 2, the type_3 drawable.
		view.setBackgroundResource(bg[id % bg.length]);

	}

}
