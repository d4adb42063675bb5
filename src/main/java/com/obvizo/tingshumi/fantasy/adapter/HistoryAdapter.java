/*
 * Lists history entries as rows built in code, each with the entry's name and a delete button on
 * the right; a non-null path marks the entry as saved locally with "[本地]". Deleting asks for
 * confirmation, then removes the History row matching the node's id_path and node_id. It then
 * drops the item from the list and refreshes the view. Each delete opens a database through
 * DataBaseHelper and closes it afterwards. The list is held by reference and can be swapped with
 * setList; getView does not reuse convertView.
 */
package com.obvizo.tingshumi.fantasy.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvizo.tingshumi.fantasy.R;
import com.obvizo.tingshumi.fantasy.conf.AppConf;
import com.obvizo.tingshumi.fantasy.model.Node;
import com.obvizo.tingshumi.fantasy.utils.DataBaseHelper;

import java.util.List;

/**
 * 观看历史适配器
 *
 */
public class HistoryAdapter extends BaseAdapter {

    private Context context;
    private List<Node> list;
    private double SCALE = AppConf.SCALE;

    public HistoryAdapter(Context c, List<Node> list) {
        this.context = c;
        this.list = list;
    }

    public List<Node> getList() {
        return list;
    }

    public void setList(List<Node> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Captured for the click handlers, which read the list at this index when the user
        // confirms.
        final int index = position;
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                doScale(60), doScale(60));
        Button rightB = new Button(context);
        // A focusable button in a row keeps the list from receiving item clicks for that row, so
        // focus is turned off.
        rightB.setFocusable(false);
        // An id is needed so the text's LEFT_OF rule below can refer to the button.
        rightB.setId(1002);
        rightB.setLayoutParams(rightParams);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightB.setBackgroundResource(R.drawable.delete);
        rightB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.doding_tip))
                        .setMessage("您是否删除该历史记录？")
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The record is deleted using the node's fields before the
                                        // node leaves the list; List.remove(int) then drops it by
                                        // position.
                                        deleteRecord(list.get(index)
                                                .getIdPath(), list.get(index)
                                                .getId());
                                        list.remove(index);
                                        // Rebuilds the rows so each later row's handlers capture
                                        // its new position.
                                        notifyDataSetChanged();
                                    }
                                })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                AlertDialog ad = builder.create();
                ad.show();
            }
        });

        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView tv = new TextView(context);
        // Stops the text at the button's left edge so a long name does not run under it.
        tvParams.addRule(RelativeLayout.LEFT_OF, rightB.getId());
        tvParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tvParams.addRule(RelativeLayout.CENTER_VERTICAL);

        if (list.get(position).getPath() == null) {
            tv.setText(" " + list.get(position).getName());
            Log.v("doding", "HistoryAdapter item from net");
        } else {
            tv.setText(" " + list.get(position).getName() + "[本地]");
            Log.v("doding", "HistoryAdapter item from net localSaved");
        }

        // getTextSize returns pixels, so the size is set back in pixels.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tv.getTextSize());
        tv.setTextColor(Color.rgb(51, 51, 51));
        // Vertical padding of 20 scaled units on each side sets the row height around the text.
        tv.setPadding(0, doScale(20), 0, doScale(20));

        layout.addView(rightB, rightParams);
        layout.addView(tv, tvParams);
        return layout;
    }

    public void deleteRecord(String path, int id) {
        try {
            SQLiteDatabase dicData = getDataBase(context);
            // Placeholders bind path and id as arguments instead of joining them into the SQL
            // text.
            String sql = "DELETE FROM History WHERE id_path = ? and node_id = ?";
            dicData.execSQL(sql, new Object[] { path, id });
            // Each delete opens its own connection and closes it here.
            dicData.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a writable database through a new DataBaseHelper. If opening throws, the error is
     * printed and null is returned, so deleteRecord's execSQL fails inside its own try and nothing
     * is deleted.
     */
    public SQLiteDatabase getDataBase(Context CTX) {
        SQLiteDatabase dicData = null;
        DataBaseHelper myDbHelper = new DataBaseHelper(null);
        myDbHelper = new DataBaseHelper(CTX);
        try {
            dicData = myDbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dicData;
    }

    /**
     * Scales a size by AppConf.SCALE and truncates; with SCALE 1.5, 60 gives 90 and 20 gives 30.
     */
    public int doScale(int params) {
        int ret = 0;
        ret = (int) (SCALE * params);
        return ret;
    }

}
