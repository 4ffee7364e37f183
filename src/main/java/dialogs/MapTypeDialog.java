/*
 * Shows a bottom sheet for picking a map type and reports each choice to a MapTypeListener. The
 * constructor reads the "theme" preference to set colors. show() reads the active row index from
 * SettingsPrefs and the saved map type from prefKey. It then inflates the sheet, fills two rows of
 * options and one slopes option, and wires two checkboxes. The option helpers inflate from
 * sheet.getContext(), and the click handlers dismiss the sheet, so both rely on show() having
 * created the sheet first.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotia.skitracker.R;
import com.dranotia.skitracker.enums.ColorTheme;
import com.dranotia.skitracker.enums.MapType;
import com.dranotia.skitracker.utils.SettingsPrefs;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.checkbox.MaterialCheckBox;

public class MapTypeDialog {

    private final int selectedColor;
    /**
     * Used as the label color for unselected options and to tint the sheet's text and checkboxes.
     * It is white on the BLACK, DARK and GOLD themes.
     */
    private final int unselectedColor;
    private final ColorTheme theme;

    private final Context context;
    private final String prefKey;
    private final MapTypeListener listener;
    /**
     * When true, the pro tag is hidden, and hybrid and slopes clicks act directly instead of going
     * to the upgrade path.
     */
    private final boolean compact;
    private final boolean labelsEnabled;
    /**
     * Controls whether the traffic row is shown. Only the six-argument public constructor sets it
     * to true.
     */
    private final boolean extraVisible;
    private final boolean trafficEnabled;
    private int selectedViewId;

    /**
     * Uses the "history_map_type" preference key, hides the traffic row and leaves traffic
     * unchecked.
     */
    public MapTypeDialog(Context context, MapTypeListener listener, boolean compact, boolean labelsEnabled) {
        this(context, "history_map_type", listener, compact, labelsEnabled, false, false);
    }

    public MapTypeDialog(Context context, String prefKey, MapTypeListener listener, boolean compact, boolean labelsEnabled, boolean trafficEnabled) {
        this(context, prefKey, listener, compact, labelsEnabled, true, trafficEnabled);
    }

    private MapTypeDialog(Context context, String prefKey, MapTypeListener listener, boolean compact, boolean labelsEnabled, boolean extraVisible, boolean trafficEnabled) {
        this.context = context;
        this.prefKey = prefKey;
        this.listener = listener;
        this.compact = compact;
        this.labelsEnabled = labelsEnabled;
        this.extraVisible = extraVisible;
        this.trafficEnabled = trafficEnabled;
        // The theme index comes from the "theme" preference and defaults to 0.
        theme = ColorTheme.fromIndex(PreferenceManager.getDefaultSharedPreferences(context).getInt("theme", 0));
        selectedColor = context.getResources().getColor(R.color.map_type_selected);
        unselectedColor = theme == ColorTheme.BLACK || theme == ColorTheme.DARK || theme == ColorTheme.GOLD ? Color.WHITE : context.getResources().getColor(R.color.map_type_text);
    }

    /**
     * A new sheet is created on every show() call. The helpers and click handlers always use the
     * most recent one.
     */
    private BottomSheetDialog sheet;

    public void show() {
        // An option is highlighted only when its row index (0 or 1) equals this value and its
        // MapType equals the saved type.
        int activeMapType = SettingsPrefs.getMapType(context);
        int saved = PreferenceManager.getDefaultSharedPreferences(context).getInt(prefKey, 1);
        // A saved value that is negative or past the last MapType constant falls back to NORMAL.
        // For example, -1 gives NORMAL.
        MapType type = saved >= 0 && saved < MapType.values().length ? MapType.values()[saved] : MapType.NORMAL;

        sheet = new BottomSheetDialog(context, R.style.ProBottomSheet);
        View view = LayoutInflater.from(sheet.getContext()).inflate(R.layout.dialog_map_type, null, false);
        sheet.setContentView(view);

        applyTheme(view);

        // Expands the sheet once it is on screen, because the sheet view only exists after
        // showing.
        sheet.setOnShowListener(dialog -> expandSheet(dialog));

        view.findViewById(R.id.btnClose).setOnClickListener(v -> onCloseClick(v));

        LinearLayout standardRow = view.findViewById(R.id.containerStandard);
        LinearLayout satelliteRow = view.findViewById(R.id.containerSatellite);
        LinearLayout simpleRow = view.findViewById(R.id.containerSimple);

        // The first row holds four options with index 0. Each is passed isActive true, so all are
        // clickable and shown at full opacity.
        addMapTypeOption(standardRow, R.drawable.map_type_google_terrain, context.getString(R.string.map_type_terrain), MapType.TERRAIN, 0, activeMapType == 0 && type == MapType.TERRAIN, true);
        addMapTypeOption(standardRow, R.drawable.map_type_google_normal, context.getString(R.string.map_type_normal), MapType.NORMAL, 0, activeMapType == 0 && type == MapType.NORMAL, true);
        addMapTypeOption(standardRow, R.drawable.map_type_google_satellite, context.getString(R.string.map_type_satellite), MapType.SATELLITE, 0, activeMapType == 0 && type == MapType.SATELLITE, true);
        addMapTypeOption(standardRow, R.drawable.map_type_google_hybrid, context.getString(R.string.map_type_hybrid), MapType.HYBRID, 0, activeMapType == 0 && type == MapType.HYBRID, true);

        // The second row holds three options with index 1. It has no HYBRID entry, so no pro tag
        // appears in this row.
        addMapTypeOption(satelliteRow, R.drawable.map_type_libre_terrain, context.getString(R.string.map_type_libre_terrain), MapType.TERRAIN, 1, activeMapType == 1 && type == MapType.TERRAIN, true);
        addMapTypeOption(satelliteRow, R.drawable.map_type_libre_normal, context.getString(R.string.map_type_libre_normal), MapType.NORMAL, 1, activeMapType == 1 && type == MapType.NORMAL, true);
        addMapTypeOption(satelliteRow, R.drawable.map_type_libre_satellite, context.getString(R.string.map_type_satellite), MapType.SATELLITE, 1, activeMapType == 1 && type == MapType.SATELLITE, true);

        // Slopes shows as selected only when the slopes setting is on and the active row is 1.
        addSimpleOption(simpleRow, R.drawable.map_type_slopes, context.getString(R.string.map_type_slopes), SettingsPrefs.isSlopes(context) && activeMapType == 1);

        MaterialCheckBox showLabels = view.findViewById(R.id.checkShowMapLabels);
        showLabels.setChecked(labelsEnabled);
        showLabels.setOnClickListener(v -> onLabelsToggled(showLabels, v));

        View trafficContainer = view.findViewById(R.id.containerShowTraffic);
        // The traffic checkbox is wired even when its row is hidden, but it cannot be clicked
        // then.
        trafficContainer.setVisibility(extraVisible ? View.VISIBLE : View.GONE);

        MaterialCheckBox showTraffic = view.findViewById(R.id.checkShowTraffic);
        showTraffic.setChecked(trafficEnabled);
        showTraffic.setOnClickListener(v -> onTrafficToggled(showTraffic, v));

        sheet.show();
    }

    private void addMapTypeOption(LinearLayout parent, int iconRes, String label,
                                  MapType type, int index, boolean isSelected, boolean isActive) {
        // Inflates with the parent for layout params but does not attach. The item is added
        // explicitly after styling.
        View item = LayoutInflater.from(sheet.getContext()).inflate(
                R.layout.item_map_type,
                parent,
                false
        );

        MaterialCardView card = item.findViewById(R.id.cardIcon);
        ImageView mapImg = item.findViewById(R.id.imgMap);
        TextView textView = item.findViewById(R.id.textLabel);
        TextView proTag = item.findViewById(R.id.textProTag);
        View checkIcon = item.findViewById(R.id.imgCheck);

        mapImg.setImageResource(iconRes);
        textView.setText(label);
        checkIcon.setVisibility(View.GONE);

        boolean isHybridType = isHybrid(type);
        // Only HYBRID in a non-compact dialog is treated as pro. For example, HYBRID with compact
        // false shows the tag, and a click calls onUpgradeClicked instead of selecting it.
        boolean isProVisible = isHybridType && !compact;

        applyCardColor(card);
        styleSelection(card, textView, isSelected && isActive);

        proTag.setVisibility(isActive && isProVisible ? View.VISIBLE : View.GONE);

        // Inactive items are dimmed to 0.4 and get no click listener.
        item.setAlpha(isActive ? 1.0f : 0.4f);
        item.setClickable(isActive);
        item.setFocusable(isActive);

        if (isActive) {
            item.setOnClickListener(v -> onMapTypeOptionClick(isProVisible, index, type, v));
        }

        selectedViewId = View.generateViewId();
        item.setId(selectedViewId);

        parent.addView(item);
    }

    private void addSimpleOption(LinearLayout parent, int iconRes, String label, boolean isSelected) {
        View item = LayoutInflater.from(sheet.getContext()).inflate(
                R.layout.item_map_type,
                parent,
                false
        );

        MaterialCardView card = item.findViewById(R.id.cardIcon);
        ImageView iconView = item.findViewById(R.id.imgMap);
        TextView textView = item.findViewById(R.id.textLabel);
        View proTag = item.findViewById(R.id.textProTag);
        View checkIcon = item.findViewById(R.id.imgCheck);

        iconView.setImageResource(iconRes);
        textView.setText(label);
        checkIcon.setVisibility(View.GONE);

        // In a non-compact dialog the slopes option always counts as pro, whatever the map type.
        boolean isProVisible = !compact;
        // Captured when the sheet is built and not re-read at click time.
        int savedIndex = SettingsPrefs.getMapType(context);

        applyCardColor(card);
        styleSelection(card, textView, isSelected);

        proTag.setVisibility(compact ? View.GONE : View.VISIBLE);

        // An unselected slopes option dims only its icon and label to 0.7 and stays clickable.
        float alpha = isSelected ? 1.0f : 0.7f;
        iconView.setAlpha(alpha);
        textView.setAlpha(alpha);

        item.setOnClickListener(v -> onSimpleOptionClick(isProVisible, savedIndex, isSelected, v));

        parent.addView(item);
    }

    private void styleSelection(MaterialCardView card, TextView textView, boolean isSelected) {
        // Selected cards get the thicker stroke. The cast to int drops any fractional pixels.
        float width = isSelected
                ? context.getResources().getDimension(R.dimen.map_type_stroke_selected)
                : context.getResources().getDimension(R.dimen.map_type_stroke);

        card.setStrokeWidth((int) width);
        card.setStrokeColor(context.getResources().getColorStateList(R.color.map_type_card_stroke));
        textView.setTypeface(null, isSelected ? Typeface.BOLD : Typeface.NORMAL);
        textView.setTextColor(isSelected ? selectedColor : unselectedColor);
    }

    private void applyCardColor(MaterialCardView card) {
        if (theme == ColorTheme.BLACK || theme == ColorTheme.DARK || theme == ColorTheme.GOLD) {
            card.setCardBackgroundColor(Color.parseColor("#353535"));
            return;
        }

        card.setCardBackgroundColor(Color.parseColor("#D3D3D3"));
    }

    /**
     * Order matters: the pro check comes first, then row 0 is ignored with the sheet left open.
     * Otherwise the selection is toggled. For example, with compact true, savedIndex 1 and
     * isSelected true, onSimpleModeChanged(false) is sent. The sheet closes only when a listener
     * is present.
     */
    private void onSimpleOptionClick(boolean isProVisible, int savedIndex, boolean isSelected, View view) {
        if (isProVisible) {
            if (listener != null) listener.onUpgradeClicked();
            sheet.dismiss();
            return;
        }

        if (savedIndex == 0) {
            return;
        }

        if (listener != null) {
            listener.onSimpleModeChanged(!isSelected);
            sheet.dismiss();
        }
    }

    /**
     * Outside the pro path, the row index and type are reported, and the sheet closes whether or
     * not a listener exists.
     */
    private void onMapTypeOptionClick(boolean isProVisible, int index, MapType type, View view) {
        if (isProVisible) {
            if (listener != null) listener.onUpgradeClicked();
            sheet.dismiss();
            return;
        }

        if (listener != null) {
            listener.onMapTypeSelected(index, type);
        }

        sheet.dismiss();
    }

    private void applyTheme(View root) {
        int color;

        // GOLD and DARK share the dark toolbar color, and any other theme uses the light
        // background.
        switch (theme) {
            case GOLD:
            case DARK:
                color = R.color.settings_toolbar_dark;
                break;

            case BLACK:
                color = R.color.settings_bar_black;
                break;

            default:
                color = R.color.settings_background_light;
                break;
        }

        // The variable first holds a color resource id and is replaced here by the resolved color
        // value.
        color = context.getResources().getColor(color);
        View divider = root.findViewById(R.id.topDivider);

        if (divider != null) {
            divider.setBackgroundColor(color);
        }

        // Runs before the option items are added in show(), so those labels get their color from
        // styleSelection instead.
        com.dranotia.skitracker.utils.TintUtils.tintTextViews(root, unselectedColor, true);
        com.dranotia.skitracker.utils.TintUtils.tintCheckBoxes(root, unselectedColor, true);
    }

    private void expandSheet(DialogInterface dialog) {
        // Looks up the Material bottom sheet container. If it is absent, the sheet keeps its
        // default state.
        View sheetView = sheet.findViewById(R.id.design_bottom_sheet);

        if (sheetView != null) {
            BottomSheetBehavior behavior = BottomSheetBehavior.from(sheetView);
            // Skipping the collapsed state makes the sheet open fully rather than at peek height.
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    // Handle UI click and toggle events
    private void onCloseClick(View view) {
        sheet.dismiss();
    }

    /**
     * The labels checkbox reports its state through onFollowElevationChanged and leaves the sheet
     * open.
     */
    private void onLabelsToggled(MaterialCheckBox showLabels, View v) {
        if (listener != null) {
            listener.onFollowElevationChanged(showLabels.isChecked());
        }
    }

    /**
     * The traffic checkbox reports its state through onNorthUpChanged and leaves the sheet open.
     */
    private void onTrafficToggled(MaterialCheckBox showTraffic, View v) {
        if (listener != null) {
            listener.onNorthUpChanged(showTraffic.isChecked());
        }
    }

    private boolean isHybrid(MapType t) {
        return t == MapType.HYBRID;
    }

    /**
     * Callbacks for the dialog. onMapTypeSelected receives the row index (0 or 1) and the chosen
     * type, and the two checkbox callbacks fire on every click.
     */
    public interface MapTypeListener {
        void onMapTypeSelected(int index, MapType t);

        void onNorthUpChanged(boolean checked);

        void onFollowElevationChanged(boolean checked);

        void onSimpleModeChanged(boolean checked);

        void onUpgradeClicked();
    }
}
