/*
 * Loads the restaurant menu list when the screen resumes, through the Retrofit web service. Each
 * entry's title and PDF URL becomes a MenuPDF item in the listViewMenu list. The adapter field
 * doubles as a "loaded" flag: onResume starts a fetch only while the adapter is null and no
 * loading dialog is showing. Both generateMenusArray overloads, one for the typed list and one for
 * a JSONArray handed to menusCallback, feed updateMenuUI. updateMenuUI builds a new adapter and
 * closes the loading dialog. Error codes from Retrofit only close the dialog, while errors
 * reaching menusCallback are posted as alerts.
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

import com.dorbero.R;
import com.dorbero.adapter.MenusAdapter;
import com.dorbero.entities.Menu;
import com.dorbero.entities.MenuObject;
import com.dorbero.object.AlertBox;
import com.dorbero.object.Callback;
import com.dorbero.object.DefaultErrorMessage;
import com.dorbero.object.MenuPDF;
import com.dorbero.retrofit.CallbackRetrofit;
import com.dorbero.retrofit.WebServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MenuFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    private ListView mListViewMenus;

    /**
     * A null adapter means nothing has loaded yet. onResume checks it before fetching, and
     * updateMenuUI sets it.
     */
    MenusAdapter menusAdapter = null;
    private ProgressDialog mHud;

    /**
     * On success, the list is built only when the result is exactly one JSONArray. Any other shape
     * closes the dialog and leaves the list unchanged.
     */
    private Callback menusCallback = new Callback() {
        @Override
        public void handleSuccess(Object... arg) {
            mHud.dismiss();
            if (arg.length == 1 && arg[0] instanceof JSONArray) {
                generateMenusArray((JSONArray) arg[0]);
            }
        }

        @Override
        public void handleFail(Object... arg) {
            mHud.dismiss();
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

    public static MenuFragment newInstance() {
        MenuFragment fragment = new MenuFragment();
        return fragment;
    }

    public MenuFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        return  view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        // A failed, empty or 204 load leaves the adapter null, so the next resume fetches again;
        // a load still under way is not started twice.
        if(menusAdapter == null && (mHud == null || !mHud.isShowing())){
            // A new dialog replaces any earlier one. The isShowing check above relies on this
            // field.
            mHud = new ProgressDialog(getActivity());
            mHud.setMessage(getString(R.string.loading));
            mHud.show();

            // The callback splits replies by HTTP status. Every error status, transport failures
            // and 204 only close the dialog and show no alert, so the user sees an empty list
            // until the next resume.
            WebServiceFactory.getInstance().getMenu(new CallbackRetrofit<MenuObject>() {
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
                public void on204(MenuObject value, Response response) {
                    mHud.dismiss();
                }

                @Override
                public void on200(MenuObject value, Response response) {
                    mHud.dismiss();
                    // A null body or an empty menu list leaves the screen unchanged, and so does
                    // an answer that comes after the screen was left.
                    if(value != null && isAdded()){
                        if(!value.getMenus().isEmpty())
                            generateMenusArray(value.getMenus());
                    }
                }
            });
        }
        super.onResume();
    }

    /**
     * Builds one MenuPDF per entry, in list order, from its title and PDF URL, each tied to the
     * current activity.
     */
    private void generateMenusArray(List<Menu> menuList){
        ArrayList<MenuPDF> menuArray = new ArrayList<>();
        for(int i =0; i<menuList.size(); i++){
            String title = menuList.get(i).getTitle();
            String url = menuList.get(i).getPdfUrl();
            menuArray.add(new MenuPDF(title,url,getActivity()));
        }
        updateMenuUI(menuArray);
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
        super.onDetach();
        mListener = null;
    }

    /**
     * Reads "title" and "pdf-url" from each object. An entry missing either key is skipped and the
     * rest are kept. For example, [{"title":"A","pdf-url":"u"},{"title":"B"}] gives one item.
     */
    private void generateMenusArray(JSONArray menusJSONArray){
        ArrayList<MenuPDF> menuArray = new ArrayList<>();
        for(int i =0; i<menusJSONArray.length(); i++){
            try {
                String title = menusJSONArray.getJSONObject(i).getString("title");
                String url = menusJSONArray.getJSONObject(i).getString("pdf-url");
                menuArray.add(new MenuPDF(title,url,getActivity()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        updateMenuUI(menuArray);
    }

    /**
     * The ListView is looked up in the activity's view hierarchy, so the fragment's layout must
     * already be attached. Each call replaces the adapter. It also closes mHud, which must exist,
     * as it does once onResume has started a fetch.
     */
    private void updateMenuUI(ArrayList<MenuPDF> menusArray){
        mListViewMenus = (ListView)getActivity().findViewById(R.id.listViewMenu);
        menusAdapter = new MenusAdapter(getActivity(),menusArray,null);
        mListViewMenus.setAdapter(menusAdapter);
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

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
