/*
 * Shows the user's trainings in a list and opens the one whose play icon is tapped. onCreate
 * creates the presenter, and every onResume reinstalls the list's layout manager and asks the
 * presenter for trainings again. displayTrainings builds a fresh adapter for each list it receives
 * and registers this fragment as its tap listener. openTraining first checks that stored
 * TrainingObject records exist for the chosen training id. Only then does it swap in
 * TrainingObjectsFragment, passing the id and name as arguments and putting the change on the back
 * stack.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.training;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.TrainingObject;
import com.drametro.mobile.mobius_enterprise.app_lms.training.training_objects2.TrainingObjectsFragment;

import java.util.ArrayList;

public class TrainingsFragment extends BaseFragment implements ITrainingView,
        TrainingsAdapter.IOnTrainingOpenedListener {
    @BindView(R.id.recyclerViewTrainings)
    RecyclerView recyclerViewTrainings;
    private TrainingsPresenter mTrainingsPresenter;
    /**
     * Toast text shown when displayTrainings receives a null list.
     */
    public static String error = "Sync first to update the content.";
    /**
     * Toast text shown when a tapped training has no stored TrainingObject records.
     */
    public static final String EMPTY_TRAINING_SELECT_ANOTHER_TRAINING = "Empty Training, select another training.";
    public static final String MY_DIGITAL_ENGAGEMENTS = "My Digital Engagements";
    private ArrayList<TrainingModel> mTrainings;

    public static TrainingsFragment newInstance() {
        return new TrainingsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LMP.getInstance().addUserActivity("I am on Trainings screen", getActivity());
        // Created once per fragment instance, before onResume first uses it.
        mTrainingsPresenter = new TrainingsPresenter(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(MY_DIGITAL_ENGAGEMENTS);
        // A new layout manager and animator are installed on every resume, and the trainings are
        // requested again, so each resume reloads the list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerViewTrainings.setLayoutManager(linearLayoutManager);
        recyclerViewTrainings.setItemAnimator(new DefaultItemAnimator());
        mTrainingsPresenter.getTrainings();


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view returned by super is ignored; the fragment's own layout is inflated and
        // returned instead.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_trainings, container, false);
    }

    @Override
    public void displayTrainings(ArrayList<TrainingModel> trainingModels) {
        // Stored before the null check, so mTrainings can be null after a failed load; the list
        // shown is then cleared too, as positions from adapter clicks index this same list.
        mTrainings = trainingModels;
        if (trainingModels == null) {
            Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            recyclerViewTrainings.setAdapter(null);
        } else {
            // A new adapter is built for each load and holds the same list that mTrainings now
            // refers to.
            TrainingsAdapter adapter = new TrainingsAdapter(trainingModels);
            adapter.setOnTrainingOpenedListener(this);
            recyclerViewTrainings.setAdapter(adapter);

        }

    }

    @Override
    public void showToast(String message, int messageId) {
        // A messageId of -1 means the literal message is shown; any other value is resolved as a
        // string resource, so showToast(EMPTY_TRAINING_SELECT_ANOTHER_TRAINING, -1) shows that
        // constant's text.
        Toast.makeText(getContext(), messageId == -1 ? message : getResources().getString(messageId), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openTraining(int position) {
        // Looks up the model in the list last passed to displayTrainings, the same list the
        // adapter that reported this position holds.
        TrainingModel trainingModel = mTrainings.get(position);
        // Finds stored TrainingObject records whose training_id equals this training's id; if
        // there are none, the training is treated as empty and is not opened.
        if (TrainingObject.find(TrainingObject.class, "training_id=?", String.valueOf(trainingModel.getId())).size() == 0) {
            showToast(EMPTY_TRAINING_SELECT_ANOTHER_TRAINING, -1);
            return;
        }
        OpenTrainingFragment(trainingModel.getId(), trainingModel.getName());
    }

    private void OpenTrainingFragment(long id, String title) {
        // Records the opened training's id and name as a user activity before navigating.
        LMP.getInstance().addUserActivity("Opening Training Id " + id + " Name : " + title, getActivity());
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        // Passes the id and name to the new fragment as its arguments under these keys.
        bundle.putLong("training_id", id);
        bundle.putString("training_name", title);
        Fragment fragment = TrainingObjectsFragment.newInstance();
        // Sets the screen title to the training's name; onResume sets it back to
        // MY_DIGITAL_ENGAGEMENTS when this list resumes.
        getActivity().setTitle(title);
        // Adding to the back stack lets Back reverse this transaction and return to the list.
        fragmentTransaction.addToBackStack("xyz");
        fragment.setArguments(bundle);
        fragmentTransaction.hide(this);
        // replace removes the fragments added to content_frame and adds TrainingObjectsFragment
        // there; the whole transaction runs after commit.
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.commit();
    }
}
