/*
 * Shows the training menu cards and four question-mode checkboxes, acting either as the general
 * menu when trainingType is null or for one Content type. onCreateView restores the type, works
 * out proAccess from a pro purchase or an available rewarded video, and shows lock, pro and sale
 * markers when access is missing. It then binds the checkboxes and wires each card: with a type,
 * cards open that type's detail, results or endurance setup; without one, they open section pages.
 * Checkbox states are stored under questionMode0..3 in PreferenceStore. Users without access get
 * those keys reset to only mode 0 and the boxes disabled, and their taps lead to pricing.
 */
package app.practice.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.brarilor.mobile.mindmathtricks.R;
import com.brarilor.mobile.mindmathtricks.ui.MainActivity;
import com.mikepenz.iconics.view.IconicsImageView;

import java.util.ArrayList;
import java.util.List;

import app.common.AppHelper;
import app.common.ExerciseType;
import app.common.MenuSection;
import app.common.PreferenceStore;
import app.common.ProSale;
import app.common.ResourceUtils;
import app.storage.Formats;
import app.training.Content;

/**
 * Экран выбора вида тренировки.
 *
 * @see MainActivity
 */
public class TrainingChooserFragment extends Fragment {
  /**
   * Null means the general menu: every card then opens a section page instead of acting on one
   * type. Set through setTrainingType or restored from saved state in onCreateView.
   */
  private Content trainingType;
  /**
   * Kept as a field because onResume hands this card to loadNativeAd after the view is built.
   */
  private CardView bannerCard;
  /**
   * Computed in onCreateView and read by bindOptions and the mistakes listener; it stays false
   * when no MainActivity is attached at that point.
   */
  private boolean proAccess = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      // Restored before any card logic runs, so the visibility checks and listeners below see the
      // saved type rather than null after recreation.
      trainingType = (Content) savedInstanceState.getSerializable("content");
    }

    final View root = inflater.inflate(R.layout.v003_fragment_menu_exercises, container, false);

    CardView qualityCard = root.findViewById(R.id.speedChecksBaldingQuality);
    CardView speedCard = root.findViewById(R.id.speedChecksBaldingSpeed);
    CardView complexityCard = root.findViewById(R.id.speedChecksBaldingComplexity);
    CardView resultsCard = root.findViewById(R.id.speedChecksBaldingResults);
    CardView enduranceCard = root.findViewById(R.id.speedChecksBaldingEndurance);
    CardView mistakesCard = root.findViewById(R.id.speedChecksBaldingMistakes);
    
    // ✅ Проверка доступа
    if (getMainActivity() != null) {
      // Access counts as granted for a pro user or when a rewarded video is available, so both
      // unlock the same checkboxes and mistakes card.
      proAccess = getMainActivity().isProUser() || 
                  AppHelper.isRewardedVideoAvailable(getContext());
    }

    ImageView lockIcon = root.findViewById(R.id.lockIcon);
    ImageView proIcon = root.findViewById(R.id.proIcon);
    
    // Lock and pro markers are shown only without access; in TV mode they stay visible but get no
    // click handler.
    if (proAccess) {
      lockIcon.setVisibility(View.GONE);
      proIcon.setVisibility(View.GONE);
    } else {
      lockIcon.setVisibility(View.VISIBLE);
      proIcon.setVisibility(View.VISIBLE);
      
      if (!AppHelper.isTvMode) {
        proIcon.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            getMainActivity().logEvent("Pro Settings - No Access - Pro Icon");
            getMainActivity().openPage(MenuSection.PRICING.getId());
          }
        });
      }
      
      // The sale frame is only considered for users without access and is shown while ProSale
      // reports a running sale.
      if (ProSale.isSaleRunning(getContext())) {
        FrameLayout saleFrame = root.findViewById(R.id.saleFrame);
        saleFrame.setVisibility(View.VISIBLE);
        
        if (!AppHelper.isTvMode) {
          saleFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              getMainActivity().logEvent("Pro Settings - No Access - Discount Icon");
              getMainActivity().openPage(MenuSection.PRICING.getId());
            }
          });
        }
      }
    }
    
    // ✅ Binding опций режимов вопросов
    bindOptions(root);

    // Карточка ошибок скрыта, пока не выбран конкретный тип
    mistakesCard.setVisibility(View.GONE);
    IconicsImageView mistakesIcon = root.findViewById(R.id.mistakesIcon);

    // Клик: Качество
    qualityCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getMainActivity() == null) {
          return;
        }
        
        // With a type, the card opens the quality detail for that type; in the general menu it
        // opens the quality section page.
        if (trainingType != null) {
          getMainActivity().openResultDetail(ExerciseType.QUALITY, trainingType);
        } else {
          getMainActivity().openPage(MenuSection.QUALITY_TRAINING.getId());
        }
      }
    });

    // Клик: Практика скорости
    speedCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getMainActivity() == null) {
          return;
        }
        
        if (trainingType != null) {
          getMainActivity().openResultDetail(ExerciseType.SPEED, trainingType);
        } else {
          getMainActivity().openPage(MenuSection.SPEED_TRAINING.getId());
        }
      }
    });

    // ✅ Клик: Сложность
    complexityCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getMainActivity() == null) {
          return;
        }
        
        // Types 83 and 88 open a separate complexity page; every other case, including the general
        // menu, opens the shared one.
        if (trainingType != null && 
            (trainingType.getId() == 83 ||
            trainingType.getId() == 88)) {
          getMainActivity().openPage(MenuSection.MT_COMPLEXITY_TRAINING.getId());
        } else {
          getMainActivity().openPage(MenuSection.COMPLEXITY_TRAINING.getId());
        }
      }
    });

    IconicsImageView balanceIcon = root.findViewById(R.id.balanceIcon);
    
    // ✅ Карточка сложности видна для общего меню и типов 83 и 88
    if (trainingType == null ||
        trainingType.getId() == 83 ||
        trainingType.getId() == 88) {
      complexityCard.setVisibility(View.VISIBLE);
    } else {
      complexityCard.setVisibility(View.GONE);
    }

    // Клик: История результатов
    resultsCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getMainActivity() == null) {
          return;
        }
        
        // A one-item list with this type's id is passed, so the results screen is filtered to this
        // type alone.
        if (trainingType != null) {
          List<Integer> qList = new ArrayList<Integer>(1);
          qList.add(trainingType.getId());
          getMainActivity().openQuestionResults(qList);
        } else {
          getMainActivity().openPage(MenuSection.RESULT_TRAINING.getId());
        }
      }
    });
    
    // Клик: Выносливость
    enduranceCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (getMainActivity() == null) {
          return;
        }
        
        // The endurance setup receives a one-item id list, the same shape the results card uses.
        if (trainingType != null) {
          final List<Integer> qList = new ArrayList<Integer>(1);
          qList.add(trainingType.getId());
          
          getMainActivity().openEnduranceConfig(qList);
        } else {
          getMainActivity().openPage(MenuSection.ENDURANCE_TRAINING.getId());
        }
      }
    });

    // ✅ Работа над ошибками
    if (trainingType == null) {
      // The mistakes card is shown only in the general menu; for a specific type it stays hidden
      // and the subtitle shows the type name.
      mistakesCard.setVisibility(View.VISIBLE);
      // Evaluated once at view creation and captured by the click listener, so the card's look and
      // the toast decision reflect the database at that moment.
      boolean mistakesEnough = 
          getMainActivity().getDatabase() != null && 
          getMainActivity().getDatabase().hasEnoughMistakes();
      
      if (mistakesEnough) {
        mistakesIcon.setColorFilter(getResources().getColor(R.color.md_teal_500));
      } else {
        // Too few mistakes leaves the card flat and faded but still clickable, so a tap can
        // explain why practice is unavailable.
        mistakesCard.setCardElevation(0f);
        mistakesCard.setAlpha(ResourceUtils.defaultAlpha);
      }
      
      mistakesCard.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (getMainActivity() == null) {
            return;
          }
          
          // The access check comes first, so users without access go to pricing even when enough
          // mistakes exist.
          if (!proAccess) {
            getMainActivity().openPage(MenuSection.PRICING.getId());
            getMainActivity().logEvent("Pro Content - No Access - Mistakes");
            return;
          }
          
          if (!mistakesEnough) {
            Toast.makeText(
                getContext(),
                getString(R.string.txt_speed_checkers_mistakes_zone_empty),
                Toast.LENGTH_LONG
            ).show();
            getMainActivity().logEvent("Mistakes - Not enough mistakes");
          } else {
            getMainActivity().openMistakesPractice();
          }
        }
      });
    } else {
      // Only the typed case sets the subtitle; the general menu leaves whatever subtitle the
      // activity already had.
      getMainActivity().setSubtitle(trainingType.getName());
    }

    // ✅ Баннер скрыт
    bannerCard = root.findViewById(R.id.adMobNativeBaldingBanner);
    // The banner starts hidden on every creation; onResume then passes it to loadNativeAd.
    bannerCard.setVisibility(View.GONE);
    
    // ✅ Event Log
    getMainActivity().logEvent("Choose Training Type" + 
        (trainingType != null ? " - " + trainingType.getId() : ""));

    return root;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so the ad request for the banner repeats each time the fragment
    // returns to the foreground.
    getMainActivity().loadNativeAd(bannerCard);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    
    if (trainingType != null) {
      // Saved under "content" and read back in onCreateView with the same key. The key must
      // match in both places.
      outState.putSerializable("content", trainingType);
    }
  }

  /**
   * Returns -1 for the general menu, a value no content id is expected to take.
   */
  public int getTrainingId() {
    return trainingType != null ? trainingType.getId() : -1;
  }

  public MainActivity getMainActivity() {
    return (MainActivity) getActivity();
  }

  /**
   * Must be called before the view is created to take effect, because onCreateView reads the field
   * once to choose visibility, subtitle and logging.
   */
  public void setTrainingType(Content trainingType) {
    this.trainingType = trainingType;
  }
  
  private void bindOptions(View root) {
    final List<AppCompatCheckBox> checkBoxes = new ArrayList<>(4);
    final List<TextView> checkLabels = new ArrayList<>(4);
    
    // Чекбоксы режимов вопросов
    checkBoxes.add((AppCompatCheckBox) root.findViewById(R.id.checkMode0));
    checkBoxes.add((AppCompatCheckBox) root.findViewById(R.id.checkMode1));
    checkBoxes.add((AppCompatCheckBox) root.findViewById(R.id.checkMode2));
    checkBoxes.add((AppCompatCheckBox) root.findViewById(R.id.checkMode3));
    
    // Метки режимов вопросов
    checkLabels.add((TextView) root.findViewById(R.id.checkMode0Title));
    checkLabels.add((TextView) root.findViewById(R.id.checkMode1Title));
    checkLabels.add((TextView) root.findViewById(R.id.checkMode2Title));
    checkLabels.add((TextView) root.findViewById(R.id.checkMode3Title));
    
    // The fourth label shows a sample sum built with Formats.decimalFormat, so its decimal style
    // follows that shared format.
    checkLabels.get(3).setText(Formats.decimalFormat.format(12.45f) + " + " + 
        Formats.decimalFormat.format(3.67f) + " = ?");
    
    // Контейнеры опций
    final LinearLayout check0Layout = root.findViewById(R.id.checkMode0Container);
    final LinearLayout check1Layout = root.findViewById(R.id.checkMode1Container);
    final LinearLayout check2Layout = root.findViewById(R.id.checkMode2Container);
    final LinearLayout check3Layout = root.findViewById(R.id.checkMode3Container);
    
    // Бейдж "Pro"
    CardView proBadge = root.findViewById(R.id.proBadge);
    
    // Обработчик Click
    View.OnClickListener quickSumSelector = new View.OnClickListener() {
      // Users without access are logged with the tapped container's tag and sent to pricing; those
      // with access toggle the checkbox whose index is the tag.
      @Override
      public void onClick(View v) {
        if (!proAccess) {
          getMainActivity().logEvent("Pro Settings - No Access - Checkbox " + v.getTag());
          getMainActivity().openPage(MenuSection.PRICING.getId());
        } else {
          // A container with no tag is ignored, and tags must parse as "0".."3" to stay within the
          // four-item list.
          if (v.getTag() != null) {
            checkBoxes.get(Integer.parseInt((String) v.getTag()))
                .setChecked(!checkBoxes.get(Integer.parseInt((String) v.getTag())).isChecked());
          }
        }
      }
    };
    
    // Подключаем Click Listeners
    if (!AppHelper.isTvMode) {
      check0Layout.setOnClickListener(quickSumSelector);
      check1Layout.setOnClickListener(quickSumSelector);
      check2Layout.setOnClickListener(quickSumSelector);
      check3Layout.setOnClickListener(quickSumSelector);
    }
    
    // Обработчик изменения чекбоксов
    CompoundButton.OnCheckedChangeListener changeListener =
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The stored key is "questionMode" plus the checkbox's own tag, so each box needs the
            // tag "0".."3" to match the keys read below.
            PreferenceStore.putBoolean(getContext(), 
                "questionMode" + (String) buttonView.getTag(), isChecked);
            
            // Only unchecking can leave no mode selected, so the guard runs only then; setting box
            // 0 inside it re-enters this listener and stores questionMode0 as true.
            if (!isChecked) {
              ensureOneChecked(checkBoxes);
            }
          }
        };
    
    // Подключаем listeners
    checkBoxes.get(0).setOnCheckedChangeListener(changeListener);
    checkBoxes.get(1).setOnCheckedChangeListener(changeListener);
    checkBoxes.get(2).setOnCheckedChangeListener(changeListener);
    checkBoxes.get(3).setOnCheckedChangeListener(changeListener);
    
    // ✅ Логика Pro/Non-Pro
    if (proAccess) {
      // Pro-пользователь: показываем сохраненные настройки
      checkBoxes.get(0).setChecked(
          PreferenceStore.getBooleanOrDefault(getContext(), "questionMode0", true));
      checkBoxes.get(1).setChecked(
          PreferenceStore.getBooleanOrDefault(getContext(), "questionMode1", false));
      checkBoxes.get(2).setChecked(
          PreferenceStore.getBooleanOrDefault(getContext(), "questionMode2", false));
      checkBoxes.get(3).setChecked(
          PreferenceStore.getBooleanOrDefault(getContext(), "questionMode3", false));
      
      // Включаем все чекбоксы
      checkBoxes.get(0).setEnabled(true);
      checkBoxes.get(1).setEnabled(true);
      checkBoxes.get(2).setEnabled(true);
      checkBoxes.get(3).setEnabled(true);
      
      // Изменяем цвет текста
      checkLabels.get(0).setTextColor(
          ResourceUtils.resolveThemeColor(getContext(), R.attr.mainTextColor));
      checkLabels.get(1).setTextColor(
          ResourceUtils.resolveThemeColor(getContext(), R.attr.mainTextColor));
      checkLabels.get(2).setTextColor(
          ResourceUtils.resolveThemeColor(getContext(), R.attr.mainTextColor));
      checkLabels.get(3).setTextColor(
          ResourceUtils.resolveThemeColor(getContext(), R.attr.mainTextColor));
      
    } else {
      // ✅ Non-Pro пользователь: блокируем все чекбоксы
      checkBoxes.get(0).setChecked(true);   // Всегда включен
      checkBoxes.get(1).setChecked(false);
      checkBoxes.get(2).setChecked(false);
      checkBoxes.get(3).setChecked(false);
      
      // Приглушенный цвет для Non-Pro
      checkLabels.get(0).setTextColor(
          ResourceUtils.resolveThemeColor(getContext(), R.attr.disabledTextColor));
      checkLabels.get(1).setTextColor(
          ResourceUtils.resolveThemeColor(getContext(), R.attr.disabledTextColor));
      checkLabels.get(2).setTextColor(
          ResourceUtils.resolveThemeColor(getContext(), R.attr.disabledTextColor));
      checkLabels.get(3).setTextColor(
          ResourceUtils.resolveThemeColor(getContext(), R.attr.disabledTextColor));
      
      // Сохраняем конфигурацию Non-Pro
      PreferenceStore.putBoolean(getContext(), "questionMode0", true);
      PreferenceStore.putBoolean(getContext(), "questionMode1", false);
      PreferenceStore.putBoolean(getContext(), "questionMode2", false);
      PreferenceStore.putBoolean(getContext(), "questionMode3", false);
      
      // Блокируем все чекбоксы
      checkBoxes.get(0).setEnabled(false);
      checkBoxes.get(1).setEnabled(false);
      checkBoxes.get(2).setEnabled(false);
      checkBoxes.get(3).setEnabled(false);
    }
  }
  
  /**
   * Scans all but the last two boxes, so with four boxes only modes 0 and 1 count. Example: modes
   * 0 and 1 off and mode 2 on still forces mode 0 back on.
   */
  private void ensureOneChecked(List<AppCompatCheckBox> checkBoxes) {
    // Проверяем, включен ли хотя бы один из первых чекбоксов (без двух последних)
    boolean hasChecked = false;
    for (int i = 0; i < checkBoxes.size() - 2; i++) {
      if (checkBoxes.get(i).isChecked()) {
        hasChecked = true;
        break;
      }
    }
    
    // Если нет - включаем первый
    if (!hasChecked) {
      // Checking box 0 here fires its change listener, so questionMode0 is stored as true as well.
      checkBoxes.get(0).setChecked(true);
    }
  }
}
