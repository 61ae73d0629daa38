/*
 * Shows contact actions and a map of one fixed location. onAttach keeps the host MainActivity and
 * onCreateView inflates the layout, hides the call button on devices without telephony and builds
 * the map. onActivityCreated needs both of those: it makes sure the activity holds a
 * FacebookHelper and wires the like, website, call and reserve buttons to intents. The MapView
 * works only while the fragment forwards its lifecycle to it, so onResume, onPause, onDestroy and
 * onLowMemory each pass the event on whenever a map view exists.
 */
package com.dorbero.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorbero.MainActivity;
import com.dorbero.R;
import com.dorbero.helpers.FacebookHelper;
import com.dorbero.helpers.FbUtils;
import com.dorbero.interfaces.IFacebookHelper;

public class ContactFragment extends Fragment implements IFacebookHelper{

	private OnFragmentInteractionListener mListener;
	private GoogleMap googleMap;
	/**
	 * Set in onAttach. Every button handler and the map setup go through it to reach the host
	 * activity.
	 */
	MainActivity activityReference ;
    /**
     * Inflated layout from onCreateView. onActivityCreated and the map setup look their views up
     * in it, so both must run after onCreateView.
     */
    private View parentView;
    Button button_like,button_website,button_call,button_reserve;
    
    /**
     * Assigned only when Play services reports SUCCESS, so the lifecycle methods below guard
     * against null.
     */
    MapView mapView;
    
    
    /**
     * Both parameters are ignored; the result is identical to calling the empty constructor.
     */
    public static ContactFragment newInstance(String param1, String param2) {
    	ContactFragment fragment = new ContactFragment();
   
        return fragment;
    }

    public ContactFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	// One FacebookHelper is shared through the activity. It is created only when the activity
    	// has none yet, with this fragment as its listener.
    	if(activityReference.getFbHelper()==null)
        {
        	FacebookHelper helper = new FacebookHelper(activityReference, this);
        	activityReference.setFbHelper(helper);
        	
        }
    
    
    
    button_like = (Button) parentView.findViewById(R.id.button_like);
    button_like.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
        	FbUtils.openPageByFacebookIntent(activityReference.getApplicationContext(),"FACEBOOK_PAGE_ID");
            
        }
    });

    button_website = (Button) parentView.findViewById(R.id.button_website);
    button_website.setOnClickListener(new View.OnClickListener() {
        @Override
         public void onClick(View v) {
            String url = "http://www.restaurant.example";
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The browser is started in a new task, with the URL as the intent data.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setData(Uri.parse(url));
            activityReference.startActivity(i);
        }
    });

    button_call = (Button) parentView.findViewById(R.id.button_call);
    button_call.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String selectedNumber = "+1 555-010-0199";
	        // pass in a URI to the Intent constructor, not the String "Uri"!
	        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+selectedNumber));
	        // ACTION_CALL places the call at once rather than opening the dialer; Android allows
	        // this only with the CALL_PHONE permission.
	        activityReference.startActivity(intent);
        }
    });
    
    button_reserve = (Button) parentView.findViewById(R.id.button_reserve);
    button_reserve.setOnClickListener(new View.OnClickListener() {
        @Override
         public void onClick(View v) {
            
        	String email = activityReference.getResources().getString(R.string.email);
            String text = activityReference.getResources().getString(R.string.reserveEmail);
            String subject = activityReference.getResources().getString(R.string.reserveSubject);
            // A mailto: URI with ACTION_SENDTO limits the choices to email apps; the address,
            // subject and body come from string resources.
            Intent shareIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"+email));
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

            // Html.fromHtml turns any HTML markup in the reserveEmail resource into styled text
            // for the body.
            shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(""+text));

            // The chooser lets the user pick an email app every time instead of using a default.
            startActivity(Intent.createChooser(shareIntent, "Send Email"));
            
        }
    });
	}
    
	public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }
	
	/**
	 * Builds the map inside the inflated layout. It first drops any earlier GoogleMap, then
	 * initializes the Maps SDK, checks Play services, and adds a marker and camera move only if a
	 * map was obtained.
	 */
	private void initilizeMap(Bundle savedInstanceState) {
			if (googleMap != null) {
				googleMap.clear(); // clears all contents of the map
				googleMap = null;
			}
			
			// Maps classes such as CameraUpdateFactory must be initialized before this method uses
			// them further down.
			MapsInitializer.initialize(activityReference);
 
			// Only SUCCESS yields a map. Missing services and required updates each show their own
			// toast, and any other status shows nothing here. In every non-SUCCESS case googleMap
			// stays null, so the "unable to create maps" toast below follows as well.
			switch (GooglePlayServicesUtil.isGooglePlayServicesAvailable(activityReference)) 
                  {
                case ConnectionResult.SUCCESS:
                	
                	mapView = (MapView) parentView.findViewById(R.id.map);
                    // MapView needs onCreate with the saved state before its map is used; the
                    // later lifecycle forwarding relies on this call having happened.
                    mapView.onCreate(savedInstanceState);
                    // Gets to GoogleMap from the MapView and does initialization stuff
                    if(mapView!=null){
                        googleMap = mapView.getMap();
                        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                        // The blue my-location layer is turned on while its centering button is
                        // hidden.
                        googleMap.setMyLocationEnabled(true);
                    }
                     break;
                case ConnectionResult.SERVICE_MISSING:
                    Toast.makeText(activityReference,
                    "SERVICE MISSING", Toast.LENGTH_SHORT).show();
                 break;
                case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                    Toast.makeText(activityReference,
                    "UPDATE REQUIRED", Toast.LENGTH_SHORT).show();
                 break;
                default: 
              }
			
			// check if map is created successfully or not
			if (googleMap == null) {
				Toast.makeText(getActivity(),
						"Sorry! unable to create maps", Toast.LENGTH_SHORT)
						.show();
			}
			else{
				// The marker and the camera target are built from the same pair of strings, so the
				// camera centers on the marker at zoom level 12.
				String dorberoLat = "45.5000000";
				String dorberoLong = "-73.6000000";
				googleMap.addMarker(new MarkerOptions()
		        .position(new LatLng(Double.valueOf(dorberoLat), Double.valueOf(dorberoLong)))
		        .title("Sample Restaurant"));
				
				LatLng defaultPosition = new LatLng(Double.valueOf(dorberoLat), Double.valueOf(dorberoLong));

			// Moving the camera to the marker position
			googleMap.animateCamera(CameraUpdateFactory
					.newLatLngZoom(defaultPosition, 12));
				
			}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_contact, container, false);
		TelephonyManager telphoneManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// INVISIBLE hides the call button but keeps its space in the layout, so the other buttons
		// do not shift.
		if(telphoneManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
		    // device isn't phone capable
			parentView.findViewById(R.id.button_call).setVisibility(View.INVISIBLE);
		}

        // Each new view gets its map built; initilizeMap clears the map of an earlier view.
		initilizeMap(savedInstanceState);
        return parentView;
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // Results with request code 64206 are handed to the activity's FacebookHelper, and only
        // when one exists. Every result, including that one, also reaches the superclass.
        switch (requestCode) {
        case 64206:
        	if(activityReference.getFbHelper()!=null)
        	activityReference.getFbHelper().onActivityResult(requestCode, responseCode, data);
            break;
        }

        super.onActivityResult(requestCode, responseCode, data);
    }
    
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    
    @Override
    public void onResume() {
    	// Each forwarding method below passes its event to the MapView only when one was created.
    	if(mapView!=null)
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        if(mapView!=null)
        mapView.onPause();
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mapView!=null)
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mapView!=null)
        mapView.onLowMemory();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast is outside the try, so a host that is not a MainActivity fails here with a
        // plain ClassCastException before the listener check runs.
        activityReference = (MainActivity) activity;
        try {
            // The host must also implement OnFragmentInteractionListener; otherwise attaching
            // fails with a message naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the listener is cleared; activityReference keeps pointing at the detached activity.
        mListener = null;
    }
    
    /**
     * function to load map from the MapFragment, clearing any previous map
     * */
    private void initilizeMap() {
            if (googleMap != null) {
                googleMap.clear(); // clears all contents of the map
                googleMap = null;
            }
            googleMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();
 
            // check if map is created successfully or not
            if (googleMap == null) {
                Toast.makeText(getActivity(),"Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
            }
            String dorberoLat = "45.5000000";
			String dorberoLong = "-73.6000000";
			googleMap.addMarker(new MarkerOptions()
	        .position(new LatLng(Double.valueOf(dorberoLat), Double.valueOf(dorberoLong)))
	        .title("Sample Restaurant"));
				
			LatLng defaultPosition = new LatLng(Double.valueOf("45.4000000"), Double.valueOf("-73.5000000"));

		// Moving the camera to the default position
		googleMap.animateCamera(CameraUpdateFactory
				.newLatLngZoom(defaultPosition, 12));
    }

	/**
	 * This method and the other IFacebookHelper callbacks below have empty bodies, so login, share
	 * and error results reaching this fragment change nothing on screen.
	 */
	@Override
	public void getAccessToken(String accessToken) {
		
	}

	@Override
	public void onUserDetails(String email, String name, String id,
			String dob, String user_photo, String url,
			LoginResult loginResult) {
		
	}

	@Override
	public void onError(FacebookException exception) {
		
	}

	@Override
	public void onSuccess(LoginResult loginResult, Profile profile) {
		
	}

	@Override
	public void onCancel() {
		
	}

	@Override
	public void sharePostResponse(String response, boolean isPost) {
		
	}


}
