/*
 * Runs one timed assessment attempt through four screens: paper instructions, then each section's
 * instructions, then the question screen for that section, and finally a test-over screen with
 * sync choices. The activity builds an AssessmentPresenter and AssessmentModel from the launching
 * intent and passes itself to the presenter as the IAssessmentView, so screen updates flow through
 * the overridden view methods. Answers are read from the current question fragment, which is found
 * by a type-derived tag and cast to IAnswer, and are saved through the presenter before the next
 * or previous question is fetched. A Handler and Runnable drive the countdown; it is paused in
 * onPause and resumed in onResume with the seconds spent away. The section counters are static, so
 * they are shared by every instance in the process, and onCreate resets the current section to 0.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drametro.mobile.mobius_enterprise.app_lms.LMP;
import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.descriptive.DescriptiveFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.fitb.FitbFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_multiple.McqFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_single.McqSingleFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.mtf.MtfFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.assessment.tfRadio.TFRadioFragment;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.ColorUtils;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.PaperUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentActivity extends BaseActivity implements IAssessmentView {

    /**
     * Zero-based index of the current section, raised in sectionCompleted; being static it
     * outlives an activity instance, which is why onCreate resets it.
     */
    private static int mSectionCount = 0;
    private static int mTotalSections = 0;
    public boolean attemptUnderSync;
    /**
     * Each view field belongs to one of four layouts and stays null until that layout is inflated;
     * mTimerTextView, for example, is null until startTest, and onResume and onPause rely on that
     * as their guard.
     */
    RobotoTextView mTestInstructionsTextView, mProceedTextView, mSectionName1TextView, mSectionInstructionsTextView, mProceed1TextView, mSectionInstructionHeadingTextView, mPaperNameTextView, mSectionNameTextView, mQuestionNumberTextView, mQuestionTypeTextView, mQuestionTextView, mNextTextView, mPrevTextView, mStatusTextView, mTimeLeftTextView, mTimerTextView, mMessageTextView, mSyncAgainTextView, mSyncLaterTextView, mBackTextView, mQuestionTypeSpecificInstructionTextView;
    LinearLayout mAssessmentBarLayout;
    private FragmentManager mManager;
    /**
     * sleepTime is the elapsedRealtime taken in onPause and sleepAwake the one taken in onResume;
     * their difference is the time spent away from the screen.
     */
    private long sleepTime, sleepAwake;
    /**
     * Timer text captured on pause; it is only logged.
     */
    private String timerValue;
    private AssessmentPresenter mPresenter;
    private AssessmentModel mModel;
    /**
     * Set true when a question is ready and cleared on the first Next tap, so one question is
     * never saved twice.
     */
    private boolean isNextEnabled;
    /**
     * Wall-clock time of the last warned back press; it starts at 0, so the first press always
     * warns.
     */
    private long mLastPress;
    private long mUprId;
    private Context context;
    /**
     * The handler is created anew in each startTest, but the runnable is created only for the
     * first section and is reused after that.
     */
    private Handler mRequestHandler;
    private Runnable mRunnable;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_instructions);
        final Intent intent = getIntent();
        // Without an intent, no presenter or model is built and the screen stays on the bare
        // instructions layout.
        if (intent == null) return;
        context = this;

        // Defaults to -1 when the extra is missing; the id is used for the activity log and for
        // the stored sync state.
        mUprId = intent.getLongExtra("upr_id", -1);

        LMP.getInstance().addUserActivity("I have started the assessment attempt upr : " + mUprId, this);

        // Resets the stored sync state of this attempt to 0 at the start of every attempt.
        PaperUtils.setAttemptSync(mUprId, 0);
        attemptUnderSync = false;
        // Reset here because the static counter keeps the value left by any earlier attempt in the
        // same process.
        mSectionCount = 0;
        // The presenter and model are wired to each other: the model gets the presenter, and the
        // presenter then gets the model through setModel before any presenter query, such as
        // getSectionsCount, is made.
        mPresenter = new AssessmentPresenter(this, intent, mSectionCount);
        mModel = new AssessmentModel(mPresenter, getApplicationContext(), intent, mSectionCount);
        mPresenter.setModel(mModel);
        mTotalSections = mPresenter.getSectionsCount();
        mManager = getSupportFragmentManager();
        mTestInstructionsTextView = findViewById(R.id.testInstructions);
        mProceedTextView = findViewById(R.id.proceed);
        mProceedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Assessment:", "setSectionsLoop");
                setSectionsLoop();
            }
        });
        mPresenter.setInstructions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before startTest there is no timer to resume. post runs the decrement at once; the
        // presenter is then told the whole seconds spent paused, for example (165500 - 100000) /
        // 1000 = 65, with the remainder truncated.
        if (mTimerTextView == null) return;
        mRequestHandler.post(mRunnable);
        sleepAwake = SystemClock.elapsedRealtime();
        long sleepDiffSeconds = (sleepAwake - sleepTime) / 1000;
        mPresenter.setTimeForDelay(sleepDiffSeconds);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Remembers when the pause began and stops any pending decrement, so the countdown does
        // not tick while the screen is hidden.
        if (mTimerTextView == null) return;
        if (mRequestHandler != null) {
            timerValue = mTimerTextView.getText().toString();
            sleepTime = SystemClock.elapsedRealtime();
            Log.d("LMSAPP", "timerValue: " + timerValue);
            mRequestHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    public void onBackPressed() {

        LMP.getInstance().addUserActivity("I pressed paper back button attempt upr : " + mUprId, this);

        long currentTime = System.currentTimeMillis();

        // While the status is -1, 0 or 1, back sets status -1 and leaves at once, with no warning,
        // end time or sync.
        if (!isTestCompleted()) {
            mPresenter.setPaperStatus(-1);
            finish();
            return;
        }

        // The model's sync code decides first: 2 blocks leaving with a wait message, and 3 leaves
        // directly.
        if (mModel.attemptUnderSync == 2) {
            showToast("Syncing Your Current Attempt. Please wait..", -1);
            return;
        } else if (mModel.attemptUnderSync == 3) {
            finish();
            return;
        }

        // A mandatory paper cannot be left with back; it has to be submitted.
        if (mPresenter.isMandatory()) {
            showToast("You must complete the quiz and Submit", -1);
            return;
        }

        // A confirming second press must come within 5000 ms. For example, a press at 10000 warns
        // and a press at 13000 exits, but a press at 16000 would only warn again.
        if ((currentTime - mLastPress) > 5000) {
            showToast(getString(R.string.warning_exit_test), -1);
            mLastPress = currentTime;
        } else {
            // Status -1, 0 or 1 becomes -1; any other status becomes 5. The end time is stamped in
            // both cases before the test-over screen is shown and the sync starts.
            int status = mPresenter.getCurrentStatus();
            if (status == -1 || status == 0 || status == 1)
                mPresenter.setPaperStatus(-1);
            else {
                mPresenter.setPaperStatus(5);
                mPresenter.setPaperEndtime();
            }
            mPresenter.setPaperEndtime();
            setTestOverUI();
            mPresenter.forwardSync();
        }
    }

    @Override
    public void setInstructions(String instructions) {
        mTestInstructionsTextView.setText(Html.fromHtml(instructions));
    }

    @Override
    public void setSectionInstructions(String instructions, String section) {
        // A null section name shows a fixed placeholder instead.
        if (section != null)
            mSectionName1TextView.setText(section);
        else
            mSectionName1TextView.setText("Section name not provided.");
        // With no section instructions, both the text and its heading are blanked out.
        if (instructions != null) {
            mSectionInstructionsTextView.setVisibility(View.VISIBLE);
            mSectionInstructionsTextView.setText(Html.fromHtml(instructions));
        } else {
            mSectionInstructionsTextView.setVisibility(View.GONE);
            mSectionInstructionHeadingTextView.setText("");
        }
    }

    @Override
    public boolean isTestCompleted() {
        int status = mPresenter.getCurrentStatus();
        // "Completed" here means any status outside -1, 0 and 1.
        return status != -1 && status != 0 && status != 1;
    }

    @Override
    public void setSectionsLoop() {
        Log.d("LMSAPP", "TotalSections: " + mTotalSections + " SectionCount: " + mSectionCount);
        // Status 1 is set only when the first section starts; later sections keep the status they
        // already have.
        if (mSectionCount == 0)
            mPresenter.setPaperStatus(1);
        //reset the parameters for new section
        mPresenter.setNotLastQuestion();
        mPresenter.setFirstQuestion();
        mPresenter.resetQuestionOffset();
        showSectionInstructions();
    }

    @Override
    public void showSectionInstructions() {
        // Inflating this layout replaces the views from the previous screen, so the section view
        // fields have to be looked up again on every call.
        setContentView(R.layout.section_instructions);
        mSectionName1TextView = findViewById(R.id.sectionName1);
        mSectionInstructionsTextView = findViewById(R.id.sectionInstructions);
        mProceed1TextView = findViewById(R.id.proceed1);
        mSectionInstructionHeadingTextView = findViewById(R.id.section_instruction_heading);
        mProceed1TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The question layout must be inflated before startTest looks up its views.
                setContentView(R.layout.activity_assessment);
                startTest();
            }
        });
        mPresenter.setSectionInstructions();
    }

    @Override
    public void startTest() {
        mPaperNameTextView = findViewById(R.id.paperName);
        mSectionNameTextView = findViewById(R.id.sectionName);
        mQuestionNumberTextView = findViewById(R.id.questionNumber);
        mQuestionTypeTextView = findViewById(R.id.questionType);
        mQuestionTextView = findViewById(R.id.question);
        mNextTextView = findViewById(R.id.next);
        mPrevTextView = findViewById(R.id.previous);
        mTimeLeftTextView = findViewById(R.id.timelefttext);
        mTimerTextView = findViewById(R.id.timer);
        mQuestionTypeSpecificInstructionTextView = findViewById(R.id.question_type_specific_instruction);
        mAssessmentBarLayout = findViewById(R.id.assessmentBar);

        isNextEnabled(true);
        mNextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a mandatory paper, an unanswered question blocks Next; isAnswerNull returns
                // false whenever it cannot tell.
                if (mPresenter.isMandatory() && isAnswerNull()) {
                    showToast("You must mark an Answer first", -1);
                    return;
                }
                // The flag is cleared before the save, so further taps do not save again until
                // the next question is shown (setNextEnable(true) sets it again).
                if (isNextEnabled) {
                    isNextEnabled(false);
                    saveAnswers();
                }
            }
        });
        // A one-element array lets the anonymous listener update the time of the last tap. Taps
        // that come within 1000 ms of the last accepted one are ignored, so a tap at 5000 after
        // one at 4500 does nothing.
        final long[] lastClickTime = {0};
        mPrevTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime[0] < 1000)
                    return;
                lastClickTime[0] = SystemClock.elapsedRealtime();
                saveAnswersGoBack();
            }
        });
        // A theme color of -1 means none is set; otherwise the bar gets a left-to-right gradient
        // from the color to a lighter shade, with complementary text colors.
        if (mPresenter.getThemeColor() != -1) {
            Log.d("LMSAPP", "Theme color found: " + mPresenter.getThemeColor());
            int color = mPresenter.getThemeColor();
            int[] colors = { color, ColorUtils.getLighterColor(color) };
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
            mAssessmentBarLayout.setBackground(gd);
            mPaperNameTextView.setTextColor(ColorUtils.getComplementaryColor(color));
            mSectionNameTextView.setTextColor(ColorUtils.getComplementaryColor(color));
            mTimeLeftTextView.setTextColor(ColorUtils.getComplementaryColor(color));
            mTimerTextView.setTextColor(ColorUtils.getComplementaryColor(color));
        }
        mPresenter.startTest();
        mPaperNameTextView.setText(mPresenter.getPaperName());
        // The timer is set up and the decrement runnable is created only for the first section.
        // Its first run() calls decrementTime synchronously, and later sections leave the existing
        // countdown running.
        if (mSectionCount == 0)
            mPresenter.initTimer();
        mRequestHandler = new Handler();
        if (mSectionCount == 0) {
            Log.d("LMSAPP", "Configuring time: SectionCount = " + mSectionCount);
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    mPresenter.decrementTime();
                }
            };
            mRunnable.run();
        }
        mPresenter.fetchQuestion();
    }

    /**
     * Type codes 1 to 5 and 7 map to fragment classes; any other code leaves the requester null,
     * shows a toast and saves nothing. On every early return, isNextEnabled stays false until
     * setNextEnable(true) is called.
     */
    private void saveAnswers() {
        int type = mPresenter.getQuestionType();
        String tag = new FragmentTagFactory().create(type);
        Fragment fragment = mManager.findFragmentByTag(tag);
        if (!mPresenter.validateFragment(fragment)) {
            return;
        }

        IAnswer answerRequester = null;
        switch (type) {
            case 1:
                answerRequester = (McqFragment) fragment;
                break;
            case 2:
                answerRequester = (TFRadioFragment) fragment;
                break;
            case 3:
                answerRequester = (MtfFragment) fragment;
                break;
            case 4:
                answerRequester = (FitbFragment) fragment;
                break;
            case 5:
                answerRequester = (DescriptiveFragment) fragment;
                break;
            case 7:
                answerRequester = (McqSingleFragment) fragment;
                break;
        }
        if (answerRequester == null) {
            showToast("Answer is null", -1);
            return;
        }
        if (answerRequester.getAnswer() != null)
            Log.d("AA::saveAnswers", answerRequester.getAnswer());
        else
            Log.d("AA::saveAnswers", "null");
        // The answer is saved before the fetch, so it is stored against the question currently
        // shown.
        mPresenter.saveAnswer(answerRequester.getAnswer());
        mPresenter.fetchQuestion();
    }

    /**
     * Returns true only when the current fragment reports no answer. It returns false for a
     * fragment that fails validation, for type 3, which is never checked, and for unknown types.
     */
    private boolean isAnswerNull() {
        int type = mPresenter.getQuestionType();
        String tag = new FragmentTagFactory().create(type);
        Fragment fragment = mManager.findFragmentByTag(tag);
        if (!mPresenter.validateFragment(fragment)) {
            return false;
        }
        IAnswer answerRequester = null;
        switch (type) {
            case 1:
                answerRequester = (McqFragment) fragment;
                // Casting a null fragment gives null, so a missing fragment counts as answered
                // rather than blocking Next.
                if (answerRequester == null)
                    return false;
                if (answerRequester.getAnswer() == null)
                    return true;
                else
                    return false;
            case 2:
                answerRequester = (TFRadioFragment) fragment;
                if (answerRequester == null)
                    return false;
                if (answerRequester.getAnswer() == null)
                    return true;
                else
                    return false;
            case 3:
                return false;
            case 4:
                answerRequester = (FitbFragment) fragment;
                if (answerRequester == null)
                    return false;
                String answer = answerRequester.getAnswer();
                try {
                    // The fill-in answer is JSON; an empty "foo" value counts as unanswered, so
                    // {"foo":""} gives true and {"foo":"x"} gives false. A parse failure or a
                    // missing key gives false.
                    if (new JSONObject(answer).getString("foo").equalsIgnoreCase("")) {
                        return true;
                    } else {
                        return false;
                    }
                } catch (JSONException e) {
                    return false;
                }
            case 5:
                answerRequester = (DescriptiveFragment) fragment;
                if (answerRequester == null)
                    return false;
                if (answerRequester.getAnswer() == null)
                    return true;
                else
                    return false;
            case 7:
                answerRequester = (McqSingleFragment) fragment;
                if (answerRequester == null)
                    return false;
                if (answerRequester.getAnswer() == null)
                    return true;
                else
                    return false;
        }
        return false;
    }

    /**
     * Works like saveAnswers but moves to the previous question; it does not touch the Next flag.
     */
    private void saveAnswersGoBack() {
        int type = mPresenter.getQuestionType();
        String tag = new FragmentTagFactory().create(type);
        Fragment fragment = mManager.findFragmentByTag(tag);
        if (!mPresenter.validateFragment(fragment)) {
            return;
        }
        IAnswer answerRequester = null;
        switch (type) {
            case 1:
                answerRequester = (McqFragment) fragment;
                break;
            case 2:
                answerRequester = (TFRadioFragment) fragment;
                break;
            case 3:
                answerRequester = (MtfFragment) fragment;
                break;
            case 4:
                answerRequester = (FitbFragment) fragment;
                break;
            case 5:
                answerRequester = (DescriptiveFragment) fragment;
                break;
            case 7:
                answerRequester = (McqSingleFragment) fragment;
                break;
        }
        if (answerRequester == null) {
            showToast("Answer is null", -1);
            return;
        }
        mPresenter.saveAnswer(answerRequester.getAnswer());
        mPresenter.fetchPrevQuestion();
    }

    @Override
    public void testCompleted() {
        Log.d("AssessmentActivity:", "test Completed");
        int status = mPresenter.getCurrentStatus();
        // A status outside -1, 0 and 1 becomes 4; otherwise the status becomes -1.
        if (status != -1 && status != 0 && status != 1)
            mPresenter.setPaperStatus(4);
        else
            mPresenter.setPaperStatus(-1);
        // The test-over screen and the sync are posted 100 ms later on a new main-thread Handler
        // instead of running inline.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setTestOverUI();
                mPresenter.forwardSync();
            }
        }, 100);
    }

    @Override
    public void sectionCompleted() {
        Log.d("LMSAPP", "sectionCompleted called. Incrementing section Count.");
        // With 3 sections, the third completion raises the count to 3 and 3 >= 3 ends the test;
        // with a total of 0, the first completion ends it.
        mSectionCount++;
        if (mSectionCount >= mTotalSections) {
            Log.d("LMSAPP", "sectionCount == totalSections. Calling testCompleted.");
            testCompleted();
        } else {
            Log.d("LMSAPP", "sectionCount < totalSections. Calling setSectionsLoop.");
            setSectionsLoop();
        }
    }

    @Override
    public void timeOver() {
        LMP.getInstance().addUserActivity("My assessment attempt time is up upr : " + mUprId, this);

        // When time runs out on an earlier section, this method itself shows the test-over screen
        // and syncs.
        mPresenter.updateTimeStamp();
        // On the last section updateTimeStamp has already ended the test through testCompleted,
        // which shows the test-over screen and syncs; doing it here too sent a second sync.
        if (mSectionCount < mTotalSections) {
            setTestOverUI();
            mPresenter.forwardSync();
        }
    }

    @Override
    public void removeCallback() {
        // The handler exists only after startTest.
        if (mRequestHandler != null) mRequestHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void callDecrementAtDelay(int delay) {
        // Queues the same decrement runnable again after delay ms; each such request adds one more
        // tick to the countdown.
        mRequestHandler.postDelayed(mRunnable, delay);
    }

    @Override
    public void setQuestionType(String questionType) {
        mQuestionTypeTextView.setText(questionType);
    }

    @Override
    public void setQuestionTypeSpecificInstruction(String instruction) {
        mQuestionTypeSpecificInstructionTextView.setText(instruction);
    }

    @Override
    public void setQuestionNumber(String number) {
        // Appends the total, so question 3 of 10 shows "3/10".
        mQuestionNumberTextView.setText(number + "/" + mPresenter.getTotalQuestion());
    }

    @Override
    public void setQuestion(String question) {
        Log.d("LMSAPP", question);
        mQuestionTextView.setText(question);
    }

    @Override
    public void displayAnswers(int type, long questionId, long upaId) {
        FragmentFactory fragmentFactory = new FragmentFactory();
        Fragment fragment = fragmentFactory.create(type, questionId, upaId);
        FragmentTagFactory tagFactory = new FragmentTagFactory();
        String tag = tagFactory.create(type);

        FragmentTransaction trans = mManager.beginTransaction();
        trans.replace(R.id.fragment_container, fragment, tag);
        trans.commit();
    }

    @Override
    public void setTimer(String time) {
        mTimerTextView.setText(time);
    }

    @Override
    public void setNext(String text) {
        Log.d("LMSAPP", "Setnext values: " + text + " " + mSectionCount + " < " + mTotalSections);
        // On any section but the last, a Submit label reads "Next Section". With 3 sections,
        // counts 0 and 1 get "Next Section", and count 2 gets the given text.
        if (text.contains("Submit") && mSectionCount < (mTotalSections - 1)) {
            mNextTextView.setText("Next Section");
        } else {
            mNextTextView.setText(text);
        }
    }

    @Override
    public void setSyncAgain(boolean isSyncPending) {
        // These views exist only after setTestOverUI has inflated the test-over layout.
        mSyncAgainTextView.setEnabled(isSyncPending);
        mSyncLaterTextView.setEnabled(isSyncPending);
        if (isSyncPending) {
            mSyncAgainTextView.setVisibility(View.VISIBLE);
            mSyncLaterTextView.setVisibility(View.VISIBLE);
            mBackTextView.setVisibility(View.GONE);
        } else {
            mSyncAgainTextView.setVisibility(View.GONE);
            mSyncLaterTextView.setVisibility(View.GONE);
            mBackTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setNextEnable(boolean enable) {
        mNextTextView.setEnabled(enable);
        // Keeps the flag in step with the button; this is the path that re-arms Next after a save.
        isNextEnabled(enable);
    }

    /**
     * Despite its name, this sets the Next flag rather than reading it.
     */
    public void isNextEnabled(boolean state) {
        isNextEnabled = state;
    }

    @Override
    public void setPrevEnable(boolean enable) {
        // Only clicks are blocked; the button is not disabled.
        mPrevTextView.setClickable(enable);
    }

    @Override
    public void setSectionName(String name) {
        mSectionNameTextView.setText(name);
    }

    @Override
    public void setStatus(String status, int code) {
        String statusText = "";
        // Code -1 means the given text is shown as is; any other code is read as a string resource
        // id.
        if (code == -1) {
            statusText = status;
        } else {
            statusText = getResources().getString(code);
        }
        mStatusTextView.setText(statusText);
    }

    @Override
    public void hidePrev(boolean value) {
        // Hiding is unconditional, but showing happens only if the presenter's previous-question
        // preference allows it; otherwise visibility is left unchanged.
        if (value) mPrevTextView.setVisibility(View.GONE);
        else
        if (mPresenter.getPrevPreference()) mPrevTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showToast(String message, int toastType) {
        // toastType has no effect; every toast is long.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void setTestOverUI() {

        LMP.getInstance().addUserActivity("Assessment Over UI attempt upr : " + mUprId, this);

        setContentView(R.layout.test_over);
        mMessageTextView = findViewById(R.id.message);
        mBackTextView = findViewById(R.id.back);
        mStatusTextView = findViewById(R.id.status);
        mSyncAgainTextView = findViewById(R.id.syncAgain);
        mSyncLaterTextView = findViewById(R.id.syncLater);

        // If the layout has no message view, no button handlers are set.
        if (mMessageTextView == null) return;

        // Both sync buttons start hidden; setSyncAgain shows them while a sync is pending.
        mSyncAgainTextView.setVisibility(View.GONE);
        mSyncLaterTextView.setVisibility(View.GONE);

        mSyncAgainTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sync Again reruns testCompleted, which recomputes the status and, after 100 ms,
                // rebuilds this screen and syncs again.
                testCompleted();
            }
        });

        mBackTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("AA:", "finished");
                int status = mPresenter.getCurrentStatus();

                LMP.getInstance().addUserActivity("Assessment Over UI attempt upr : " + mUprId, context);

                // Status -1, 0 or 1 becomes -1; any other status becomes 4 with its end time
                // stamped, and the activity then closes.
                if (status == -1 || status == 0 || status == 1) {
                    mPresenter.setPaperStatus(-1);
                } else {
                    mPresenter.setPaperStatus(4);
                    mPresenter.setPaperEndtime();
                }
                finish();
            }
        });

        mSyncLaterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without syncing; the toast tells the user to sync later while online.
                LMP.getInstance().addUserActivity("Assessment Over Sync Later attempt upr : " + mUprId, context);

                showToast("Please get online and press the \"sync\" button in order to capture the assessment score", -1);
                finish();
            }
        });
    }
}
