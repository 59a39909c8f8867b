/*
 * Runs a first-launch onboarding flow inside one fragment, switching a single inflated layout
 * between pages instead of replacing fragments. The next button and the illustration share one
 * listener that bumps currentPage and shows page 1 (intro), page 2 (four goal toggles) or page 3
 * (a timed loading circle), logging each step. After the timer and a one-second pause,
 * finishOnboarding opens the pricing section. Goal choices live in selectedGoals, loaded from
 * PreferenceStore, toggled by option taps and written back by saveGoals as a dash-joined string.
 * currentPage is saved in the instance state and replayed on recreation, which restarts the timer
 * if page 3 was showing.
 */
package app.practice.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikhaellopez.circularfillableloaders.CircularFillableLoaders;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.common.BitmapLoader;
import app.common.DisplayUtils;
import app.common.MenuSection;
import app.common.PreferenceStore;
import app.common.ResourceUtils;
import app.common.TextStyler;
import com.mikepenz.iconics.IconicsDrawable;

/**
 * Опрос при первом запуске.
 * 
 * Страницы:
 * 1. Intro
 * 2. Goals — выбор целей (чекбоксы)
 * 3. Loading — 3 сек загрузка
 * → Pricing
 */
public class FirstLaunchSurveyFragment extends Fragment {
  
  /**
   * Set in onAttach only when the host is a MainActivity and cleared in onDetach, so every use
   * after a delay must check it for null.
   */
  private MainActivity activity;
  
  // UI Elements
  private ImageView illustration;
  private TextView title;
  private LinearLayout optionsContainer;
  private LinearLayout loadingContainer;
  private CircularFillableLoaders loadingCircle;
  private TextView loadingPercent;
  private ImageView doneMark;
  private ImageView nextArrow;
  /**
   * Filled in tag order, so index i holds the check icon for goal i and matches the same index in
   * selectedGoals.
   */
  private List<IconicsImageView> optionMarks;
  
  // State
  private int currentPage = 0;
  /**
   * One flag per goal option; the click listener and updateOptionIcon index it 0..3, so it needs
   * at least four entries.
   */
  private List<Boolean> selectedGoals = new ArrayList<>();
  
  /**
   * Both sizes are computed once in onCreateView and reused by showIntroPage so the second
   * illustration is decoded at the same size.
   */
  private int imageWidth;
  private int imageHeight;
  private MaterialButton nextButton;
  /**
   * Built once and shared by all four option icons; updateOptionIcon only swaps which instance an
   * icon shows.
   */
  private IconicsDrawable iconUncheckedCircle;
  private IconicsDrawable iconCheckedCircle;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    
    final View root = inflater.inflate(R.layout.v003_fragment_welcome, container, false);
    
    // Without an activity or database, the bare layout is returned with no views bound and no
    // listeners, so the survey cannot advance.
    if (activity == null || activity.getDatabase() == null) {
      return root;
    }
    
    illustration = root.findViewById(R.id.skyImage);
    title = root.findViewById(R.id.title);
    optionsContainer = root.findViewById(R.id.goalOptionsContainer);
    loadingContainer = root.findViewById(R.id.loadingContainer);
    loadingCircle = root.findViewById(R.id.loadingProgress);
    loadingPercent = root.findViewById(R.id.loadingPercentage);
    doneMark = root.findViewById(R.id.doneIcon);
    nextArrow = root.findViewById(R.id.nextArrowImage);
    optionMarks = new ArrayList<>();
    
    // Loaded once per view creation. Unsaved toggles survive rotation because onSaveInstanceState
    // saves them first.
    selectedGoals = PreferenceStore.getGoalsConfiguration(activity);
    
    final View.OnClickListener checkChangeListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Option containers carry the tags "0" to "3"; the tag is parsed back to the goal index
        // that is flipped here.
        int id = Integer.parseInt((String) v.getTag());
        selectedGoals.set(id, !selectedGoals.get(id));
        updateOptionIcon(id);
        updateNextButton();
      }
    };
    
    // Containers are found by the tags "0".."3" and icons by "option0Check".."option3Check"; a
    // missing tag would give null and fail on setOnClickListener.
    for (int i = 0; i < 4; i++) {
      LinearLayout optionContainer = (LinearLayout) root.findViewWithTag(Integer.toString(i));
      IconicsImageView checkIcon = (IconicsImageView) root.findViewWithTag("option" + i + "Check");
      
      optionMarks.add(checkIcon);
      optionContainer.setOnClickListener(checkChangeListener);
    }
    
    // Portrait uses the longer screen side and landscape the shorter, minus 150dp. Example: a
    // 1080x1920 screen in portrait at 3x density gives 1920 - 450 = 1470 px.
    if (DisplayUtils.isPortrait()) {
      imageHeight = Math.max(ResourceUtils.getScreenSize(getContext()).x, ResourceUtils.getScreenSize(getContext()).y)
          - DisplayUtils.dpToPx(150, getResources());
    } else {
      imageHeight = Math.min(ResourceUtils.getScreenSize(getContext()).x, ResourceUtils.getScreenSize(getContext()).y)
          - DisplayUtils.dpToPx(150, getResources());
    }
    // Width keeps a fixed 1 : 1.84 ratio; for a height of 1470, 1470 / 1.84 = 798.9, truncated to
    // 798 px.
    imageWidth = (int) (imageHeight / 1.84);
    
    illustration.setImageBitmap(BitmapLoader.decodeScaledResource(
        getResources(), R.drawable.welcome_img, imageWidth, imageHeight));
    // Fixing the view's layout params to the decoded size keeps the illustration from being
    // rescaled by the container.
    illustration.setLayoutParams(new LinearLayout.LayoutParams(imageWidth, imageHeight));
    
    nextButton = root.findViewById(R.id.nextButton);
    
    iconUncheckedCircle = new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_circle_outline);
    TextStyler.applyStyle(iconUncheckedCircle, 25, getResources().getColor(R.color.disabled_grey));
    
    iconCheckedCircle = new IconicsDrawable(activity, CommunityMaterial.Icon.cmd_check_circle_outline);
    TextStyler.applyStyle(iconCheckedCircle, 25, getResources().getColor(R.color.goal_checked));
    
    final View.OnClickListener nextButtonListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The counter moves first, so it names the page about to be shown; values above 3 match no
        // branch and change nothing else on screen.
        currentPage++;
        
        if (currentPage == 1) {
          // Страница 1: Intro
          showIntroPage();
          activity.logEvent("FirstLaunch - New Survey - " + currentPage);
        } else if (currentPage == 2) {
          // Страница 2: Goals (выбор целей)
          showGoalsPage();
          // Moves focus to the first goal option so key or remote navigation starts on the list,
          // not on the button.
          root.findViewWithTag(Integer.toString(0)).requestFocus();
          activity.logEvent("FirstLaunch - New Survey - " + currentPage);
        } else if (currentPage == 3) {
          // Страница 3: Loading (3 сек, после которой → Pricing)
          String goals = saveGoals();
          activity.logEvent("Goals - " + goals);
          showLoadingStep();
          activity.logEvent("FirstLaunch - New Survey - " + currentPage);
        }
      }
    };
    
    nextButton.setOnClickListener(nextButtonListener);
    // The illustration shares the listener, so tapping the picture also advances while it is
    // visible.
    illustration.setOnClickListener(nextButtonListener);
    
    // Only a fresh start logs "Started"; a recreated view instead replays the saved page, and
    // restoring page 3 starts a new full timer.
    if (savedInstanceState == null && activity != null) {
      activity.logEvent("FirstLaunch - New Survey - Started");
    } else if (savedInstanceState != null) {
      currentPage = savedInstanceState.getInt("currentPage");
      
      if (currentPage == 1) {
        showIntroPage();
      } else if (currentPage == 2) {
        showGoalsPage();
      } else if (currentPage == 3) {
        showLoadingStep();
      }
    }
    
    // Initial focus goes to the next button; page 2 moves it to the first option when reached by a
    // tap.
    nextButton.requestFocus();
    
    return root;
  }
  
  @Override
  public void onDetach() {
    super.onDetach();
    activity = null;
  }
  
  @Override
  public void onAttach(Context ctx) {
    super.onAttach(ctx);
    if (ctx instanceof MainActivity) {
      this.activity = (MainActivity) ctx;
    }
  }
  
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("currentPage", currentPage);
    // Persisting the current toggles here lets onCreateView reload them from PreferenceStore after
    // recreation.
    saveGoals();
  }
  
  /**
   * ✅ СТРАНИЦА 1: Intro
   */
  private void showIntroPage() {
    illustration.setImageBitmap(BitmapLoader.decodeScaledResource(
        getResources(), R.drawable.intro_img, imageWidth, imageHeight));
    // The image is decoded with the sizes computed in onCreateView, so this must only run after
    // those fields are set.
    title.setText(getText(R.string.welcome));
  }
  
  /**
   * ✅ СТРАНИЦА 2: Goals (выбор целей)
   */
  private void showGoalsPage() {
    // The button starts disabled when no goal is selected, so the user must tick at least one
    // before finishing.
    updateNextButton();
    nextButton.setText(getText(R.string.button_done));
    
    illustration.setVisibility(View.GONE);
    title.setVisibility(View.GONE);
    optionsContainer.setVisibility(View.VISIBLE);
    
    for (int i = 0; i < 4; i++) {
      updateOptionIcon(i);
    }
    
    // The notification permission request is tied to showing the goals page, including when that
    // page is restored.
    activity.requestNotificationPermission();
  }
  
  /**
   * ✅ СТРАНИЦА 3: Loading (3 сек, после → Pricing)
   */
  private void showLoadingStep() {
    optionsContainer.setVisibility(View.GONE);
    loadingContainer.setVisibility(View.VISIBLE);
    nextButton.setVisibility(View.GONE);
    
    // The button is hidden here, so from this page only the timer moves the flow on.
    startProgressTimer();
  }
  
  /**
   * Joins the flags as "1"/"0" with dashes, for example [true, false, true, false] gives
   * "1-0-1-0"; the dash is added after every item but the last.
   */
  private String saveGoals() {
    String goals = "";
    int k = 0;
    for (Boolean value : selectedGoals) {
      goals += value ? "1" : "0";
      k++;
      
      if (k != selectedGoals.size()) {
        goals += "-";
      }
    }
    
    // An empty list yields "", which is returned but not stored, leaving any earlier configuration
    // in place.
    if (!goals.isEmpty()) {
      PreferenceStore.putString(activity, "goalsConfiguration", goals);
    }
    
    return goals;
  }
  
  /**
   * ✅ После загрузки → Pricing Page
   */
  private void finishOnboarding() {
    // Runs from a delayed callback that can arrive after onDetach has cleared activity, so a
    // detached fragment skips navigation and logging.
    if (activity != null) {
      // ✅ Переход к Pricing
      activity.openPage(MenuSection.PRICING.getId());
      
      FirebaseAnalytics.getInstance(getContext())
          .logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
      activity.logEvent("FirstLaunch - New Survey - Finished");
    }
  }
  
  /**
   * ✅ Таймер загрузки 3 сек (тик каждые 100 мс)
   */
  private void startProgressTimer() {
    // Runs for 3000 ms with ticks roughly every 100 ms; onFinish forces 100% because the last tick
    // usually lands below it.
    final CountDownTimer timer = new CountDownTimer(3000, 100) {
      @Override
      public void onFinish() {
        loadingCircle.setProgress(100);
        loadingPercent.setText(String.format(Locale.getDefault(), "%s%%", Integer.toString(100)));
        
        loadingCircle.setVisibility(View.GONE);
        doneMark.setVisibility(View.VISIBLE);
        
        // The done mark stays visible for one second before the pricing page opens.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
          @Override
          public void run() {
            finishOnboarding();
          }
        }, 1000);
      }
      
      @Override
      public void onTick(long millisUntilFinished) {
        // Maps remaining time to progress: 3000 ms left gives 100 - 100 = 0, 2400 ms gives 100 -
        // 80 = 20, 300 ms gives 90.
        int percents = 100 - (int) (millisUntilFinished / 30);
        loadingCircle.setProgress(percents);
        loadingPercent.setText(String.format(Locale.getDefault(), "%s%%", Integer.toString(percents)));
      }
    };
    
    timer.start();
  }
  
  /**
   * Enabled as soon as any flag is true; an empty or all-false list leaves the button disabled
   * with the grey arrow.
   */
  private void updateNextButton() {
    boolean hasChecked = false;
    for (Boolean goal : selectedGoals) {
      if (goal) {
        hasChecked = true;
        break;
      }
    }
    
    if (hasChecked) {
      nextButton.setEnabled(true);
      nextButton.setBackgroundColor(getResources().getColor(R.color.brand_color_button_enabled));
      nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_next_white));
    } else {
      nextButton.setEnabled(false);
      nextButton.setBackgroundColor(getResources().getColor(R.color.brand_color_button_disabled));
      nextArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_next_disabled));
    }
  }
  
  private void updateOptionIcon(int id) {
    optionMarks.get(id).setImageDrawable(selectedGoals.get(id) ? iconCheckedCircle : iconUncheckedCircle);
  }
}
