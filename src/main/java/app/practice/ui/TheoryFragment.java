/*
 * Shows the theory of one content item as a vertical list of HTML text views and SVG image views,
 * built from a pipe-separated string. reloadContent starts a load task for contentId, and
 * showTheory renders the Content it receives. One floating button drives navigation. While
 * goToFragmentId is 3, it page-scrolls the theory or, once the end is reached, opens the training
 * chooser; for other ids it opens the page chosen by that id. A layout-change listener and a
 * bottom-reached listener keep the button icon and the shared atBottom flag in step, and the click
 * handler reads that flag. Image or text mode is kept in preferences and in the saved state, and
 * setImageMode reloads the content.
 */
package app.practice.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.brarilor.mobile.mindmathtricks.ui.custom.CustomLinearLayout;
import com.brarilor.mobile.mindmathtricks.ui.custom.CustomScrollView;
import com.caverock.androidsvg.SVG;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.lang.reflect.Method;

import app.common.AppHelper;
import app.common.DisplayUtils;
import app.common.ExerciseType;
import app.common.MenuSection;
import app.common.PreferenceStore;
import app.common.TextStyler;
import app.storage.Formats;
import app.tasks.SingleItemLoadTask;
import app.tasks.SvgImageLoadTask;
import app.training.Content;
import app.training.CourseRecord;
import com.mikepenz.iconics.IconicsDrawable;

/**
 * Fragment that shows the theory of a content item, either as images or as text.
 */
public class TheoryFragment extends Fragment {
  /**
   * Id handed to the load task; it stays null until setContentId or a restored bundle sets it.
   */
  private Integer contentId;
  /**
   * Null while a load is pending, so button clicks and setImageMode do nothing until showTheory
   * stores the loaded item.
   */
  private Content currentTheory;
  /**
   * Starts true but is overwritten in onCreate, first from preferences and then from any saved
   * state.
   */
  private boolean imageMode = true;
  /**
   * Indicates what the floating button leads to. Possible values are:
   * 3 = scroll through the theory, then open the training type,
   * 2 = "Practice" page,
   * 1 = "Speed Training"
   * 0 = "Quality Training"
   */
  private int goToFragmentId = 3;

  /**
   * Set to true whenever the button navigates away from the theory; resetState clears it.
   */
  private FloatingActionButton floatingButton;
  private CustomScrollView scrollView;
  private boolean actionTriggered;
  /** Indicates whether the theory is taller than the scroll pane, so the button scrolls down. */
  private boolean atBottom;
  /** Indicates whether the theory page starts with the check icon instead of the scroll arrow. */
  private boolean startWithoutScroll;

  /** Container for theory elements. */
  private CustomLinearLayout contentLayout;
  /**
   * Text params are also used for images in image mode, so those images get no vertical margin.
   */
  private LinearLayout.LayoutParams textLayoutParams;
  private LinearLayout.LayoutParams imageLayoutParams;

  /**
   * Puts the button back into scroll-then-choose mode; the onStateReset hook runs before the flags
   * are cleared.
   */
  public void resetState() {
    onStateReset();
    actionTriggered = false;
    goToFragmentId = 3;
  }

  /**
   * Empty hook called first by resetState; subclasses can override it.
   */
  public void onStateReset() {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The default is false when the locale format prefers text. Writing the value back stores that
    // default, so later reads agree.
    imageMode = PreferenceStore.getBoolean(getContext(), "imageMode", !Formats.prefersTextMode(getContext()));
    PreferenceStore.putBoolean(getContext(), "imageMode", imageMode);
    textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    textLayoutParams.gravity = Gravity.CENTER;
    imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    imageLayoutParams.gravity = Gravity.CENTER;
    // 10dp converted to pixels; at density 2.0 this gives 20px margins above and below inline
    // images.
    int imagePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
    imageLayoutParams.setMargins(0, imagePadding, 0, imagePadding);
    // Runs after the preference read, so values in a saved bundle win.
    restoreState(savedInstanceState);
  }

  public void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Bundle.getInt yields 0 when the key is absent, which happens when contentId was null at
      // save time.
      contentId = savedInstanceState.getInt("contentId");
      imageMode = savedInstanceState.getBoolean("imageMode");

      goToFragmentId = savedInstanceState.getInt("goToFragmentId");
      if (goToFragmentId == 2) {
        // a restored practice target continues with speed training
        goToFragmentId = 1;
      }
      startWithoutScroll = savedInstanceState.getBoolean("startWithoutScroll");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View dividerView = inflater.inflate(R.layout.fragment_theory, container, false);
    contentLayout = dividerView.findViewById(R.id.theory);
    // The four icons are built once and captured by the listeners below; only the drawable on the
    // button is swapped.
    final IconicsDrawable checkIcon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_check);
    final IconicsDrawable arrowDownIcon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_arrow_down);
    final IconicsDrawable arrowLeftIcon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_arrow_left);
    final IconicsDrawable arrowRightIcon = new IconicsDrawable(getMainActivity(), CommunityMaterial.Icon.cmd_arrow_right);
    TextStyler.applyDefaultHeader(checkIcon);
    TextStyler.applyDefaultHeader(arrowDownIcon);
    TextStyler.applyDefaultHeader(arrowLeftIcon);
    TextStyler.applyDefaultHeader(arrowRightIcon);
    floatingButton = dividerView.findViewById(R.id.fab);
    scrollView = dividerView.findViewById(R.id.theory_scroll);

    // show the check icon once the end of the theory is reached
    scrollView.setOnBottomReachedListener(new CustomScrollView.OnBottomReachedListener() {
      @Override
      public void onBottomReached() {
        // The end of the content matters only in scroll-then-choose mode; in other modes the
        // button keeps its next-page arrow.
        if (goToFragmentId != 3) {
          return;
        }

        // Clearing atBottom makes the next click open the training chooser instead of scrolling.
        atBottom = false;
        floatingButton.setImageDrawable(checkIcon);
      }
    });

    // With startWithoutScroll no layout listener is installed, so atBottom stays false and the
    // first click opens the chooser.
    if (startWithoutScroll) {
      floatingButton.setImageDrawable(checkIcon);
    } else {
      floatingButton.setImageDrawable(arrowDownIcon);
      contentLayout.setLayoutChangedListener(new CustomLinearLayout.LayoutChangedListener() {
        @Override
        public void onLayoutChanged(boolean changed, int left, int top, int right, int bottom) {
          // the ScrollView holds a single child
          final int scrollViewHeight = scrollView.getHeight();
          final int scrollContentHeight = scrollView.getChildAt(0).getHeight();
          if (goToFragmentId != 3) {
            // the button leads to the next page
            floatingButton.setImageDrawable(AppHelper.isLtrLocale() ? arrowLeftIcon : arrowRightIcon);
            return;
          }

          // A negative difference means the content is taller than the viewport. For example, an
          // 800px viewport and 1200px of content give -400, so the button scrolls; 600px of
          // content fits and shows the check.
          if ((scrollViewHeight - scrollContentHeight) < 0) {
            atBottom = true;
            floatingButton.setImageDrawable(arrowDownIcon);
          } else {
            atBottom = false;
            floatingButton.setImageDrawable(checkIcon);
          }
        }
      });
    }

    floatingButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clicks before the theory has loaded are ignored.
        if (currentTheory == null) {
          return;
        }

        if (goToFragmentId != 3) {
          actionTriggered = true;
          // Ids 2, 1 and 0 open the practice page, speed results and quality results. Any other id
          // besides 3 only sets actionTriggered.
          if (goToFragmentId == 2) {
            getMainActivity().openPage(MenuSection.PRACTICE.getId());
          } else if (goToFragmentId == 1) {
            getMainActivity().openResultDetail(ExerciseType.SPEED, currentTheory);
          } else if (goToFragmentId == 0) {
            getMainActivity().openResultDetail(ExerciseType.QUALITY, currentTheory);
          }
          // Cleared so that a recreated view shows the down arrow and installs the layout listener
          // again.
          startWithoutScroll = false;
        } else if (atBottom) {
          // Scrolls by one page; when the end is reached, the bottom-reached listener switches the
          // icon to the check. Focus is then pulled back to the button.
          scrollView.pageScroll(View.FOCUS_DOWN);
          floatingButton.requestFocus();
        } else {
          actionTriggered = true;
          if (getMainActivity() != null) {
            getMainActivity().openTrainingChooser(currentTheory);
          }
          startWithoutScroll = false;
        }
      }
    });

    reloadContent();
    // Logging uses contentId as it stands when the view is created.
    getMainActivity().logEventWithValues("Theory", contentId, null);

    return dividerView;
  }

  public void reloadContent() {
    currentTheory = null;
    // The fragment and contentId are passed to the load task.
    AppHelper.executeInParallel(new SingleItemLoadTask(this), contentId);
  }

  public void showTheory(Content theory) {
    // the fragment may be gone before the load task finishes
    if (!isAdded()) {
      return;
    }
    currentTheory = theory;

    // Fills in a missing parent name from the database by parent id; without a database the title
    // is set to null.
    if (theory.getParentName() == null) {
      if (getMainActivity().getDatabase() != null) {
        theory.setParentName(getMainActivity().getDatabase().getContentName(theory.getParentId()));
      }
    }

    getMainActivity().setTitleText(theory.getParentName());
    getMainActivity().setSubtitle(theory.getName());

    if (getActivity() == null) {
      // the fragment is no longer attached to an activity
      return;
    }

    // Cleared first so a reload replaces the views instead of appending to them.
    contentLayout.removeAllViews();

    getMainActivity().updateTheoryToggleIcon();
    // The mode toggle and its one-time hint appear only when isImageModeAvailable holds.
    getMainActivity().setTheoryModeButtonVisible(isImageModeAvailable());
    if (isImageModeAvailable()) {
      showTutorialHint();
    }

    String theoryText;
    boolean theoryIsImage = false;
    // With images and image mode, the images string is used. With images and text mode, the theory
    // text is used, or the images when there is no text. Without images, the theory text is used.
    // theoryIsImage is true only in the first case.
    if(theory.isImagesAvailable()) {
      if(imageMode) {
        theoryIsImage = true;
        theoryText = theory.getImages();
      } else { //text mode
        if (theory.getTheory() != null) {
          theoryText = theory.getTheory();
        } else { // no theory yet
          theoryText = theory.getImages();
        }
      }
    } else {
      theoryText = theory.getTheory();
    }
    // A null source shows a single placeholder line and returns before the bottom spacer is added.
    if (theoryText == null) {
      TextView textView = new TextView(getActivity());
      textView.setText(getResources().getString(R.string.empty_theory_text));

      contentLayout.addView(textView, textLayoutParams);
      return;
    } else {
      // The pipe is escaped because split takes a regex. For example, "Intro|@imgx|More" yields
      // text, an image for "x", then text.
      String[] parts = theoryText.split("\\|");

      for (String part : parts) {
        // substring(4) drops the "@img" prefix and passes the rest to the SVG task.
        if (part.startsWith("@img")) { // draw SVG
          final ImageView imageView = new ImageView(getActivity());
          ViewCompat.setLayerType(imageView, View.LAYER_TYPE_SOFTWARE, null);
          AppHelper.executeInParallel(new SvgImageLoadTask(TheoryFragment.this, imageView), part.substring(4));
          // Image mode stacks images with no gap; text mode puts 10dp margins around inline
          // images.
          contentLayout.addView(imageView, imageMode ? textLayoutParams : imageLayoutParams);
        } else { // draw text
          // Empty parts from adjacent or trailing pipes are skipped.
          if (part.isEmpty()) {
            continue;
          }

          TextView textView = new TextView(getActivity());
          textView.setTextAppearance(getMainActivity(), android.R.style.TextAppearance_Medium);
          textView.setTextColor(getResources().getColor(R.color.theory_text_color));
          textView.setText(Html.fromHtml(part));
          // Sets the pixel size from the dimension resource, replacing the size from the medium
          // text appearance.
          DisplayUtils.setTextSizePx(textView, getResources().getDimensionPixelSize(R.dimen.theory_text_fontsize));

          contentLayout.addView(textView, textLayoutParams);
        }
      }
    }

    // An empty TextView adds blank space at the end. Its height follows the text size: 35dp for
    // image theory and 64dp for text.
    TextView spacer = new TextView(getMainActivity());
    spacer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, theoryIsImage ? 35 : 64);
    contentLayout.addView(spacer, textLayoutParams);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // contentId is an Integer, and putInt cannot take null, so it is saved only when set.
    if (contentId != null) {
      outState.putInt("contentId", contentId);
    }
    outState.putBoolean("imageMode", imageMode);

    // Saved unchanged; restoreState maps 2 to 1 on the way back.
    outState.putInt("goToFragmentId", goToFragmentId);
    outState.putBoolean("startWithoutScroll", startWithoutScroll);
  }

  /**
   * Fits the SVG document to the screen width and keeps its aspect ratio. In portrait it uses the
   * full width; in landscape it uses 45% on TV and 60% elsewhere. For example, 1080x1920 with
   * aspect 2.0 gives 1080x540, and a 1920-wide landscape screen that is not TV gives 1152x576.
   */
  public void scaleSvg(SVG svg) {
    if(getActivity() == null) {
      // the fragment is no longer attached to an activity
      return;
    }
    final DisplayMetrics displaymetrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
    float svgAspectRatio = svg.getDocumentAspectRatio();
    if(displaymetrics.widthPixels < displaymetrics.heightPixels) {
      svg.setDocumentWidth(displaymetrics.widthPixels * 1.f);
      svg.setDocumentHeight(displaymetrics.widthPixels * 1.f / svgAspectRatio);
    } else {
      if(AppHelper.isTvMode) {
        svg.setDocumentWidth(displaymetrics.widthPixels * 1.f * .45f);
        svg.setDocumentHeight(displaymetrics.widthPixels * 1.f * .45f / svgAspectRatio);
      } else {
        svg.setDocumentWidth(displaymetrics.widthPixels * 1.f * .6f);
        svg.setDocumentHeight(displaymetrics.widthPixels * 1.f * .6f / svgAspectRatio);
      }
    }
  }

  // switches the view to a software layer through reflection
  public void enableSoftwareLayer(ImageView imageView) {
    if(getActivity() == null) {
      // the fragment is no longer attached to an activity
      return;
    }

    // Looks up setLayerType(int, Paint) by reflection; if the method is not found, the call
    // returns without changing anything.
    Method method = null;
    try {
      method = View.class.getMethod("setLayerType", Integer.TYPE, Paint.class);
    } catch (NoSuchMethodException nsme) {
      // Method not found
    }
    if (method == null) {
      return;
    }

    try {
      // The constant is static, so Field.getInt ignores the View instance passed to it.
      int softwareIndex = View.class.getField("LAYER_TYPE_SOFTWARE").getInt(new View(getActivity()));

      method.invoke(imageView, softwareIndex, null);

    } catch (Exception e) {
      // Any failure while reading the constant or invoking the method is logged as a warning and
      // swallowed.
      Log.w("SVGImageView", "Unexpected failure calling setLayerType", e);
    }
  }

  /**
   * Looks up a database record by label. It returns null when there is no activity, no database or
   * no label.
   */
  public CourseRecord findTheory(String label) {
    if (getMainActivity() != null && getMainActivity().getDatabase() != null && label != null) {
      return getMainActivity().getDatabase().getImage(label);
    }
    return null;
  }

  /**
   * Returns current activity that hosts the fragment.
   *
   * @return the hosting {@link MainActivity}
   */
  public MainActivity getMainActivity() {
    return (MainActivity) getActivity();
  }

  public boolean getImageMode() {
    return imageMode;
  }

  public Integer getContentId() {
    return contentId;
  }

  public void setContentId(Integer contentId) {
    this.contentId = contentId;
  }

  /**
   * Requires a loaded item that has both images and text. It is false in trial mode when the
   * locale language contains "ja".
   */
  public boolean isImageModeAvailable() {
    return currentTheory != null && currentTheory.isImagesAvailable() && currentTheory.isTheoryAvailable()
        && !(AppHelper.isTrialMode && Formats.getLocale(getContext()).getLanguage().contains("ja"));
  }

  public void setImageMode(boolean imageMode) {
    // Before a theory has loaded, the call is ignored and the preference is left unchanged.
    if(currentTheory != null) {
      this.imageMode = imageMode;
      PreferenceStore.putBoolean(getContext(), "imageMode", imageMode);
      reloadContent();
    }
  }

  public void setGoToFragmentId(int goToFragmentId) {
    this.goToFragmentId = goToFragmentId;
  }

  public void setStartWithoutScroll(boolean start) {
    this.startWithoutScroll = start;
  }

  /**
   * Shows the theory-mode hint at most once, and only for text-preferring formats. The hint is
   * posted 500ms later and conditions are checked again before it is shown.
   */
  public void showTutorialHint() {
    // the theory modes hint is shown only once
    if(!PreferenceStore.getBoolean(getContext(), "showcase_theory_modes", true)) {
      return;
    }
    if (getMainActivity() == null || getMainActivity().getToolbar() == null) {
      return;
    }
    if(!Formats.prefersTextMode(getContext())) {
      return;
    }
    Handler handler = new Handler(Looper.getMainLooper());
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // By the time the delayed run happens, the fragment may be hidden or the toolbar item
        // gone; in that case nothing is shown and the flag stays set.
        if (getMainActivity() == null || getMainActivity().getToolbar() == null
            || getMainActivity().getToolbar().findViewById(R.id.action_theory_modes) == null || !isVisible()) {
          return;
        }

        TapTargetView.showFor(getMainActivity(),
            TapTarget.forToolbarMenuItem(getMainActivity().getToolbar(), R.id.action_theory_modes, ""),
            new TapTargetView.Listener() {
              @Override
              public void onTargetClick(TapTargetView view) {
                super.onTargetClick(view);

                if (getMainActivity() != null) {
                  // Tapping the highlighted item runs the same theory menu action as the toolbar.
                  getMainActivity().triggerTheoryMenuAction();
                }
              }
            });
        // The flag is cleared right after showing, whether or not the user taps.
        PreferenceStore.putBoolean(getMainActivity(), "showcase_theory_modes", false);
      }}, 500);
  }
}
