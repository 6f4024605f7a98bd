/*
 * Fragment that inflates the shared report layout and, once its view exists, gets the max score
 * rows from ReportProvider and passes them to CourseOverviewReport.showRows. showRows either fills
 * the row list or shows the empty text. A new provider is built from the host activity each time
 * the view is created, so the rows reflect the data at that moment.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.reports;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.others.ReportProvider;

/**
 * Course max score report: the best score of each course of the user
 */
public class CourseMaxScoreReport extends BaseFragment {

    public static Fragment newInstance() {
        return new CourseMaxScoreReport();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_report, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CourseOverviewReport.showRows(view, new ReportProvider(getActivity()).getCourseMaxScoreReport());
    }
}
