/*
 * Fragment for the course overview report that also owns showRows, the row renderer the other
 * report fragments call. onCreateView inflates the shared report layout. onViewCreated reads the
 * rows from ReportProvider and passes them to showRows, which inflates one report_row per JSON
 * entry into the report_rows container.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.reports;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.others.ReportProvider;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Course overview report: completed, incomplete and not started courses of the user
 */
public class CourseOverviewReport extends BaseFragment {

    public static Fragment newInstance() {
        return new CourseOverviewReport();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so the report_rows and report_empty views exist when showRows
        // looks them up.
        showRows(view, new ReportProvider(getActivity()).getCourseOverviewReport());
    }

    /**
     * Shows one row per report entry (label, value and its colour, if any); null shows the no data text
     */
    static void showRows(View view, JSONArray rows) {
        LinearLayout rowsLayout = (LinearLayout) view.findViewById(R.id.report_rows);
        TextView emptyTextView = (TextView) view.findViewById(R.id.report_empty);
        if (rows == null) {
            emptyTextView.setVisibility(View.VISIBLE);
            return;
        }
        // An empty but non-null array also hides the empty text and adds no rows.
        emptyTextView.setVisibility(View.GONE);
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        for (int i = 0; i < rows.length(); i++) {
            // Each entry is expected to be a JSON object; optJSONObject returns null for anything
            // else.
            JSONObject row = rows.optJSONObject(i);
            // The row is inflated against rowsLayout with attachToRoot false so it gets that
            // parent's layout params; addView below then attaches it.
            View rowView = inflater.inflate(R.layout.report_row, rowsLayout, false);
            ((TextView) rowView.findViewById(R.id.report_row_label)).setText(row.optString("label"));
            ((TextView) rowView.findViewById(R.id.report_row_value)).setText(row.optString("value"));
            View colorView = rowView.findViewById(R.id.report_row_color);
            if (row.has("color")) {
                // The value is used as an ARGB int. optInt also accepts a numeric string and gives
                // 0, which is fully transparent, when it cannot convert.
                colorView.setBackgroundColor(row.optInt("color"));
            } else {
                colorView.setVisibility(View.GONE);
            }
            // Rows are appended to whatever the container already holds; nothing here clears it
            // first.
            rowsLayout.addView(rowView);
        }
    }
}
