/*
 * Shows a list of review websites. On each resume, refreshTable fetches a ReviewsObject through
 * Retrofit unless an adapter already exists. Each ReviewsWebsite becomes a Review holding its URL,
 * its image URL and refreshCallback, and updateReviewsUI places them in the list and closes the
 * loading dialog. A Review can call refreshCallback.handleSuccess with no arguments; that clears
 * the adapter and fetches the list again. reviewsCallback offers a second route that builds the
 * same items from a JSONArray with "imageUrl" and "url" keys.
 */
package com.dorbero.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbero.R;
import com.dorbero.adapter.ReviewsAdapter;
import com.dorbero.entities.ReviewsObject;
import com.dorbero.entities.ReviewsWebsite;
import com.dorbero.object.AlertBox;
import com.dorbero.object.Callback;
import com.dorbero.object.DefaultErrorMessage;
import com.dorbero.object.Review;
import com.dorbero.retrofit.CallbackRetrofit;
import com.dorbero.retrofit.WebServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReviewsFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private ListView mListViewReviews;

    /**
     * A null adapter means the list must be fetched. refreshTable tests it, updateReviewsUI sets
     * it and refreshCallback clears it.
     */
    ReviewsAdapter reviewsAdapter = null;
    private ProgressDialog mHud;
    View parentView;
    ListView listViewReviews;
    TextView noDataFound;
    public static ReviewsFragment newInstance() {
        ReviewsFragment fragment = new ReviewsFragment();
        return fragment;
    }

    public ReviewsFragment() {
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
          parentView = inflater.inflate(R.layout.fragment_reviews, container, false);
          // These views are looked up in the fragment's own layout. updateReviewsUI instead finds
          // the list through the activity.
          noDataFound=(TextView)parentView.findViewById(R.id.noDataFound);
          listViewReviews=(ListView)parentView.findViewById(R.id.listViewReviews);
        return parentView;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        // This is called on every resume, but refreshTable returns at once when an adapter already
        // exists.
        refreshTable();
        super.onResume();
    }

    private void refreshTable(){

        // Once an adapter exists this returns without fetching; refreshCallback drops the adapter
        // first.
        if(reviewsAdapter == null){
            mHud = new ProgressDialog(getActivity());
            mHud.setMessage(getString(R.string.loading));
            mHud.show();
            // The callback splits replies by HTTP status. Every error status, transport failures
            // and 204 only close the dialog and show no alert.
            WebServiceFactory.getInstance().getReviews(new CallbackRetrofit<ReviewsObject>() {
                @Override
                public void onFailure(RetrofitError error) {
                    mHud.dismiss();
                }

                @Override
                public void on502(RetrofitError error) {
                    mHud.dismiss();
                }

                @Override
                public void on501(RetrofitError error) {
                    mHud.dismiss();
                }

                @Override
                public void on500(RetrofitError error) {
                    mHud.dismiss();
                }

                @Override
                public void on409(RetrofitError error) {
                    mHud.dismiss();
                }

                @Override
                public void on408(RetrofitError error) {
                    mHud.dismiss();
                }

                @Override
                public void on404(RetrofitError error) {
                    mHud.dismiss();
                }

                @Override
                public void on401(RetrofitError error) {
                    mHud.dismiss();
                }

                @Override
                public void on204(ReviewsObject value, Response response) {
                    mHud.dismiss();
                }

                @Override
                public void on200(ReviewsObject value, Response response) {
                    mHud.dismiss();
                    // A null body or an empty site list leaves the adapter null, so the next
                    // resume retries. An answer that comes after the screen was left is dropped.
                    if(value != null && isAdded()){
                        if(!value.getReviewsWebsites().isEmpty())
                            generateReviewsArray(value.getReviewsWebsites());
                    }
                }
            });
        }
    }

    /**
     * Builds one Review per site, in order. Each one gets refreshCallback so it can ask for a
     * reload.
     */
    protected void generateReviewsArray(List<ReviewsWebsite> reviewsWebsites) {
        ArrayList<Review> reviewArray = new ArrayList<>();
        for(int i =0; i<reviewsWebsites.size(); i++){
            String imageUrl = reviewsWebsites.get(i).getImageUrl();
            String url = reviewsWebsites.get(i).getUrl();
            reviewArray.add(new Review(url, imageUrl,refreshCallback,getActivity()));
        }
        updateReviewsUI(reviewArray);
    }

    /**
     * Reads "imageUrl" and "url" from each object. An entry missing either key is skipped and the
     * rest are kept.
     */
    private void generateReviewsArray(JSONArray reviewsJSONArray){
        ArrayList<Review> reviewArray = new ArrayList<>();
        for(int i =0; i<reviewsJSONArray.length(); i++){
            try {
                String imageUrl = reviewsJSONArray.getJSONObject(i).getString("imageUrl");
                String url = reviewsJSONArray.getJSONObject(i).getString("url");
                reviewArray.add(new Review(url, imageUrl,refreshCallback,getActivity()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        updateReviewsUI(reviewArray);
    }

    /**
     * Only a success with no arguments triggers a reload: it clears the adapter so that
     * refreshTable fetches again. A success with any argument is ignored.
     */
    private Callback refreshCallback = new Callback() {
        @Override
        public void handleSuccess(Object... arg) {
            if (arg.length == 0) {
                reviewsAdapter = null;
                refreshTable();
            }
        }

        @Override
        public void handleFail(Object... arg) {
            if (arg.length == 1 && arg[0] instanceof DefaultErrorMessage) {
                DefaultErrorMessage errormessage = (DefaultErrorMessage) arg[0];
                showError(errormessage);
            } else {
                // If the failure does not carry exactly one DefaultErrorMessage, the generic error
                // string is used for both parts of the message.
                showError(new DefaultErrorMessage(getString(R.string.error), getString(R.string.error)));
            }
        }
    };

    /**
     * The ListView is looked up in the activity's view hierarchy. Each call replaces the adapter
     * and closes mHud, which refreshTable created before fetching.
     */
    private void updateReviewsUI(ArrayList<Review> reviewsArray){
        mListViewReviews = (ListView)getActivity().findViewById(R.id.listViewReviews);
        reviewsAdapter = new ReviewsAdapter(getActivity(),reviewsArray,null);
        mListViewReviews.setAdapter(reviewsAdapter);
        mHud.dismiss();
    }

    /**
     * The alert is posted to the main looper so it shows on the UI thread. getActivity() must be
     * non-null when this is called.
     */
    private void showError(final DefaultErrorMessage errormessage) {
        Handler mainHandler = new Handler(getActivity().getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                AlertBox.showAlertBoxWithOneButton(errormessage, getActivity());
            }
        };
        mainHandler.post(myRunnable);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // Clearing the listener makes onButtonPressed do nothing once the fragment is detached.
        super.onDetach();
        mListener = null;
    }

    private Callback reviewsCallback = new Callback() {
        @Override
        public void handleSuccess(Object... arg) {
            // Builds the list only when the result is exactly one JSONArray. Any other shape is
            // ignored.
            if (arg.length == 1 && arg[0] instanceof JSONArray) {
                generateReviewsArray((JSONArray) arg[0]);
            }
        }

        @Override
        public void handleFail(Object... arg) {
            if (mHud != null) {
                mHud.show();
            }

            // A null argument array gets a fixed connection message, shown directly rather than
            // posted. Otherwise the same DefaultErrorMessage-or-generic choice applies as in
            // refreshCallback.
            if (arg == null) {
                AlertBox.showAlertBoxWithOneButton("Error", "Could not connect to the server, please try again.",
                        getActivity());
            } else {
                if (arg.length == 1 && arg[0] instanceof DefaultErrorMessage) {
                    DefaultErrorMessage errormessage = (DefaultErrorMessage) arg[0];
                    showError(errormessage);
                } else {
                    showError(new DefaultErrorMessage(getString(R.string.error), getString(R.string.error)));
                }
            }
        }
    };

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
