/*
 * Lists videos from a cursor supplied by the caller, one row each with name, duration, size and a
 * thumbnail loaded off the main thread. Tapping a row opens a dialog to choose plain, VR or
 * 360-degree playback, or to pick a subtitle file through the system chooser. Tapping the info
 * area shows details with a share action. hasSubtitle and subtitleLabel are shared by all rows:
 * setSubtitleLabel turns them on, unchecking the box turns them off, and launchVideo forwards them
 * to the player activity with the folder, sort value and row position.
 */
package com.vr.thredivplayer.adapters;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vr.thredivplayer.Activities.Video3DActivity;
import com.vr.thredivplayer.Activities.VideoActivity;
import com.vr.thredivplayer.Database.VideoDatabaseHelper;
import com.vr.thredivplayer.PlayerTools.MediaUtils;
import com.vr.thredivplayer.R;

public class VideoListAdapter extends RecyclerView.Adapter {

    private Context context;
    private Cursor cursor;
    private VideoDatabaseHelper database;
    private String folderName;
    private int sortValue;

    /**
     * There is one subtitle choice for the whole adapter, not one per row; it lasts across dialogs
     * until the checkbox is unchecked.
     */
    private boolean hasSubtitle = false;
    private String subtitleLabel = "Add Subtitle File";

    public VideoListAdapter(Context context, Cursor cursor, String folderName, int sortValue) {
        this.cursor = cursor;
        this.context = context;
        this.folderName = folderName;
        this.sortValue = sortValue;
        database = new VideoDatabaseHelper(context);
    }

    /**
     * Every launch sends isResumeVideo false along with the folder, the sort value and the tapped
     * position. The addSubPath extra is added only when hasSubtitle is set, and it carries the
     * label text.
     */
    private void launchVideo(Intent intent, int position) {
        if (hasSubtitle)
            intent.putExtra("addSubPath", subtitleLabel);
        intent.putExtra("isResumeVideo", false);
        intent.putExtra("folder_name", folderName);
        intent.putExtra("sort_val", sortValue);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVideoHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideo((VideoViewHolder) holder, position);
    }

    public void bindVideo(final VideoViewHolder holder, int position) {
        // The cursor is shared across rows, so it is moved to the holder's current adapter
        // position before any column is read.
        cursor.moveToPosition(holder.getAdapterPosition());

        String durationValue = MediaUtils.formatDuration(cursor.getLong(cursor.getColumnIndex("length")));
        String videoName = cursor.getString(cursor.getColumnIndex("name"));
        final long videoId = cursor.getLong(cursor.getColumnIndex("video_id"));

        holder.durationText.setText(durationValue+" sec");
        holder.nameText.setText(videoName);

        long size = cursor.getLong(cursor.getColumnIndex("size"));
        String sizeText = MediaUtils.formatFileSize(size);
        holder.sizeText.setText(sizeText);
        // The placeholder and the tag must be set before the loader starts. A recycled holder gets
        // a new tag, so a late result for its old video is dropped in showThumbnail.
        holder.thumbnailView.setImageResource(R.drawable.thumbnail_drawable);
        holder.thumbnailView.setTag(videoId);
        // One AsyncTask starts per bind. A holder rebound quickly may have several loaders
        // running, and only the one whose id matches the current tag draws.
        new ThumbnailLoader(holder, videoId, context).execute();

        // Each tap builds a fresh playback dialog; the row position is read at click time through
        // getAdapterPosition, not captured at bind time.
        holder.videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_playmode);

                TextView simpleButton = (TextView) dialog.findViewById(R.id.simple);
                TextView vrButton = (TextView) dialog.findViewById(R.id.vr);
                LinearLayout mode360Layout = (LinearLayout) dialog.findViewById(R.id.mode_360);
                final CheckBox addSubtitle = (CheckBox) dialog.findViewById(R.id.add_subtitle);

                simpleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Simple Mode
                        dialog.dismiss();
                        // Plain playback opens VideoActivity with isVRMode false.
                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.putExtra("isVRMode", false);
                        launchVideo(intent, holder.getAdapterPosition());
                    }
                });

                vrButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //VR Mode
                        dialog.dismiss();
                        // VR playback opens the same activity with isVRMode true.
                        Intent intent = new Intent(context, VideoActivity.class);
                        intent.putExtra("isVRMode", true);
                        launchVideo(intent, holder.getAdapterPosition());
                    }
                });

                mode360Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 360 Degree Mode
                        dialog.dismiss();
                        // 360-degree playback opens Video3DActivity, also with isVRMode true.
                        Intent intent = new Intent(context, Video3DActivity.class);
                        intent.putExtra("isVRMode", true);
                        launchVideo(intent, holder.getAdapterPosition());
                    }
                });

                addSubtitle.setText(subtitleLabel);

                // The box is checked before its listener is attached, so restoring a chosen
                // subtitle does not reopen the confirmation.
                if (hasSubtitle)
                    addSubtitle.setChecked(true);

                addSubtitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        // Checking the box asks for confirmation first; the file itself is chosen
                        // in the chooser, whose result goes to the hosting activity.
                        if (isChecked) {
                            AlertDialog.Builder alert = new AlertDialog.Builder(context);
                            alert.setMessage("Do you want to add subtitle?");
                            alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                    intent.setType("*/*");
                                    Intent destIntent = Intent.createChooser(intent, "Choose a file");
                                    // The context must be an AppCompatActivity or the cast throws,
                                    // and request code 20 is what that activity's result callback
                                    // receives. If no app handles ACTION_GET_CONTENT, a toast is
                                    // shown and both dialogs still close.
                                    try {
                                        ((AppCompatActivity) context).startActivityForResult(destIntent, 20);
                                    } catch (ActivityNotFoundException ex) {
                                        Log.i("SubtitleFilePicker", "No file picker found on system");
                                        Toast.makeText(context, "No file picker found on system", Toast.LENGTH_SHORT).show();
                                    }
                                    // Both the alert and the playback dialog close, so nothing
                                    // plays until the row is tapped again.
                                    dialogInterface.dismiss();
                                    dialog.dismiss();
                                }
                            });
                            alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Unchecking fires the listener again with false, which resets
                                    // the shared subtitle state in the else branch.
                                    addSubtitle.setChecked(false);
                                }
                            });
                            alert.show();
                        } else {
                            // Clears the adapter-wide choice so that no later launch sends
                            // addSubPath.
                            hasSubtitle = false;
                            subtitleLabel = "Add Subtitle File";
                            addSubtitle.setText(subtitleLabel);
                        }
                    }
                });

                dialog.show();
            }
        });


        holder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                View infoView = LayoutInflater.from(context).inflate(R.layout.dialog_videoinfo, null);
                // Seeks again at click time, because other binds may have moved the shared cursor
                // since this row was bound.
                cursor.moveToPosition(holder.getAdapterPosition());

                ImageView videoThumbnail = (ImageView) infoView.findViewById(R.id.thumbnail_big);
                // This larger thumbnail is fetched on the calling thread, not through
                // ThumbnailLoader.
                videoThumbnail.setImageBitmap(MediaUtils.getThumbnail(context, videoId));

                TextView vName = (TextView) infoView.findViewById(R.id.vid_name);
                TextView vRes = (TextView) infoView.findViewById(R.id.vid_res);
                TextView vDate = (TextView) infoView.findViewById(R.id.vid_date);
                TextView vLen = (TextView) infoView.findViewById(R.id.vid_len);
                TextView vSize = (TextView) infoView.findViewById(R.id.vid_size);
                TextView vLoc = (TextView) infoView.findViewById(R.id.vid_loc);

                vName.setText(cursor.getString(cursor.getColumnIndex("name")));
                vRes.setText(cursor.getString(cursor.getColumnIndex("resolution")));
                vDate.setText(MediaUtils.formatDate(cursor.getLong(cursor.getColumnIndex("date"))));
                vLen.setText(MediaUtils.formatDuration(cursor.getLong(cursor.getColumnIndex("length"))));
                vSize.setText(MediaUtils.formatFileSize(cursor.getLong(cursor.getColumnIndex("size"))));
                vLoc.setText(cursor.getString(cursor.getColumnIndex("path")));

                alert.setView(infoView);
                alert.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                alert.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        // Shares the MediaStore content URI built from the row's video id, not a
                        // file path.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoId));
                        context.startActivity(Intent.createChooser(shareIntent, "Share via : "));
                    }
                });

                alert.show();
            }
        });

        if (cursor.getCount() == 0) {
            holder.notFoundText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the label shown on the checkbox and sent as addSubPath, and marks a subtitle as chosen
     * for every later launch from any row.
     */
    public void setSubtitleLabel(String title) {
        this.subtitleLabel = title;
        hasSubtitle = true;
    }

    public VideoViewHolder createVideoHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_listitem, parent, false);
        return new VideoViewHolder(view);
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        TextView durationText;
        ImageView thumbnailView;
        TextView sizeText;
        LinearLayout videoLayout;
        LinearLayout infoLayout;
        TextView notFoundText;

        VideoViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.video_name);
            durationText = (TextView) itemView.findViewById(R.id.duration);
            thumbnailView = (ImageView) itemView.findViewById(R.id.thumbnail);
            sizeText = (TextView) itemView.findViewById(R.id.size);
            videoLayout = (LinearLayout) itemView.findViewById(R.id.video_ll);
            infoLayout = (LinearLayout) itemView.findViewById(R.id.info_ll);
            notFoundText = (TextView) itemView.findViewById(R.id.notfound);

        }
    }


    /**
     * Fetches one thumbnail in the background and draws it on the UI thread only if the holder
     * still shows the same video.
     */
    private class ThumbnailLoader extends AsyncTask<Void, Void, Bitmap> {

        private long videoId;
        private Context context;
        private VideoViewHolder holder;

        ThumbnailLoader(VideoViewHolder holder, long id, Context context) {
            this.holder = holder;
            this.context = context;
            this.videoId = id;
        }

        protected Bitmap loadThumbnail(Void... requests) {
            return MediaUtils.getThumbnail(context, videoId);
        }

        protected void showThumbnail(Bitmap result) {
            // Calls AsyncTask's own onPostExecute first. The tag holds the Long boxed in
            // bindVideo, and videoId is boxed the same way here, so equals compares values.
            super.onPostExecute(result);
            if (holder.thumbnailView.getTag().equals(videoId))
                holder.thumbnailView.setImageBitmap(result);
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Runs on the background thread, so the thumbnail fetch does not block the list.
            return loadThumbnail(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread, where changing the ImageView is allowed.
            showThumbnail(result);
        }
    }
}
