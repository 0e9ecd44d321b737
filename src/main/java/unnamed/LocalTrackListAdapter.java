/*
 * Shows the tracks already saved on the device in a RecyclerView, plays the chosen one through the
 * player shared from MainActivity, and deletes a track's file or folder after the user confirms.
 * The static tracks list, currentIndex and context are shared by every instance and by the
 * listeners that bindTrack places on MainActivity's play, forward and rewind buttons. A row tap,
 * forward or rewind resets the player, loads a local path with the blocking prepare(), and hands
 * the rest to a prepared callback. That callback starts playback, moves the highlight and keeps
 * the two play icons and the rotation in step.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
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

import com.mibenix.musicdownloader.NotificationService_new;
import com.mibenix.musicdownloader.R;
import com.mibenix.musicdownloader.activities.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Uses the raw Adapter type, so onBindViewHolder casts each holder to LocalTrackViewHolder itself.
 */
public class LocalTrackListAdapter extends RecyclerView.Adapter{

    /**
     * Static, so each new adapter replaces the list that every instance and every registered
     * transport listener reads; the delete handler removes entries from it directly.
     */
    public static List<DownloadItem> tracks;
    /**
     * Index into tracks of the track last loaded by a row tap, forward or rewind; the delete
     * handler moves it up when a row at or above it is removed.
     */
    public static int currentIndex;
    /**
     * Cannot be cancelled by the user, so it closes only through the prepared callback or the
     * IOException branch.
     */
    ProgressDialog progressDialog ;

    /**
     * Static so the static notification helpers can reach it; they need an adapter to have been
     * constructed first.
     */
    private static Context context;
    public LocalTrackListAdapter(List<DownloadItem> data, Context context) {
        LocalTrackListAdapter.tracks = data;
        LocalTrackListAdapter.context = context;
        progressDialog = new ProgressDialog(LocalTrackListAdapter.context);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
    }

    /**
     * Starts NotificationService_new with the startforeground action. A row tap calls this and
     * then stops TrackListAdapter's service, so the two lists do not both keep a notification
     * service running.
     */
    public static void showNotification(){
        Intent startIntent = new Intent(context, NotificationService_new.class);
        startIntent.setAction("com.mibenix.musicdownloader.action.startforeground");
        context.startService(startIntent);

    }

    /**
     * The intent names the same service class, which is what stopService matches on. Any exception
     * is swallowed, so the caller carries on even if stopping fails.
     */
    public static void stopNotification() {
        try{
            Intent startIntent = new Intent(context, NotificationService_new.class);
            startIntent.setAction("com.mibenix.musicdownloader.action.startforeground");
            context.stopService(startIntent);
        }catch (Exception ignored){

        }
    }


    @Override
    public int getItemCount() {
        // Reads the static list, so after another adapter is built every instance reports the new
        // list's size.
        return tracks.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder comes from inflateViewHolder, which is what makes the cast in
        // onBindViewHolder hold.
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast depends on onCreateViewHolder only ever returning LocalTrackViewHolder.
        bindTrack((LocalTrackViewHolder) holder, position);
    }


    /**
     * Fills one row and sets its delete and tap listeners. It also re-registers the listeners on
     * MainActivity's shared play, second play, forward and rewind controls on every call, so the
     * row bound most recently, in whichever adapter bound last, decides what those controls do.
     */
    public void bindTrack(final LocalTrackViewHolder holder, final int position) {

        // The selection is read from MainActivity.selectedDownloadPosition, not the
        // selectedSearchPosition used by the remote list, so each list highlights separately.
        if(MainActivity.selectedDownloadPosition == position)
            holder.trackName.setTextColor(context.getResources().getColor(R.color.text_color_selection));
        else {
            // Holders are recycled, so an unselected row must reset the white background and black
            // text that a highlighted row may have left. A selected row changes only its text
            // colour.
            holder.cardLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.trackName.setTextColor(context.getResources().getColor(R.color.black));
        }

        holder.track = tracks.get(position);
        holder.trackName.setText(tracks.get(position).getName());
        // Both lists inflate the same row layout; this list hides the download button and keeps
        // the delete button.
        holder.downloadButton.setVisibility(View.GONE);
        holder.thumbnail.setImageResource(R.drawable.ic_music_player);

        // Asks for confirmation before deleting; the position used is the one captured when this
        // row was bound.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.Theme_MovieMaker_AlertDialog);

                alertDialog.setTitle("Delete Audio !");
                // If the list has shrunk since binding, get(position) throws and the dialog opens
                // with only a title.
                try{
                    alertDialog.setMessage( tracks.get(position).name + " ?");
                }catch (Exception ignored){

                }
                alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes the entry at the position captured at bind time before touching
                        // the disk. A plain file skips deleteContents, which acts only on
                        // directories, and is removed by delete(). A directory is emptied first
                        // because delete() only removes empty ones. The entry stays removed even
                        // if deleting on disk fails. The playing index and the selection move up
                        // with the rows below; deleting the selected row clears the selection.
                        File file = new File(tracks.remove(position).getPath());
                        if (position <= currentIndex) {
                            currentIndex--;
                        }
                        if (position < MainActivity.selectedDownloadPosition) {
                            MainActivity.selectedDownloadPosition--;
                        } else if (position == MainActivity.selectedDownloadPosition) {
                            MainActivity.selectedDownloadPosition = -1;
                        }
                        DirectoryCleaner directoryCleaner = new DirectoryCleaner(file);
                        directoryCleaner.deleteContents();
                        file.delete();
                        notifyDataSetChanged();
                    }
                });
                alertDialog.setNegativeButton("Cancel", null);
                alertDialog.show();

            }
        });

        // Tapping a row loads that track from its local path and starts it once the player reports
        // that it is prepared.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps notification services: this list's starts and the remote list's stops.
                showNotification();
                TrackListAdapter.stopNotification();
                // Shown before loading; it cannot be cancelled, so it stays up until the prepared
                // callback or the catch block dismisses it.
                progressDialog.show();
                MainActivity.downloadIcon.setVisibility(View.GONE);

                Log.e("TRACK-ID: ", String.valueOf(tracks.get(position).getName()));
                currentIndex = position;
                if (MainActivity.mediaPlayer.isPlaying()){
                    MainActivity.mediaPlayer.pause();
                }

                // MediaPlayer accepts setDataSource only in the idle state, which reset() returns
                // it to, whatever it was doing before.
                MainActivity.mediaPlayer.reset();
                try {
                    MainActivity.mediaPlayer.setDataSource(tracks.get(position).getPath());
                    // prepare() blocks until the local file is ready or throws IOException, which
                    // skips the name update and the listener registration below.
                    MainActivity.mediaPlayer.prepare();
                    MainActivity.nameView.setText(tracks.get(position).getName());

                    // Restores the bar's download icon, starts the progress updates and playback,
                    // moves the highlight to this row, then sets both play icons and the rotation
                    // to match whether playback really started.
                    MainActivity.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            MainActivity.downloadIcon.setVisibility(View.VISIBLE);
                            MainActivity.startProgressUpdates();
                            progressDialog.dismiss();
                            mediaPlayer.start();
                            MainActivity.thumbnailView.setImageDrawable(context.getResources().getDrawable(R.drawable.music));
                            MainActivity.selectedDownloadPosition = position;
                            // Rebinds every row so that the old highlight clears and the new one
                            // shows.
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
                    // On a load failure the player stays reset, the spinner closes and nothing
                    // else in the bar changes.
                    Toast.makeText(context, "Couldn't load song..!", Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        });

        // Toggles the shared player: it pauses when playing and starts otherwise, keeping both
        // play icons and the rotation in step.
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

        MainActivity.secondPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Same toggle as playButton.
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

        // Skips to the next local track, reloading the player the same way a row tap does.
        MainActivity.forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracks.isEmpty()) {
                    return;
                }
                progressDialog.show();

                if (MainActivity.mediaPlayer.isPlaying()){
                    MainActivity.mediaPlayer.pause();
                }
                // Resets before setDataSource, as the row tap does, so the new path is accepted.
                MainActivity.mediaPlayer.reset();

                // Forward wraps: with 5 tracks, index 4 moves to 0. With no tracks, forward does
                // nothing.
                if (currentIndex + 1 < tracks.size()){
                    currentIndex++;
                } else {
                    currentIndex = 0;
                }
                try {
                    // Uses currentIndex after the wrap, so with 3 tracks and currentIndex 2 this
                    // loads track 0.
                    MainActivity.mediaPlayer.setDataSource(tracks.get(currentIndex).getPath());
                    MainActivity.mediaPlayer.prepare();
                    MainActivity.nameView.setText(tracks.get(currentIndex).getName());

                    MainActivity.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            MainActivity.startProgressUpdates();

                            progressDialog.dismiss();
                            mediaPlayer.start();
                            // Highlights the track that forward loaded, whether or not it is on
                            // screen.
                            MainActivity.selectedDownloadPosition = currentIndex;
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

        // Steps back to the previous local track, mirroring forward except in the direction of the
        // index.
        MainActivity.rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracks.isEmpty()) {
                    return;
                }
                progressDialog.show();

                if (MainActivity.mediaPlayer.isPlaying()){
                    MainActivity.mediaPlayer.pause();
                }
                MainActivity.mediaPlayer.reset();

                // Rewind wraps: with 5 tracks, index 0 moves to 4. With no tracks, rewind does
                // nothing.
                currentIndex = currentIndex - 1 >= 0 ? currentIndex - 1 : tracks.size() - 1;

                try {
                    // Reads the index chosen by the wrap above, so from index 0 of 3 tracks it
                    // loads track 2.
                    MainActivity.mediaPlayer.setDataSource(tracks.get(currentIndex).getPath());
                    MainActivity.mediaPlayer.prepare();
                    MainActivity.nameView.setText(tracks.get(currentIndex).getName());

                    MainActivity.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            MainActivity.startProgressUpdates();

                            progressDialog.dismiss();
                            mediaPlayer.start();
                            // Moves the highlight to the rewound track, and the refresh below
                            // redraws the list.
                            MainActivity.selectedDownloadPosition = currentIndex;
                            notifyDataSetChanged();
                            if (mediaPlayer.isPlaying()){
                                MainActivity.playButton.setImageResource(R.drawable.ic_pause);
                                MainActivity.secondPlayIcon.setImageResource(R.drawable.ic_pause);
                                MainActivity.startRotation();
                            } else {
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



    }




    /**
     * Inner class that keeps the views found in the shared row layout; track is set on each bind,
     * while the view fields are fixed at construction.
     */
    public class LocalTrackViewHolder extends RecyclerView.ViewHolder {
        public DownloadItem track;
        public final TextView trackName;
        public final ImageView thumbnail;
        public final ImageButton downloadButton;
        public final ImageView deleteButton;
        public final View itemView;
        public final CardView cardView;
        public final LinearLayout cardLayout;

        public LocalTrackViewHolder(View itemView) {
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
     * Inflates with attachToRoot false because RecyclerView attaches the row itself.
     */
    public LocalTrackViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new LocalTrackViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_main, parent, false));
    }



    /**
     * Empties a folder but leaves the folder itself; the delete handler removes the root with its
     * own delete() call afterwards.
     */
    public class DirectoryCleaner {
        private final File directory;

        public DirectoryCleaner(File directory) {
            this.directory = directory;
        }

        /**
         * Deletes the given file and, if it is a directory, everything in it.
         * @param file the child to delete
         */
        private void deleteRecursively(File file) {
            // Depth first: children go before their parent, because File.delete() removes a
            // directory only once it is empty. Return values are ignored, so a failed child leaves
            // its parent in place without any error.
            if (file.isDirectory()) {
                for (File child : file.listFiles()) {
                    deleteRecursively(child);
                }
            }
            file.delete();
        }

        /**
         * Deletes all contents of the given directory.
         */
        public void deleteContents() {
            // A missing path, a null or a plain file returns here, leaving the plain-file case to
            // the caller's delete().
            if (directory == null || !directory.exists() || !directory.isDirectory()) {
                return;
            }

            // Only the top-level entries are walked here; deleteRecursively handles anything
            // nested below them.
            for (File file : directory.listFiles()) {
                deleteRecursively(file);
            }
        }
    }
}
