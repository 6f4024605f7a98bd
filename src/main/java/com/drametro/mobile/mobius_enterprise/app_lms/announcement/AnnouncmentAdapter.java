/*
 * Binds announcements into list rows that show a shortened title, message and announcer, and
 * reports taps back to a callback by row position. The list given to the constructor can later be
 * swapped with setAnnouncmentModels, after which the caller must call notifyDataSetChanged. Each
 * view holder reads its model from the adapter's current list at bind time, so the list must be
 * non-null whenever rows are counted or bound.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.announcement;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drametro.mobile.mobius_enterprise.app_lms.DetectHtml;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.models.AnnouncmentModel;

import java.util.List;

public class AnnouncmentAdapter extends RecyclerView.Adapter<AnnouncmentAdapter.AnnouncmentViewHolder> {
    /**
     * Held by reference, so a caller changing the same list changes what is bound.
     */
    private List<AnnouncmentModel> mAnnouncmentModels;
    /**
     * Must be set before any row is tapped, because onClick calls it directly.
     */
    private AnnouncementAdapterCallback mAnnouncementAdapterCallback;

    public void setAnnouncmentModels(List<AnnouncmentModel> announcmentModels){
        this.mAnnouncmentModels = announcmentModels;
    }

    public void setCallback(AnnouncementAdapterCallback announcementAdapterCallback){
        mAnnouncementAdapterCallback = announcementAdapterCallback;
    }

    public AnnouncmentAdapter(List<AnnouncmentModel> announcmentModels) {
        mAnnouncmentModels = announcmentModels;
    }

    @Override
    public AnnouncmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_announcment, parent, false);
        return new AnnouncmentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnnouncmentViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        Log.d("LMSAPP", "announcment list size = "+mAnnouncmentModels.size());
        return mAnnouncmentModels.size();
    }

    class AnnouncmentViewHolder extends RecyclerView.ViewHolder {
        private RobotoTextView mTitleTextView;
        private RobotoTextView mMessageTextView;
        private RobotoTextView mAnnouncerTextView;
        private LinearLayout mLinearLayout;

        AnnouncmentViewHolder(View itemView) {
            super(itemView);
            mLinearLayout = itemView.findViewById(R.id.linearLayout);
            mTitleTextView = itemView.findViewById(R.id.title);
            mMessageTextView = itemView.findViewById(R.id.message);
            mAnnouncerTextView = itemView.findViewById(R.id.announcer);
        }

        public void setData(final int position) {
            AnnouncmentModel model = mAnnouncmentModels.get(position);


                // Titles of up to 30 characters are shown whole; a longer one keeps its first 28
                // characters plus "...", so a 40-character title shows as 31 characters.
                if (model.getTitle().length() <= 30 ){

                    mTitleTextView.setText(model.getTitle());
                }
                else {
                    mTitleTextView.setText(model.getTitle().substring(0, 28) + "...");
                }

                // Html.fromHtml turns markup into plain text, and newlines become spaces so the
                // preview stays on one line.
                String msg = Html.fromHtml(model.getMessage()).toString();
                msg = msg.replaceAll("\n", " ");


            // A second decode runs when DetectHtml.isHtml still finds markup after the first pass,
            // for example escaped tags that the first pass turned into real ones.
            if (DetectHtml.isHtml(msg)) {
                msg = Html.fromHtml(msg).toString();
                msg = msg.replaceAll("\n", " ");
            }



                // Messages of up to 65 characters are shown whole; a longer one is cut to 60
                // characters plus "...", so a 100-character message shows as 63 characters.
                if (msg.length() <= 65){
                    Log.d("LMSAPP", "message: " + msg);
                    mMessageTextView.setText(msg);
                }
                else
                {
                    Log.d("LMSAPP", "message: " + msg);
                    mMessageTextView.setText(msg.substring(0,60) + "...");
                }

            // Uses the same 30 and 28 character rule as the title.
            if (model.getAnnouncer().length() <= 30 ){

                mAnnouncerTextView.setText(model.getAnnouncer());
            }
            else {
                mAnnouncerTextView.setText(model.getAnnouncer().substring(0, 28) + "...");
            }

            // The position is captured when the row is bound, and the fragment uses it to index
            // its own list.
            mLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAnnouncementAdapterCallback.openAnnouncement(position);
                }
            });

        }

    }

    /**
     * Implemented by AnnouncementFragment to open the full announcement.
     */
    public interface AnnouncementAdapterCallback{
        void openAnnouncement(int position);
    }

}
