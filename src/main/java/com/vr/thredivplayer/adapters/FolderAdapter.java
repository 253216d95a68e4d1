/*
 * Shows one row per folder from the video database, with the folder name and the number of videos
 * in it, and opens that folder's video list on tap. The constructor opens the database and keeps a
 * single folder cursor for the adapter's life. Every bind moves that shared cursor before it reads
 * from it.
 */
package com.vr.thredivplayer.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vr.thredivplayer.Activities.VideoList_Activity;
import com.vr.thredivplayer.Database.VideoDatabaseHelper;
import com.vr.thredivplayer.R;

public class FolderAdapter extends RecyclerView.Adapter {

    Context context;
    VideoDatabaseHelper database;
    Cursor cursor;


    public FolderAdapter(Context context) {
        this.context = context;
        database = new VideoDatabaseHelper(context);
        database.open();
        cursor = database.getFolders();
    }

    @Override
    public int getItemCount() {
        return cursor.getCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFolderHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFolder((FolderViewHolder) holder, position);
    }

    public void bindFolder(FolderViewHolder holder, int position) {
        // Seeks to the holder's current adapter position rather than the passed index, because the
        // shared cursor is left wherever the last bind put it.
        cursor.moveToPosition(holder.getAdapterPosition());
        final String folder = cursor.getString(cursor.getColumnIndex("folder"));
        // Each bind runs a fresh query only to count videos; the sort column does not change the
        // count, and the cursor is closed right away so only the number is kept.
        Cursor vidCursor = database.getVideosInFolder(folder, "name");
        holder.countText.setText("" + vidCursor.getCount());
        vidCursor.close();
        holder.nameText.setText(folder);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent videos = new Intent(context, VideoList_Activity.class);
                // Passes the folder name under the "folder" key to the video list screen.
                videos.putExtra("folder", folder);
                context.startActivity(videos);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public FolderViewHolder createFolderHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_list_item, parent, false);
        return new FolderViewHolder(view);
    }

    class FolderViewHolder extends RecyclerView.ViewHolder {

        LinearLayout itemLayout;
        TextView nameText;
        TextView countText;

        FolderViewHolder(View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.folder_ll);
            nameText = (TextView) itemView.findViewById(R.id.folder_name);
            countText = (TextView) itemView.findViewById(R.id.video_num);
        }
    }
}
