/*
 * Renders MtfPairModel rows for the drag-sortable list, reusing recycled row views and marking
 * each row's side; item ids come from object identity, so a row keeps its id wherever it is
 * dragged.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.List;

/**
 * Rows of the draggable match-the-following list. It works on the caller's list itself, so a drag
 * (swapItems) reorders the list the fragment reads its answer from.
 */
class MtfAdapter extends ArrayAdapter<MtfPairModel> {

    private final Context mContext;

    MtfAdapter(Context context, List<MtfPairModel> list) {
        super(list);
        mContext = context;
    }

    /**
     * Drag and drop needs ids that follow the items, not the positions.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        // The identity hash follows the object, not its position or contents, so two rows with the
        // same text still get their own ids.
        return System.identityHashCode(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_mtf, parent, false);
        }
        MtfPairModel model = getItem(position);
        RobotoTextView side = (RobotoTextView) view.findViewById(R.id.mtf_side);
        RobotoTextView text = (RobotoTextView) view.findViewById(R.id.mtf_text);
        // Right-side rows show "B" and left-side rows "A", so the user can tell the two columns
        // apart in one list.
        side.setText(model.isRightOption() ? "B" : "A");
        text.setText(model.getText());
        return view;
    }
}
