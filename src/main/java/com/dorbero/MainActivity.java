/*
 * Hosts the app's sections: a list of seven titles beside a container, where a tap puts the
 * matching screen into the container. A fresh start shows Home, and after recreation the fragment
 * manager brings back what was shown. onCreate also sets a handler on the shared NetworkManager
 * whose failure opens FacebookLogin. Every fragment's interaction listener is implemented here
 * with one empty method. fbHelper is only stored and returned here; ContactTest sets it through
 * the setter.
 */
package com.dorbero;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dorbero.fragments.ContactFragment;
import com.dorbero.fragments.CouponsFragment;
import com.dorbero.fragments.HomeFragment;
import com.dorbero.fragments.MenuFragment;
import com.dorbero.fragments.PromoCodeFragment;
import com.dorbero.fragments.ReviewsFragment;
import com.dorbero.fragments.StampsFragment;
import com.dorbero.helpers.FacebookHelper;
import com.dorbero.network.NetworkManager;
import com.dorbero.object.Callback;

/**
 * The launcher. It shows Home in the container and opens the screen of each section tapped in
 * the list beside it.
 */
public class MainActivity extends Activity implements HomeFragment.OnFragmentInteractionListener,
		StampsFragment.OnFragmentInteractionListener, CouponsFragment.OnFragmentInteractionListener,
		MenuFragment.OnFragmentInteractionListener, ReviewsFragment.OnFragmentInteractionListener,
		PromoCodeFragment.OnFragmentInteractionListener, ContactFragment.OnFragmentInteractionListener {

	/**
	 * The signed-in user's own referral code, written by HomeFragment.
	 */
	public static String refferal_code;

	/**
	 * Null until setFbHelper is called, because onCreate does not create one.
	 */
	private FacebookHelper fbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// An answer with errorCode loginFail means the guest must sign in again.
		NetworkManager.getShared().setCallback(new Callback() {
			@Override
			public void handleSuccess(Object... params) {
			}

			@Override
			public void handleFail(Object... params) {
				startActivity(new Intent(MainActivity.this, FacebookLogin.class));
			}
		});

		ListView sections = (ListView) findViewById(R.id.navigation_drawer);
		// The order of the titles fixes the positions that onSectionSelected maps to screens, so
		// reordering one means reordering the other.
		sections.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new String[] { getString(R.string.title_section1), getString(R.string.title_section2),
						getString(R.string.title_section3), getString(R.string.title_section4),
						getString(R.string.title_section5), getString(R.string.title_section6),
						getString(R.string.title_section7) }));
		sections.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onSectionSelected(position);
			}
		});

		// On recreation the saved fragment comes back by itself; selecting here would put Home
		// over the section the user had open.
		if (savedInstanceState == null) {
			onSectionSelected(0);
		}
	}

	private void onSectionSelected(int position) {
		Fragment fragment;
		// Any position outside 1 to 6, 0 included, falls to Home. Example: tapping the third title
		// gives position 2 and CouponsFragment.
		switch (position) {
		case 1:
			fragment = StampsFragment.newInstance();
			break;
		case 2:
			fragment = CouponsFragment.newInstance();
			break;
		case 3:
			fragment = MenuFragment.newInstance();
			break;
		case 4:
			fragment = ReviewsFragment.newInstance();
			break;
		case 5:
			fragment = PromoCodeFragment.newInstance();
			break;
		case 6:
			fragment = ContactFragment.newInstance(null, null);
			break;
		default:
			fragment = HomeFragment.newInstance();
		}
		// replace removes whatever fragment the container held, and no back-stack entry is added,
		// so Back leaves the activity rather than going back to the last section.
		getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	@Override
	public void onFragmentInteraction(Uri uri) {
	}

	public FacebookHelper getFbHelper() {
		return fbHelper;
	}

	public void setFbHelper(FacebookHelper fbHelper) {
		this.fbHelper = fbHelper;
	}

}
