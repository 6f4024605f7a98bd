/*
 * Shows one match-the-following question as a list the user can reorder. onCreate reads the
 * question id from the arguments and builds the presenter and the empty row list. onViewCreated
 * creates the adapter over that list, fills the list through displayAnswers, attaches the adapter
 * and turns on drag and drop. A drag starts either from the icon handle or after a long press on
 * any row. getAnswer passes the row list to the presenter, which turns it into the answer string.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.BindView;
import butterknife.OnItemLongClick;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.TouchViewDraggableManager;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.IAnswer;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.sugar.MatchPair;

import java.util.ArrayList;
import java.util.List;

public class MtfFragment extends BaseFragment implements IAnswer {

    /**
     * Bundle key under which newInstance stores the question id and onCreate reads it back.
     */
    private static final String QUESTION_ID = "question_id";
    @BindView(R.id.dynamic_listview)
    DynamicListView mDynamicListView;
    private MtfAdapter mtfAdapter;
    private List<MtfPairModel> mtfModels;
    private MtfPresenter mPresenter;

    /**
     * The id is kept in the arguments Bundle rather than a field, because the framework restores
     * the arguments when it recreates the fragment.
     */
    public static MtfFragment newInstance(long questionId) {

        MtfFragment fragment = new MtfFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(QUESTION_ID, questionId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (getArguments() == null) {
            return;
        }

        mtfModels = new ArrayList<>();
        long questionId = getArguments().getLong(QUESTION_ID);
        mPresenter = new MtfPresenter(questionId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mtf, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter must exist before displayAnswers runs, because that method ends by calling
        // notifyDataSetChanged on it.
        mtfAdapter = new MtfAdapter(getActivity(), mtfModels);
        displayAnswers();
        Log.d("LMSAPP", "mtfModels: " + mtfModels);
        mtfAdapter = new MtfAdapter(getActivity(), mtfModels);
        mDynamicListView.setAdapter(mtfAdapter);
        mDynamicListView.enableDragAndDrop();
        // With this manager, a drag starts only from a touch on the row's child view with id
        // R.id.icon.
        TouchViewDraggableManager touchViewDraggableManager = new TouchViewDraggableManager(R.id.icon);
        mDynamicListView.setDraggableManager(touchViewDraggableManager);
        mDynamicListView.setDraggableManager(new TouchViewDraggableManager(R.id.icon));
    }

    @OnItemLongClick(R.id.dynamic_listview)
    public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, final long id) {

        // Returning true consumes the long click, so the press only starts dragging the row at
        // that position.
        mDynamicListView.startDragging(position);
        return true;
    }

    @Override
    public void displayAnswers() {

        // A view made again for this same fragment lists the pairs once, not on top of the old ones.
        mtfModels.clear();
        // All left items go in first, then all right items, so with n pairs rows 0 to n-1 are left
        // options and rows n to 2n-1 are right ones; for example, pairs (A,1),(B,2) give rows A,
        // B, 1, 2.
        List<MatchPair> matchPairs = mPresenter.getMatchPairs();
        for (MatchPair matchPair : matchPairs) {

            MtfPairModel mtfPairModel = new MtfPairModel();
            mtfPairModel.setId(matchPair.leftId);
            mtfPairModel.setText(matchPair.answerLeft);
            mtfPairModel.setRightOption(false);
            mtfModels.add(mtfPairModel);
        }

        for (MatchPair matchPair : matchPairs) {

            MtfPairModel mtfPairModel = new MtfPairModel();
            mtfPairModel.setId(matchPair.rightId);
            mtfPairModel.setText(matchPair.answerRight);
            mtfPairModel.setRightOption(true);
            mtfModels.add(mtfPairModel);
        }

        mtfAdapter.notifyDataSetChanged();
    }

    @Override
    public String getAnswer() {
        // The presenter builds the answer from the same row list that displayAnswers filled.
        return mPresenter.getAnswer(mtfModels);
    }
}
