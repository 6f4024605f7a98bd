/*
 * Shows the signed-in user's announcements in a vertical RecyclerView and opens one in
 * NotificationActivity when a row is tapped. onCreate builds the presenter and model by hand,
 * links each to the other, and gives the model the activity as its context. onViewCreated then
 * sets up the list and adapter and asks the presenter for announcements using the stored user ID.
 * Results arrive through the IAnnouncementView callbacks onSuccess and onError. If the stored user
 * ID is -1, the fragment opens the login screen and finishes the host activity instead of
 * fetching.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.announcement;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.login.LogInPageActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.models.AnnouncmentModel;
import com.drametro.mobile.mobius_enterprise.app_lms.notification.NotificationActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.others.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class AnnouncementFragment extends BaseFragment
        implements IAnnouncementView, AnnouncmentAdapter.AnnouncementAdapterCallback {

    /**
     * Both injected fields are assigned directly in onCreate, so their values come from there.
     */
    @Inject
    protected IAnnouncementPresenter mAnnouncementPresenter;

    @Inject
    protected IAnnouncementModel mAnnouncementModel;

    private List<AnnouncmentModel> mAnnouncmentModelList;
    private AnnouncmentAdapter mAnnouncmentAdapter;


    @BindView(R.id.recycler_view_announcments)
    RecyclerView recyclerViewAnnouncments;


    public static Fragment newInstance() {
        return new AnnouncementFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("My Announcements");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LMP.getInstance().addUserActivity("Im in Announcements Screen", getActivity());
        // The presenter must have its view and model before onViewCreated calls
        // fetchAnnouncements, which runs after onCreate in the fragment lifecycle.
        mAnnouncementPresenter = new AnnouncementPresenter();
        mAnnouncementPresenter.setView(this);

        mAnnouncementModel = new AnnouncementModel();
        mAnnouncementModel.setContext(getActivity());
        mAnnouncementModel.setAnnouncementPresenter(mAnnouncementPresenter);
        mAnnouncementPresenter.setAnnouncementModel(mAnnouncementModel);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_announcment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list starts empty, so the adapter reports zero rows until onSuccess supplies data.
        mAnnouncmentModelList = new ArrayList<>();
        mAnnouncmentAdapter = new AnnouncmentAdapter(mAnnouncmentModelList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerViewAnnouncments.setLayoutManager(layoutManager);
        recyclerViewAnnouncments.setItemAnimator(new DefaultItemAnimator());
        recyclerViewAnnouncments.setAdapter(mAnnouncmentAdapter);
        // Row taps are forwarded to openAnnouncement with the tapped row's position.
        mAnnouncmentAdapter.setCallback(this);

        fetchAnnouncements();
    }

    private void fetchAnnouncements() {
        int userID = new SharedPreferenceManager(getActivity()).getUserID();
        // -1 is treated as no signed-in user, so the stale screen is replaced by the login
        // activity rather than sending a request.
        if (userID == -1) {
            Toast.makeText(getActivity(), "Something went wrong. Please login again", Toast.LENGTH_LONG).show();
            Intent loginIntent = new Intent(getActivity(), LogInPageActivity.class);
            getActivity().startActivity(loginIntent);
            getActivity().finish();
        } else {
            mAnnouncementPresenter.getAnnouncements(userID);
        }
    }

    @Override
    public void openAnnouncement(int position) {
        // The position comes from the adapter's bound row, and after onSuccess this list is the
        // same object the adapter displays, so the index matches the tapped row.
        AnnouncmentModel model = mAnnouncmentModelList.get(position);
        Intent announcementIntent = NotificationActivity.newInstance(getActivity(), model.getTitle(), model.getMessage());
        getActivity().startActivity(announcementIntent);
    }

    @Override
    public void onSuccess(List<AnnouncmentModel> aModelList) {
        // The field and the adapter now share one list object, which keeps openAnnouncement's
        // indexes in step with what is shown; notifyDataSetChanged redraws every row.
        mAnnouncmentModelList = aModelList;
        mAnnouncmentAdapter.setAnnouncmentModels(mAnnouncmentModelList);
        mAnnouncmentAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(String errorMessage) {
        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
    }
}
