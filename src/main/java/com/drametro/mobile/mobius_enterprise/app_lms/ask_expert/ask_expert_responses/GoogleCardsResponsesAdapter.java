/*
 * Binds ResponsesModel items to card rows and makes each row open its query's detail screen. Each
 * row layout is inflated only when no recycled view is given, and its three text views are cached
 * in a ViewHolder stored as the view's tag. Binding writes a shortened subject, the numeric status
 * and an open or closed label. The click listener reads that status text back: 0 shows a toast,
 * and any other value starts AskExpertResponse with the item's ID as the "query_id" extra.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_responses;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.ask_expert.ask_expert_response.AskExpertResponse;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.models.ResponsesModel;

import java.util.ArrayList;

public class GoogleCardsResponsesAdapter extends ArrayAdapter<ResponsesModel> {

    // Context of AskExpertResponses Activity
    private Context mContext;

    // instance of Layout Inflater
    private LayoutInflater mInflater;

    /**
     * Constructor for GoogleCardsResponsesAdapter
     * @param context
     * @param objects
     */
    public GoogleCardsResponsesAdapter(Context context, ArrayList<ResponsesModel> objects) {
        // Resource 0 is passed because getView inflates its own layout rather than relying on the
        // base adapter's default view.
        super(context, 0, objects);
        this.mContext = context;
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * To get the id of each list item
     * @param position
     * @return
     */
    @Override
    public long getItemId(int position) {
        // The model's own ID, not the list position, becomes the item ID, and the click handler
        // sends it on as the query ID.
        return getItem(position).getID();
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        Log.d("LMSAPP", "position: " + position);

        final ViewHolder holder;

        // The layout is inflated only for a fresh row; recycled rows keep their views and holder.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.list_item_google_cards_responses,
                    parent,
                    false);

            holder = new ViewHolder();
            holder.subject_query = (RobotoTextView) convertView.findViewById(R.id.subject_query);
            holder.status = (RobotoTextView) convertView.findViewById(R.id.status);
            holder.statusString = (RobotoTextView) convertView.findViewById(R.id.statusString);

            // The tag lets recycled rows fetch the holder instead of repeating findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //Open a new AskExpertResponse activity
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("LMSAPP", "position: " + position);
                Log.d("LMSAPP", "ID : " + getItemId(position));
                Log.d("LMSAPP", "STATUSSTRING = " + holder.statusString.getText());

                // The status comes from the row's text, which is set during binding below. The
                // listener is replaced on every bind, so a recycled row acts on its current
                // position.
                int status = Integer.parseInt(holder.status.getText().toString());
                Log.d("LMSAPP", "Status = " + status);
                if (status == 0) {
                    Toast.makeText(mContext, "Sorry! No response yet, try syncing again!", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(mContext, AskExpertResponse.class);
                    // The ID is sent as a string, so an ID of 42 becomes "42".
                    intent.putExtra("query_id", String.valueOf(getItemId(position)));
                    mContext.startActivity(intent);
                }
            }
        });


        ResponsesModel model = getItem(position);
        if (model != null) {
            // Subjects of 24 characters or fewer are shown whole. A 30-character subject keeps its
            // first 23 characters plus "...", giving 26. Newlines become spaces in both cases.
            if (model.getQuerySubject().length() <= 24) {
                holder.subject_query.setText(model.getQuerySubject().replaceAll("\n", " "));
            } else {
                String requiredSubString = model.getQuerySubject().substring(0, 23) + "...";
                holder.subject_query.setText(requiredSubString.replaceAll("\n", " "));
            }
            holder.status.setText(String.valueOf(model.getStatus()));
            // 0 is shown as open and any other value as closed, which matches the check in the
            // click handler.
            if (model.getStatus() == 0) {
                holder.statusString.setText(R.string.open);
            } else {
                holder.statusString.setText(R.string.closed);
            }
        }

        return convertView;
    }

    /**
     * Holds a row's looked-up views so binding can reuse them.
     */
    private static class ViewHolder {
        RobotoTextView subject_query, status, statusString;
    }
}
