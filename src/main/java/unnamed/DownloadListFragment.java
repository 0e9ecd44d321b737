/*
 * Lists the .mp3 files under the Download/Mp3Downloader folder of external storage. onCreateView
 * binds the views, hides the activity's download icon and layout, shows an ad, sets up
 * pull-to-refresh, and loads the list. loadDownloads rebuilds the DownloadItem list, saves its
 * size under countKey in the mypref preferences, and installs a new adapter that is also published
 * through a static field. If the folder cannot be listed, the empty view is shown instead of the
 * list.
 */
package unnamed;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mibenix.musicdownloader.R;
import com.mibenix.musicdownloader.activities.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadListFragment extends Fragment {

    /**
     * Reused across reloads: loadDownloads clears it before refilling, and each new adapter is
     * given this same list.
     */
    private ArrayList<DownloadItem> downloads;

    SharedPreferences prefs;
    /**
     * Static, so code outside the fragment can reach the current adapter; it is replaced on every
     * load.
     */
    public static LocalTrackListAdapter adapter;

    SwipeRefreshLayout swipeRefresh;
    RecyclerView recyclerView;
    TextView emptyView;

    public DownloadListFragment() {
        // Required empty public constructor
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_download_list, container, false);
        emptyView = view.findViewById(R.id.no_download);
        recyclerView = view.findViewById(R.id.download_list);
        swipeRefresh = view.findViewById(R.id.refresh_download);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Needs MainActivity's static downloadIcon and downloadLayout to be set before this view
        // is created.
        MainActivity.downloadIcon.setVisibility(View.GONE);
        MainActivity.downloadLayout.setVisibility(View.GONE);

        AdManager.showAd();

        StringBuilder path = new StringBuilder();

        // Built once here; the refresh listener captures this builder and reads its string on each
        // refresh.
        path.append(Environment.getExternalStorageDirectory().getPath()).append("/Download/Mp3Downloader/");

        // Each time this view is created, a new DatabaseManager instance is created.
        DatabaseManager.init(getContext());
        prefs = getContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadDownloads runs synchronously on this thread, so the spinner is cleared as
                // soon as it returns.
                swipeRefresh.setRefreshing(true);
                loadDownloads(path.toString());
                swipeRefresh.setRefreshing(false);
            }
        });

        downloads = new  ArrayList<>();
        loadDownloads(path.toString());
        return view;
    }

    /**
     * Searches dir depth-first and returns every file whose name ends in ".mp3", matched
     * case-sensitively, so "song.MP3" is left out.
     */
    private List<File> collectMp3Files(File dir) {
        List<File> result = new ArrayList<>();
        List<File> fileList = new ArrayList<>();

        // Subfolders are searched recursively, so files at any depth are included.
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                result.addAll(collectMp3Files(file));
                fileList.addAll(collectMp3Files(file));
            } else if (file.getName().endsWith(".mp3")) {
                result.add(file);
                fileList.add(file);

                Log.e("NAME", file.getName());
                Log.e("PATH", file.getPath());
            }
        }

        return result;
    }

    /**
     * Does a full rebuild: it clears downloads, rescans the folder, saves the count and replaces
     * the adapter, so calling it twice gives the same list without duplicates.
     */
    private void loadDownloads(String path) {
        downloads.clear();
        File dir = new File(path);
        List<File> files = new ArrayList<>();
        List<File> fileList = new ArrayList<>();
        // listFiles returns null when the path is not a directory or cannot be read, and that case
        // selects the empty view.
        if (dir.listFiles() != null) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // Top-level .mp3 files and files found below subfolders are added in listing order,
            // and File.listFiles does not guarantee any order.
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    List<File> mp3Files = collectMp3Files(file);
                    files.addAll(mp3Files);
                    fileList.addAll(collectMp3Files(file));
                    for (File mp3 : mp3Files) {
                        downloads.add(new DownloadItem(mp3.getAbsolutePath(), mp3.getName()));
                    }
                }
                else if (file.getName().endsWith(".mp3")) {
                    files.add(file);
                    fileList.add(file);
                    downloads.add(new DownloadItem(file.getAbsolutePath(),file.getName()));
                    Log.e("PATH", file.getName());
                }
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        SharedPreferences.Editor editor = prefs.edit();
        // Saved as a decimal string, so twelve files give "12"; an empty or unreadable folder
        // gives "0", because downloads was cleared first.
        editor.putString("countKey",String.valueOf(downloads.size()));
        // commit writes synchronously, so the count is on disk before the adapter is replaced.
        editor.commit();

        // A fresh adapter is made on each load instead of notifying the old one.
        adapter = new LocalTrackListAdapter(downloads, getContext());
        recyclerView.setAdapter(adapter);
    }
}
