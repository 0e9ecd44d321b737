/*
 * Lists search results in a RecyclerView, streams a chosen track into the player shared from
 * MainActivity, and queues downloads through the platform DownloadManager into
 * Download/Mp3Downloader. The static trackList, currentIndex and context are shared by every
 * instance and by the listeners that bindTrack places on MainActivity's play, forward, rewind and
 * download-icon controls. Streams are prepared asynchronously, and a prepared callback starts
 * playback, moves the highlight, swaps notification services and syncs the play icons. Before
 * queueing, a download checks whether the target file already exists, using the same file name
 * rule as the destination.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;
import com.mibenix.musicdownloader.NotificationService;
import com.mibenix.musicdownloader.R;
import com.mibenix.musicdownloader.activities.MainActivity;
import com.mibenix.musicdownloader.helper.Config;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Raw Adapter type, so onBindViewHolder casts each holder to TrackViewHolder.
 */
public class TrackListAdapter extends RecyclerView.Adapter{
    /**
     * Static, so building a new adapter, for example for a new search, replaces the list that
     * every instance and every registered control listener reads.
     */
    public static List<Track> trackList;
    private static Context context;
    /**
     * Index into trackList of the track last loaded by a card tap, forward or rewind; the bar's
     * download icon downloads this track.
     */
    public static int currentIndex;
    /**
     * Holds the position of the row bound last; each bindTrack call overwrites it.
     */
    public static int lastBoundPosition;
    /**
     * Unlike the local list's dialog, this one can be cancelled by the user.
     */
    ProgressDialog progressDialog ;
    /**
     * Checked for null and for a loaded ad before every show, so a missing ad only skips the ad.
     */
    InterstitialAd interstitialAd ;

    /**
     * Clears the search highlight so that a new result list starts with no row selected.
     */
    public TrackListAdapter(Context context, List<Track> data) {
        TrackListAdapter.context = context;
        TrackListAdapter.trackList = data;
        MainActivity.selectedSearchPosition = -1;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(true);


    }


    /**
     * Builds the file name used for both the existence check and the download destination, so the
     * two agree. For example "a/b\c" becomes "a_b_c.mp3", and a null title becomes "null.mp3"
     * through String.valueOf.
     */
    private static String trackFileName(String title) {
        return String.valueOf(title).replace('/', '_').replace('\\', '_') + ".mp3";
    }

    /**
     * Same as startNotification; the prepared callback calls it before stopping the local list's
     * service.
     */
    public static void showNotification(){
        startNotification();
    }
    /**
     * Starts NotificationService with the startforeground action, and needs context set by a
     * constructor first.
     */
    public static void startNotification() {
        Intent startIntent = new Intent(context, NotificationService.class);
        startIntent.setAction("com.mibenix.musicdownloader.action.startforeground");
        context.startService(startIntent);
    }

    /**
     * stopService matches on the service class, so reusing the start action is harmless; any
     * exception is swallowed.
     */
    public static void stopNotification() {
        try{
            Intent startIntent = new Intent(context, NotificationService.class);
            startIntent.setAction("com.mibenix.musicdownloader.action.startforeground");
            context.stopService(startIntent);
        }catch (Exception ignored){

        }
    }






    @Override
    public int getItemCount() {
        // Reads the static list, so every instance reports the size of the newest adapter's list.
        return trackList.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);

    }

    /**
     * The lint suppression covers the deprecated setAudioStreamType call reached through
     * bindTrack.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on inflateViewHolder being the only source of holders.
        bindTrack((TrackViewHolder) holder, position);
    }


    /**
     * Fills one row, sets its card and download listeners, and re-registers the shared transport
     * and download-icon listeners on each call. Whichever adapter bound a row last therefore
     * controls those buttons.
     */
    @SuppressLint("WrongConstant")
    public void bindTrack(final TrackViewHolder holder, final int position) {

        // Overwritten on every bind, so after a scroll it is the last position RecyclerView asked
        // for, not necessarily a visible row.
        lastBoundPosition = position;

        // A selected row changes only its text colour; the else branch resets background, text and
        // download icon left on a recycled holder.
        if(MainActivity.selectedSearchPosition == position)
            holder.trackName.setTextColor(context.getResources().getColor(R.color.text_color_selection));
        else {
            holder.cardLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.trackName.setTextColor(context.getResources().getColor(R.color.black));
            holder.downloadButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_file_download));
        }
        holder.track = trackList.get(position);
        holder.trackName.setText(trackList.get(position).getTitle());
        // Shares the row layout with the local list; here the delete control is hidden.
        holder.deleteButton.setVisibility(View.GONE);
        // Picasso shows the placeholder until the artwork loads, or keeps it if the load fails.
        Picasso.with(context).load(trackList.get(position).getArtworkUrl()).placeholder(R.drawable.ic_music_player).into(holder.thumbnail);

        // The tap listener is on the card rather than the item view, unlike the local list.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.mediaPlayer.isPlaying()){
                    MainActivity.mediaPlayer.pause();
                }
                // Returns the player to idle so that setDataSource is accepted.
                MainActivity.mediaPlayer.reset();
                progressDialog.show();
                MainActivity.downloadIcon.setVisibility(View.GONE);

                Log.e("TRACK-ID: ", String.valueOf(trackList.get(position).getId()));
                currentIndex = position;
                try {
                    // The stream address gets a client_id query parameter from
                    // Config.pickRandomClientId(), so the value may differ from one request to the
                    // next.
                    MainActivity.mediaPlayer.setDataSource(trackList.get(position).getStreamUrl()
                            + "?client_id=" + Config.pickRandomClientId());

                    MainActivity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // prepareAsync() returns at once; the listener registered just after it
                    // handles the rest.
                    MainActivity.mediaPlayer.prepareAsync();
                    MainActivity.nameView.setText(trackList.get(position).getTitle());
                    progressDialog.show();

                    // Closes the spinner, loads the artwork into the bar and starts playback, then
                    // swaps notification services, starts progress updates, highlights this row
                    // and matches both play icons and the rotation to the player's state.
                    MainActivity.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {

                            progressDialog.dismiss();
                            MainActivity.downloadIcon.setVisibility(View.VISIBLE);
                            Picasso.with(context).load(trackList.get(position).getArtworkUrl()).placeholder(R.drawable.music).into(MainActivity.thumbnailView);
                            progressDialog.dismiss();
                            MainActivity.mediaPlayer.start();

                            showNotification();
                            // Stops the local list's service after starting this list's, so one
                            // notification service is left running.
                            LocalTrackListAdapter.stopNotification();

                            MainActivity.startProgressUpdates();
                            MainActivity.selectedSearchPosition = position;
                            notifyDataSetChanged();
                            if (MainActivity.mediaPlayer.isPlaying()){
                                MainActivity.playButton.setImageResource(R.drawable.ic_pause);
                                MainActivity.secondPlayIcon.setImageResource(R.drawable.ic_pause);
                                MainActivity.startRotation();
                            }else{
                                MainActivity.playButton.setImageResource(R.drawable.ic_play);
                                MainActivity.secondPlayIcon.setImageResource(R.drawable.ic_play);
                                MainActivity.stopRotation();
                            }

                        }
                    });

                } catch (IOException e) {
                    // IOException here covers only the setDataSource call, because prepareAsync
                    // reports later errors to the player rather than throwing here.
                    e.printStackTrace();
                    Toast.makeText(context, "Couldn't load song..!", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        });



        // Queues a download of this row's track unless a file with the same name is already in the
        // download folder.
        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                progressDialog.show();


                // Checks Download/Mp3Downloader under external storage, the same place that
                // setDestinationInExternalPublicDir(DIRECTORY_DOWNLOADS, "Mp3Downloader/…") writes
                // to.
                File file = new File(Environment.getExternalStorageDirectory(), "Download/Mp3Downloader/" + trackFileName(trackList.get(position).getTitle()));
                if (file.exists()){

                    Toast.makeText(context, "Already downloaded", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    // Rows 0, 4, 8 and so on may show the interstitial ad, whether the file was
                    // already there or a download was just queued.
                    if (position % 4 == 0){
                        if (interstitialAd != null && interstitialAd.isAdLoaded()){
                            interstitialAd.show();
                        }
                    }

                }
                else{
                    Uri uri = Uri.parse(trackList.get(position).getStreamUrl() + "?client_id=" + Config.pickRandomClientId());

                    DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    // Either Wi-Fi or mobile data may carry the download; the title also names the
                    // system notification.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                            .setTitle(trackList.get(position).getTitle());

                    request.allowScanningByMediaScanner();
                    // The system notification stays visible after the download completes.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Mp3Downloader/" + trackFileName(trackList.get(position).getTitle()));
                    request.setMimeType("*/*");
                    // enqueue only queues the request, so the toast below reports that the
                    // download started, not that it finished.
                    mgr.enqueue(request);
                    Toast.makeText(context, "Download started", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                    if (position % 4 == 0){
                        if (interstitialAd != null && interstitialAd.isAdLoaded()){
                            interstitialAd.show();
                        }
                    }

                }
            }
        });

        // Same pause and start toggle as the local list, re-registered here so it takes effect
        // when this adapter binds last.
        MainActivity.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (MainActivity.mediaPlayer.isPlaying()){
                    MainActivity.mediaPlayer.pause();
                    MainActivity.playButton.setImageResource(R.drawable.ic_play);
                    MainActivity.secondPlayIcon.setImageResource(R.drawable.ic_play);
                    MainActivity.stopRotation();
                }else{
                    MainActivity.mediaPlayer.start();
                    MainActivity.playButton.setImageResource(R.drawable.ic_pause);
                    MainActivity.secondPlayIcon.setImageResource(R.drawable.ic_pause);
                    MainActivity.startRotation();
                }

            }
        });

        // Mirrors playButton so that either control gives the same result.
        MainActivity.secondPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if (MainActivity.mediaPlayer.isPlaying()){
                    MainActivity.mediaPlayer.pause();
                    MainActivity.playButton.setImageResource(R.drawable.ic_play);
                    MainActivity.secondPlayIcon.setImageResource(R.drawable.ic_play);
                    MainActivity.stopRotation();
                }else{
                    MainActivity.mediaPlayer.start();
                    MainActivity.playButton.setImageResource(R.drawable.ic_pause);
                    MainActivity.secondPlayIcon.setImageResource(R.drawable.ic_pause);
                    MainActivity.startRotation();
                }

            }
        });

        // Loads the next search result; this list does not wrap.
        MainActivity.forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A newer search may have left fewer tracks than currentIndex; then forward,
                // rewind and the bar's download icon do nothing.
                if (currentIndex >= trackList.size()) {
                    return;
                }
                progressDialog.show();

                if (MainActivity.mediaPlayer.isPlaying()){
                    MainActivity.mediaPlayer.pause();
                }
                MainActivity.mediaPlayer.reset();

                // At the last index currentIndex stays the same, so with 5 tracks and index 4 the
                // same track reloads.
                if (currentIndex + 1 < trackList.size()){
                    currentIndex++;
                }

                try {
                    // The title is set before setDataSource, so it changes even if loading the
                    // stream then throws.
                    MainActivity.nameView.setText(trackList.get(currentIndex).getTitle());
                    MainActivity.mediaPlayer.setDataSource(trackList.get(currentIndex).getStreamUrl() + "?client_id=" + Config.pickRandomClientId());
                    MainActivity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    MainActivity.mediaPlayer.prepareAsync();

                    MainActivity.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            MainActivity.startProgressUpdates();
                            // Reads currentIndex when the callback runs, not when it was
                            // registered.
                            Picasso.with(context).load(trackList.get(currentIndex).getArtworkUrl()).placeholder(R.drawable.music).into(MainActivity.thumbnailView);
                            progressDialog.dismiss();
                            mediaPlayer.start();
                            MainActivity.selectedSearchPosition = currentIndex;
                            notifyDataSetChanged();
                            if (mediaPlayer.isPlaying()){
                                MainActivity.playButton.setImageResource(R.drawable.ic_pause);
                                MainActivity.secondPlayIcon.setImageResource(R.drawable.ic_pause);
                                MainActivity.startRotation();
                            }else{
                                MainActivity.playButton.setImageResource(R.drawable.ic_play);
                                MainActivity.secondPlayIcon.setImageResource(R.drawable.ic_play);
                                MainActivity.stopRotation();
                            }
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Couldn't load song..!", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }

            }
        });

        // Loads the previous search result without wrapping.
        MainActivity.rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentIndex >= trackList.size()) {
                    return;
                }
                progressDialog.show();

                if (MainActivity.mediaPlayer.isPlaying()){
                    MainActivity.mediaPlayer.pause();
                }
                MainActivity.mediaPlayer.reset();

                // At index 0 currentIndex stays 0, so rewind reloads the first track.
                if (currentIndex - 1 >= 0){
                    currentIndex--;
                }

                try {
                    MainActivity.mediaPlayer.setDataSource(trackList.get(currentIndex).getStreamUrl()
                            + "?client_id=" + Config.pickRandomClientId());
                    MainActivity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    MainActivity.mediaPlayer.prepareAsync();
                    MainActivity.nameView.setText(trackList.get(currentIndex).getTitle());
                    progressDialog.show();

                    MainActivity.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            MainActivity.startProgressUpdates();
                            // Uses the ic_music_player placeholder, where forward and the card tap
                            // use music.
                            Picasso.with(context).load(trackList.get(currentIndex).getArtworkUrl()).placeholder(R.drawable.ic_music_player).into(MainActivity.thumbnailView);
                            progressDialog.dismiss();
                            mediaPlayer.start();
                            MainActivity.selectedSearchPosition = currentIndex;
                            notifyDataSetChanged();
                            if (mediaPlayer.isPlaying()){
                                MainActivity.playButton.setImageResource(R.drawable.ic_pause);
                                MainActivity.secondPlayIcon.setImageResource(R.drawable.ic_pause);
                                MainActivity.startRotation();
                            }else{
                                MainActivity.playButton.setImageResource(R.drawable.ic_play);
                                MainActivity.secondPlayIcon.setImageResource(R.drawable.ic_play);
                                MainActivity.stopRotation();
                            }
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Couldn't load song..!", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }


            }
        });

        // Downloads the track currently loaded in the bar, by currentIndex, with the same
        // existence check and request as the row button but with no ad.
        MainActivity.downloadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (currentIndex >= trackList.size()) {
                    return;
                }
                progressDialog.show();


                File file = new File(Environment.getExternalStorageDirectory(), "Download/Mp3Downloader/" + trackFileName(trackList.get(currentIndex).getTitle()));
                // An existing file gets only a toast; nothing is queued.
                if (file.exists()){

                    Toast.makeText(context, "Already downloaded", Toast.LENGTH_SHORT).show();

                }
                else{
                    Uri uri = Uri.parse(trackList.get(currentIndex).getStreamUrl() + "?client_id=" + Config.pickRandomClientId());

                    DownloadManager mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                            .setTitle(trackList.get(currentIndex).getTitle());

                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "Mp3Downloader/" + trackFileName(trackList.get(currentIndex).getTitle()));
                    request.setMimeType("*/*");
                    mgr.enqueue(request);

                }
                // Closes the spinner on both branches, since neither branch above dismisses it.
                progressDialog.dismiss();
            }
        });

    }





    /**
     * Static nested class that holds the views found in the shared row layout; track is reassigned
     * on each bind.
     */
    public static class TrackViewHolder extends RecyclerView.ViewHolder {
        public Track track;
        public final TextView trackName;
        public final ImageView thumbnail;
        public final ImageView deleteButton;
        public final ImageButton downloadButton;
        public final View itemView;
        public final CardView cardView;
        public final LinearLayout cardLayout;


        public TrackViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            trackName = itemView.findViewById(R.id.track_name);
            thumbnail = itemView.findViewById(R.id.track_thumbnail);
            downloadButton = itemView.findViewById(R.id.track_download);
            deleteButton = itemView.findViewById(R.id.delete);
            cardView = itemView.findViewById(R.id.cardview);
            cardLayout = itemView.findViewById(R.id.cardlinear);
        }
    }

    /**
     * Uses the same row layout as the local list, with attachToRoot false so that RecyclerView
     * attaches the row.
     */
    public TrackViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new TrackViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_main, parent, false));
    }




}
