/*
 * Builds the result screen after a quality-training exam on a theory level, using views and fields
 * supplied by BaseFragment. onBeforeInflate reads the current and next level from the content. For
 * a fresh, unrecorded pass it also starts the achievement and dispatch tasks. onCreateView then
 * picks images, titles and two button actions for one of these outcomes: failed, professor level
 * with theoryPassed, professor level otherwise, or a lower level. The failedExam and theoryPassed
 * flags come from setters, arguments or saved state, and they steer both steps.
 */
package app.practice.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;

import app.common.AppHelper;
import app.common.ExerciseType;
import app.common.Level;
import app.common.MenuSection;
import app.common.TimeFormatter;
import app.tasks.ArgsDispatchTask;
import app.tasks.ShowResultTask;
import app.tasks.StarsUpdateTask;
import app.training.Achievements;

/**
 * Result screen of the quality training exam on a theory level.
 */
public class TheoryResultFragment extends BaseFragment {
  /**
   * Set only when the host is a MainActivity; cleared in onDetach.
   */
  private MainActivity activity;
  private boolean failedExam;
  private boolean theoryPassed;

  private Level theoryLevel;
  private Level nextTheoryLevel;

  @Override
  public void restoreArguments(Bundle bundle) {
    super.restoreArguments(bundle);
    if (bundle != null) {
      // Missing keys read as false.
      failedExam = bundle.getBoolean("failedExam");
      theoryPassed = bundle.getBoolean("theoryPassed");
    }
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof MainActivity) {
      activity = (MainActivity) context;
    }
  }

  /**
   * Combines a gender ending, the content's full name and the level label; it needs an attached
   * activity with a database.
   */
  protected String buildShareText() {
    return getString(R.string.quality_training_share_text,
        getString(TimeFormatter.getGenderEndingRes(activity.getUserGender())),
        activity.getDatabase().getFullName(content),
        getResources().getString(theoryLevel.getLabelRes()));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    dividerView = super.onCreateView(inflater, container, savedInstanceState);
    // If the base class yields no view, nothing is populated.
    if (dividerView == null) {
      return null;
    }

    populateViews(inflater, dividerView);

    ((ImageView) primaryCard.findViewById(R.id.hat_image_view)).setBackgroundResource(theoryLevel.isProfessor() ? R.drawable.red_graduate_cap_five_stars : getHatDrawableId(theoryLevel.getId(), null));
    // The next-level hat is set here even when the secondary card is hidden later.
    secondaryCard.findViewById(R.id.hat_image_view).setBackgroundResource(getHatDrawableId(nextTheoryLevel.getId(), null));

    // Only a successful result, on first creation and not after recreation, marks an interstitial
    // as pending.
    if (!hasSavedState && !failedExam) {
      activity.setInterstitialPending(true);
    }

    if (failedExam) {
      statsLayout.setVisibility(View.GONE);
      // Width is copied from height to make the failure medal square.
      medalImage.getLayoutParams().width = medalImage.getLayoutParams().height;
      medalImage.setBackgroundResource(R.drawable.medal_failure);
      trophyImage.setBackgroundResource(R.drawable.trophy_failure);

      primaryTitleView.setText(getResources().getString(R.string.results_failure, getResources().getString(nextTheoryLevel.getLabelRes())));
      secondaryTitleView.setText(getResources().getString(R.string.results_continue_training_title));

      menuButton.setText(getResources().getString(R.string.results_quality_training_retry));
      menuButton.setOnClickListener(v -> retryQualityExam(v));
      retryButton.setText(getResources().getString(R.string.results_reread_theory));
      retryButton.setOnClickListener(v -> reviewTheory(v));
    } else {
      AppHelper.checkRatingPrompt(activity);

      trophyImage.setBackgroundResource(R.drawable.trophy_success);
      medalImage.setBackgroundResource(getHatDrawableId(theoryLevel.getId(), "_def"));
      // Sharing is wired to the cup only when share text exists; otherwise the stats row is
      // hidden.
      if (buildShareText() != null) {
        cupImage.setOnClickListener(v -> shareResults(v));
      } else {
        statsLayout.setVisibility(View.GONE);
      }

      // Graduation branch: a professor level with theoryPassed set hides the next-level card.
      if (theoryPassed && theoryLevel.isProfessor()) {
        primaryTitleView.setText(getResources().getString(R.string.results_graduate,
            getResources().getString(theoryLevel.getLabelRes())));
        secondaryCard.setVisibility(View.GONE);

        menuButton.setText(getResources().getString(R.string.results_speed_training));
        menuButton.setOnClickListener(v -> startSpeedTraining(v));
        retryButton.setText(getResources().getString(R.string.results_learning_mode));
        retryButton.setOnClickListener(v -> startLearningMode(v));

      } else {
        primaryTitleView.setText(getResources().getString(R.string.results_success));
        primaryTitleView.append(". ");
        primaryTitleView.append(getResources().getString(R.string.results_passed, getResources().getString(theoryLevel.getLabelRes())));

        // A lower level offers the next level's quality exam or speed training.
        if (!theoryLevel.isProfessor()) {
          secondaryTitleView.setText(getResources().getString(R.string.results_continue_training, getResources().getString(nextTheoryLevel.getLabelRes())));

          menuButton.setText(getResources().getString(R.string.results_quality_training));
          menuButton.setOnClickListener(v -> retryQualityLater(v));
          retryButton.setText(getResources().getString(R.string.results_speed_training));
          retryButton.setOnClickListener(v -> startSpeedPractice(v));
        } else { // professor level
          primaryTitleView.append(". ");
          primaryTitleView.append(getResources().getString(R.string.results_professor));

          secondaryCard.setVisibility(View.GONE);

          menuButton.setText(getResources().getString(R.string.results_speed_training));
          menuButton.setOnClickListener(v -> startSpeedReview(v));
          retryButton.setText(getResources().getString(R.string.results_learning_mode));
          retryButton.setOnClickListener(v -> startLearningPractice(v));
        }
      }
    }

    // On a TV device the retry button becomes an install action, overriding whatever the branches
    // above set.
    if (activity != null && AppHelper.isTvDevice(activity)) {
      retryButton.setText(getResources().getString(R.string.Btn_Install));
      retryButton.setOnClickListener(v -> onInstallClick(v));
    }

    return dividerView;
  }

  private void onInstallClick(View v) {
    activity.logEvent("Instant - Install - " + getTitle());
    activity.installInstantApp();
  }

  @Override
  public Boolean getResultState() {
    // Reports success exactly when the exam was not failed.
    return !failedExam;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    activity = null;
  }

  public void setFailedExam(boolean failedExam) {
    this.failedExam = failedExam;
  }

  public void setTheoryPassed(boolean theoryPassed) {
    this.theoryPassed = theoryPassed;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Kept so a recreated screen takes the same branch.
    outState.putBoolean("failedExam", failedExam);
    outState.putBoolean("theoryPassed", theoryPassed);
  }

  @Override
  protected void onBeforeInflate() {
    super.onBeforeInflate();
    // The stars update runs on every inflate, whatever the outcome.
    AppHelper.executeInParallel(new StarsUpdateTask(activity));

    theoryLevel = content.getTheoryLevel();
    nextTheoryLevel = content.getNextTheoryLevel();

    // The achievement result and the dispatch task run only for a fresh pass that has not yet
    // been recorded; a failed exam or an already passed theory skips both.
    if (!hasSavedState && !failedExam && !theoryPassed) {
      // For a signed-in user at professor level, the result shown is the red graduate cap count
      // plus one; for example, 2 recorded gives 3.
      if (theoryLevel.isProfessor() && activity.isSignedIn()) {
        Achievements achievements = activity.getDatabase().getStatistics();
        if (achievements != null) {
          AppHelper.executeInParallel(new ShowResultTask(activity, true, achievements.getRedGraduateCap() + 1));
        }
      }
      // The dispatch task receives the level code and a null second argument.
      AppHelper.executeInParallel(new ArgsDispatchTask(activity.getDatabase()), content.getTheoryLevel().getCode(), null);
    }
  }

  @Override
  public String getTitle() {
    return "Quality Training - Results";
  }

  private void retryQualityLater(View view) {
    // Reopens quality practice for this content under the next level's parent id, the same call as
    // retryQualityExam.
    activity.openPractice(ExerciseType.QUALITY, content.getId(), nextTheoryLevel.getParentId());
  }

  private void retryQualityExam(View view) {
    activity.openPractice(ExerciseType.QUALITY, content.getId(), nextTheoryLevel.getParentId());
  }

  private void startSpeedPractice(View view) {
    activity.openResultDetail(ExerciseType.SPEED, content);
  }

  private void reviewTheory(View view) {
    // Opens the theory of this content with 0 as the second argument.
    activity.openTheory(content.getId(), 0);
  }

  private void shareResults(View view) {
    AppHelper.shareResults(activity, buildShareText(), getTitle());
  }

  private void startSpeedReview(View view) {
    activity.openResultDetail(ExerciseType.SPEED, content);
  }

  private void startLearningPractice(View view) {
    activity.openPage(MenuSection.LEARNING.getId());
  }

  private void startSpeedTraining(View view) {
    activity.openResultDetail(ExerciseType.SPEED, content);
  }

  private void startLearningMode(View view) {
    activity.openPage(MenuSection.LEARNING.getId());
  }
}
