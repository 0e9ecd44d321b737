/*
 * Search screen for tracks. Pressing the keyboard's search action trims the input, hides the
 * keyboard and calls search. search shows a progress dialog and asynchronously asks the API
 * service for tracks matching the query, passing "50" and a client id from Config. A successful
 * reply refills tracks and installs a new adapter, which is also kept in a static field; an HTTP
 * error or network failure shows a toast. onCreateView must run before search, because it creates
 * the list, the dialog and the views the callbacks use.
 */
package unnamed;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenix.musicdownloader.R;
import com.mibenix.musicdownloader.helper.Config;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends Fragment {

    /**
     * The list the adapter shows; showTracks clears and refills this same instance rather than
     * replacing it.
     */
    public List<Track> tracks;
    /**
     * Holds the last successful response body after showTracks has copied it into tracks.
     */
    List<Track> results ;
    public static TrackListAdapter adapter;
    RecyclerView recyclerView;
    EditText searchInput;
    ProgressDialog progressDialog;

    public void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
    }

    public SearchFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * An empty result leaves the list empty and also shows a short "No songs found!" toast.
     */
    public void showTracks(List<Track> tracks) {
        this.tracks.clear();
        this.tracks.addAll(tracks);
        if(this.tracks.size() == 0)
            Toast.makeText(getContext(), "No songs found!", Toast.LENGTH_SHORT).show();
        // A new adapter is made for each result set, and the static adapter field is updated to
        // point to it.
        adapter = new TrackListAdapter(getActivity(), this.tracks);
        recyclerView.setAdapter(adapter);
    }

    public void search(String query) {
        progressDialog.setMessage("Loading...");
        progressDialog.show();
        ApiService apiService = ApiClient.getApi();
        // Each search gets its client id from Config.pickRandomClientId, and the size argument is
        // passed as the string "50".
        Call<List<Track>> call = apiService.searchTracks(Config.pickRandomClientId() , query, "50");
        // The callbacks use getContext(), progressDialog and searchInput, so they do nothing once
        // the fragment has left its activity.
        call.enqueue(new Callback<List<Track>>() {
            @Override
            public void onResponse(Call<List<Track>> call, Response<List<Track>> response) {
                if (!isAdded()) {
                    return;
                }
                Log.e("RESPONSE: ", response.toString());
                // isSuccessful means an HTTP 2xx status; any other status, such as 404, takes the
                // else branch and shows "Error code 404".
                if (response.isSuccessful()) {
                    progressDialog.dismiss();
                    results = response.body();
                    showTracks(results);
                    // Clearing focus after results arrive stops the search field from holding the
                    // cursor.
                    searchInput.clearFocus();
                } else {
                    showToast("Error code " + response.code());
                    progressDialog.dismiss();
                }
            }
            @Override
            public void onFailure(Call<List<Track>> call, Throwable t) {
                if (!isAdded()) {
                    return;
                }
                // Retrofit calls onFailure for network errors and for exceptions raised while
                // building the request or converting the response, so the Throwable's message is
                // shown as is.
                showToast("Network Error: " + t.getMessage());
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_list, container, false);

        // Pan mode moves the window instead of resizing it, so the on-screen keyboard does not
        // shrink the list.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        searchInput = view.findViewById(R.id.search_view);
        progressDialog = new ProgressDialog(getContext());

        // Starts empty; showTracks later refills this same instance.
        tracks = new ArrayList<>();
        adapter = new TrackListAdapter( getContext(), tracks );
        recyclerView.setAdapter( adapter );

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action runs a query; every other editor action is ignored.
                if(actionId == EditorInfo.IME_ACTION_SEARCH ){
                    search(searchInput.getText().toString().trim());
                    searchInput.clearFocus();
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
                // Returning false leaves the action unconsumed, so the framework also applies its
                // default handling.
                return false;
            }
        });

        return view;
    }
}
