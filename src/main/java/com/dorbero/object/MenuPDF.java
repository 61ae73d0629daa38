/*
 * Renders one menu entry as a list row. Tapping the row fires an ACTION_VIEW intent for the menu's
 * URL, so the system chooses which app opens the file.
 */
package com.dorbero.object;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorbero.R;

public class MenuPDF {
	
	private String title;
	private String url;
	private Activity mActivity;
	

	public MenuPDF(String title, String url, Activity activity) {
		this.title = title;
		// Builds the address from the base_url string resource, then "/../media/menus/", then the
		// given name; for example, base B and name a.pdf give B/../media/menus/a.pdf, which is
		// stored without normalization.
		this.url = activity.getString(R.string.base_url) + "/../media/menus/" + url;
		Log.v("menu url", this.url);
		this.mActivity=activity;
	}
	
	public View getView(View convertView, LayoutInflater inflater, Context context,	Callback callback) {
		
		return getViewSwitch(convertView, inflater, context);
		
	}
	
	private View.OnClickListener onclick= new View.OnClickListener(){

		@Override
		public void onClick(View arg0) {
			Intent intent =
					new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			mActivity.startActivity(intent);
		}
		
	};
private View getViewSwitch(View convertView, LayoutInflater inflater, Context context) {
		
		if (convertView == null) {
			convertView = inflater.inflate( R.layout.cell_menus,null);
		}
		convertView.setOnClickListener(onclick);
		
		TextView title = (TextView) convertView.findViewById(R.id.title_menu_cell);
		title.setText(this.title);

		return convertView;
	}

}
