/*
 * Static helpers for sizing a ListView, toggling a loading indicator and showing a
 * returned-request notice. setListViewHeight sums the measured height of every adapter row and
 * writes the total into the list's layout params. The progress methods cast the Context to IDialog
 * and delegate to it, so callers must pass a context implementing that interface.
 */
package com.pelmedor.gold.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.dialog.IDialog;
import com.pelmedor.gold.R;
import com.pelmedor.gold.dialog.ProgressDialog;

public class ViewUtil {
	
    public static void setListViewHeight(ListView list)
    {
        ListAdapter adapter = list.getAdapter();

        // 如果没有设置数据适配器，则ListView没有子项，返回。
        if (adapter == null) { return; }

        int totalHeight = 0;
        
        int len = adapter.getCount();
        
        for (int i = 0; i < len; i++) {

            // No recycled view is offered, so the adapter supplies a view for every row.
            View listItem = adapter.getView(i, null, list);
            listItem.measure(0, 0); // direct the view to measure itself
            totalHeight += listItem.getMeasuredHeight();   // 统计所有子项的总高度（子项间有间隔）
        }

        // Needs existing layout params, as a list attached to a parent has, or the next line
        // throws.
        ViewGroup.LayoutParams params = list.getLayoutParams();
        // Height is the summed item heights plus one divider between each pair; e.g. 3 items of
        // 50px with 2px dividers give 150 + 2*2 = 154. With zero items there is no divider.
        params.height = totalHeight + (list.getDividerHeight() * Math.max(list.getCount() - 1, 0)); // listView.getDividerHeight()获取子项间分隔符占用的高度

        list.setLayoutParams(params);
    }
    
    private static ProgressDialog progressDialog;

    /**
     * A Context not implementing IDialog throws ClassCastException here.
     */
    public static synchronized void showProgressView(final Context con, final int resId){
    	((IDialog)con).showLoading(con.getString(resId));
    }
      
    
    public static synchronized void dimissProgressView(final Context context) {
    	((IDialog) context).hideLoading();
	}
    
	public static void showMessageAlert(Context con, String gold){
		AlertDialog.Builder builder = new AlertDialog.Builder(con);
		View v = View.inflate(con, R.layout.message_dialog_view, null);
		// The amount is placed between two string resources.
		String text = con.getString(R.string.nin_tixian) + gold + con.getString(R.string.jinbideshenqing_beituihui);
		TextView message = (TextView)v.findViewById(R.id.tv_message);
		message.setText(text);
		// A null listener lets the button just dismiss the dialog.
		builder.setView(v).setNegativeButton(con.getString(R.string.I_have_known), null);
		builder.create().show();
	}
}
