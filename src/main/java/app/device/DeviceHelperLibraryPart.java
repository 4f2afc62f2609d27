/*
 * One nested class gathers several unrelated pieces: a key-factory lookup, a provider of
 * single-thread executors, a concurrent-map factory, event and task callbacks, a path step, a
 * static counter, two volatile shared references and many int arrays of style attribute ids. The
 * methods share no instance state, and only decrementPending touches static state, through
 * pendingCount. No call order is needed, because each method works only from its arguments or from
 * static fields.
 */
package app.device;

import com.google.android.gms.internal.firebase_auth_api.k8_2;
import com.google.android.gms.internal.measurement.q4_2;
import com.google.android.play.core.assetpacks.v1_2;
import com.google.android.play.core.internal.u_2;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Library internals that R8 merged into DeviceHelper (firebase-auth k8_2 key factory, Play Core
 * u_2 executor provider, gson g_2 map constructor, events/tasks listeners, EdgePath, shared state
 * and the styleable attribute arrays of appcompat/razorpay/appintro views); kept out of the build
 * because they cannot compile against the real libraries; nothing in the app reaches them.
 */
class DeviceHelperLibraryPart {

    // The members keep their original class name (the constructors need it), so they sit in
    // a nested class DeviceHelper; only this wrapper was added around them.
    static class DeviceHelper implements events.EventHandler, k8_2, u_2, tasks.CompletionListener, com.google.gson.internal.g_2 {

    public DeviceHelper() {
        Object value = q4_2.f;
    }

    public void animateBy(float distance, float offset, float fraction, EdgePath path) {
        // The y coordinate handed to lineTo is always 0.0F; only distance varies between calls.
        path.lineTo(distance, 0.0F);
    }

    public static float decrementPending(String value) {
        // The counter never goes below zero: 3 becomes 2, while 0 stays 0; the return value is
        // always 0.0f.
        int count = pendingCount;
        if (count > 0) {
            pendingCount = count - 1;
        }
        return 0.0f;
    }

    @Override // com.google.android.play.core.internal.u_2
    public Object zza_2() {
        // Each call builds a new executor with one worker thread, made by the factory v1_2.a, so
        // two callers never share a thread through this method.
        ExecutorService newSingleThreadExecutor = Executors.newSingleThreadExecutor(v1_2.a);
        Objects.requireNonNull(newSingleThreadExecutor, "Cannot return null from a non-@Nullable @Provides method");
        return newSingleThreadExecutor;
    }

    @Override // events.EventHandler
    public void onStart(events.Event event) {
    }

    @Override // events.EventHandler
    public void onFinish(events.Event event) {
        // Only finishing has an effect: the event's finish is called here, while onStart leaves
        // the event as it is.
        event.finish();
    }

    /**
     * A zero-length array has no elements to change, so this single instance can serve wherever an
     * empty byte array is needed.
     */
    public static final byte[] emptyBytes = new byte[0];

    @Override // com.google.android.gms.internal.firebase_auth_api.k8_2
    public Object a(String algorithm, Provider provider) throws NoSuchAlgorithmException {
        // Example: a("EC", null) asks every installed provider in preference order, while a named
        // provider is asked alone; either way, NoSuchAlgorithmException means no provider offers
        // the algorithm.
        return provider == null ? KeyFactory.getInstance(algorithm) : KeyFactory.getInstance(algorithm, provider);
    }

    @Override // com.google.gson.internal.g_2
    public Object n() {
        // Each call returns a new, empty map; ConcurrentHashMap rejects null keys and values with
        // NullPointerException.
        return new ConcurrentHashMap<>();
    }

    @Override // tasks.CompletionListener
    public void onComplete(tasks.PendingTask task) {
    }

    /**
     * A plain static int, read and written by decrementPending without any lock.
     */
    public static int pendingCount;

    /**
     * Being volatile, a newly assigned object becomes visible to other threads without a lock;
     * both references start out null.
     */
    public static volatile shared.SharedState sharedState;
    public static volatile shared.SharedCache sharedCache;

    /**
     * Twelve attributes, all from the app's own R, in alphabetical order; index 0 is
     * active_centre_button_background_color and index 11 is space_item_text_size.
     */
    public static final int[] spaceNavigationAttrs = {com.fennotro.edigital_pe.R.attr.active_centre_button_background_color,
            com.fennotro.edigital_pe.R.attr.active_centre_button_icon_color,
            com.fennotro.edigital_pe.R.attr.active_item_color, com.fennotro.edigital_pe.R.attr.centre_button_color,
            com.fennotro.edigital_pe.R.attr.centre_button_icon, com.fennotro.edigital_pe.R.attr.centre_part_linear,
            com.fennotro.edigital_pe.R.attr.inactive_centre_button_icon_color,
            com.fennotro.edigital_pe.R.attr.inactive_item_color,
            com.fennotro.edigital_pe.R.attr.space_background_color,
            com.fennotro.edigital_pe.R.attr.space_item_icon_only_size,
            com.fennotro.edigital_pe.R.attr.space_item_icon_size,
            com.fennotro.edigital_pe.R.attr.space_item_text_size};
    /**
     * Twenty-nine attributes, all from razorpay's R; a TypedArray made with this array keeps the
     * same order, so index 0 is background and index 28 is titleTextStyle.
     */
    public static final int[] actionBarAttrs = {com.razorpay.R.attr.background, com.razorpay.R.attr.backgroundSplit,
            com.razorpay.R.attr.backgroundStacked, com.razorpay.R.attr.contentInsetEnd,
            com.razorpay.R.attr.contentInsetEndWithActions, com.razorpay.R.attr.contentInsetLeft,
            com.razorpay.R.attr.contentInsetRight, com.razorpay.R.attr.contentInsetStart,
            com.razorpay.R.attr.contentInsetStartWithNavigation, com.razorpay.R.attr.customNavigationLayout,
            com.razorpay.R.attr.displayOptions, com.razorpay.R.attr.divider, com.razorpay.R.attr.elevation,
            com.razorpay.R.attr.height, com.razorpay.R.attr.hideOnContentScroll, com.razorpay.R.attr.homeAsUpIndicator,
            com.razorpay.R.attr.homeLayout, com.razorpay.R.attr.icon, com.razorpay.R.attr.indeterminateProgressStyle,
            com.razorpay.R.attr.itemPadding, com.razorpay.R.attr.logo, com.razorpay.R.attr.navigationMode,
            com.razorpay.R.attr.popupTheme, com.razorpay.R.attr.progressBarPadding,
            com.razorpay.R.attr.progressBarStyle, com.razorpay.R.attr.subtitle, com.razorpay.R.attr.subtitleTextStyle,
            com.razorpay.R.attr.title, com.razorpay.R.attr.titleTextStyle};
    /**
     * A single platform attribute, so layout_gravity is at index 0.
     */
    public static final int[] layoutGravityAttrs = {android.R.attr.layout_gravity};
    /**
     * Likewise a single platform attribute, with minWidth at index 0.
     */
    public static final int[] minWidthAttrs = {android.R.attr.minWidth};
    /**
     * Six action mode attributes; background and backgroundSplit sit at 0 and 1 as in
     * actionBarAttrs, but height moves to index 3.
     */
    public static final int[] actionModeAttrs = {com.razorpay.R.attr.background, com.razorpay.R.attr.backgroundSplit,
            com.razorpay.R.attr.closeItemLayout, com.razorpay.R.attr.height, com.razorpay.R.attr.subtitleTextStyle,
            com.razorpay.R.attr.titleTextStyle};
    /**
     * Eight entries: the platform layout first, then seven razorpay attributes, from
     * buttonIconDimen at 1 to singleChoiceItemLayout at 7.
     */
    public static final int[] buttonPanelAttrs = {android.R.attr.layout, com.razorpay.R.attr.buttonIconDimen,
            com.razorpay.R.attr.buttonPanelSideLayout, com.razorpay.R.attr.listItemLayout,
            com.razorpay.R.attr.listLayout, com.razorpay.R.attr.multiChoiceItemLayout, com.razorpay.R.attr.showTitle,
            com.razorpay.R.attr.singleChoiceItemLayout};
    /**
     * Four entries: the platform src at 0, then srcCompat, tint and tintMode at 1 to 3.
     */
    public static final int[] imageViewAttrs = {android.R.attr.src, com.razorpay.R.attr.srcCompat, com.razorpay.R.attr.tint,
            com.razorpay.R.attr.tintMode};
    /**
     * Four entries: the platform thumb at 0, then tickMark, tickMarkTint and tickMarkTintMode at 1
     * to 3.
     */
    public static final int[] seekBarAttrs = {android.R.attr.thumb, com.razorpay.R.attr.tickMark, com.razorpay.R.attr.tickMarkTint,
            com.razorpay.R.attr.tickMarkTintMode};
    /**
     * Seven platform attributes: textAppearance at 0, then six drawables ordered top, bottom,
     * left, right, start and end at 1 to 6.
     */
    public static final int[] textAppearanceAttrs = {android.R.attr.textAppearance, android.R.attr.drawableTop,
            android.R.attr.drawableBottom, android.R.attr.drawableLeft, android.R.attr.drawableRight,
            android.R.attr.drawableStart, android.R.attr.drawableEnd};
    /**
     * Twenty-two entries from four resource classes: the platform textAppearance at 0, razorpay
     * auto-size attributes at 1 to 5, appintro drawable attributes at 6 to 13, the app's
     * emojiCompatEnabled at 14, and the rest at 15 to 21, ending with textLocale.
     */
    public static final int[] autoSizeTextAttrs = {android.R.attr.textAppearance, com.razorpay.R.attr.autoSizeMaxTextSize,
            com.razorpay.R.attr.autoSizeMinTextSize, com.razorpay.R.attr.autoSizePresetSizes,
            com.razorpay.R.attr.autoSizeStepGranularity, com.razorpay.R.attr.autoSizeTextType,
            com.github.appintro.R.attr.drawableBottomCompat, com.github.appintro.R.attr.drawableEndCompat,
            com.github.appintro.R.attr.drawableLeftCompat, com.github.appintro.R.attr.drawableRightCompat,
            com.github.appintro.R.attr.drawableStartCompat, com.github.appintro.R.attr.drawableTint,
            com.github.appintro.R.attr.drawableTintMode, com.github.appintro.R.attr.drawableTopCompat,
            com.fennotro.edigital_pe.R.attr.emojiCompatEnabled, com.razorpay.R.attr.firstBaselineToTopHeight,
            com.razorpay.R.attr.fontFamily, com.razorpay.R.attr.fontVariationSettings,
            com.razorpay.R.attr.lastBaselineToBottomHeight, com.razorpay.R.attr.lineHeight,
            com.razorpay.R.attr.textAllCaps, com.github.appintro.R.attr.textLocale};
    /**
     * The theme list starts with the platform windowIsFloating and windowAnimationStyle at 0 and 1
     * and ends with windowNoTitle; the app's R supplies actionModeCloseContentDescription and
     * actionModeTheme, appintro supplies four list attributes, and razorpay supplies the rest.
     */
    public static final int[] themeAttrs = {android.R.attr.windowIsFloating, android.R.attr.windowAnimationStyle,
            com.razorpay.R.attr.actionBarDivider, com.razorpay.R.attr.actionBarItemBackground,
            com.razorpay.R.attr.actionBarPopupTheme, com.razorpay.R.attr.actionBarSize,
            com.razorpay.R.attr.actionBarSplitStyle, com.razorpay.R.attr.actionBarStyle,
            com.razorpay.R.attr.actionBarTabBarStyle, com.razorpay.R.attr.actionBarTabStyle,
            com.razorpay.R.attr.actionBarTabTextStyle, com.razorpay.R.attr.actionBarTheme,
            com.razorpay.R.attr.actionBarWidgetTheme, com.razorpay.R.attr.actionButtonStyle,
            com.razorpay.R.attr.actionDropDownStyle, com.razorpay.R.attr.actionMenuTextAppearance,
            com.razorpay.R.attr.actionMenuTextColor, com.razorpay.R.attr.actionModeBackground,
            com.razorpay.R.attr.actionModeCloseButtonStyle,
            com.fennotro.edigital_pe.R.attr.actionModeCloseContentDescription,
            com.razorpay.R.attr.actionModeCloseDrawable, com.razorpay.R.attr.actionModeCopyDrawable,
            com.razorpay.R.attr.actionModeCutDrawable, com.razorpay.R.attr.actionModeFindDrawable,
            com.razorpay.R.attr.actionModePasteDrawable, com.razorpay.R.attr.actionModePopupWindowStyle,
            com.razorpay.R.attr.actionModeSelectAllDrawable, com.razorpay.R.attr.actionModeShareDrawable,
            com.razorpay.R.attr.actionModeSplitBackground, com.razorpay.R.attr.actionModeStyle,
            com.fennotro.edigital_pe.R.attr.actionModeTheme, com.razorpay.R.attr.actionModeWebSearchDrawable,
            com.razorpay.R.attr.actionOverflowButtonStyle, com.razorpay.R.attr.actionOverflowMenuStyle,
            com.razorpay.R.attr.activityChooserViewStyle, com.razorpay.R.attr.alertDialogButtonGroupStyle,
            com.razorpay.R.attr.alertDialogCenterButtons, com.razorpay.R.attr.alertDialogStyle,
            com.razorpay.R.attr.alertDialogTheme, com.razorpay.R.attr.autoCompleteTextViewStyle,
            com.razorpay.R.attr.borderlessButtonStyle, com.razorpay.R.attr.buttonBarButtonStyle,
            com.razorpay.R.attr.buttonBarNegativeButtonStyle, com.razorpay.R.attr.buttonBarNeutralButtonStyle,
            com.razorpay.R.attr.buttonBarPositiveButtonStyle, com.razorpay.R.attr.buttonBarStyle,
            com.razorpay.R.attr.buttonStyle, com.razorpay.R.attr.buttonStyleSmall, com.razorpay.R.attr.checkboxStyle,
            com.razorpay.R.attr.checkedTextViewStyle, com.razorpay.R.attr.colorAccent,
            com.razorpay.R.attr.colorBackgroundFloating, com.razorpay.R.attr.colorButtonNormal,
            com.razorpay.R.attr.colorControlActivated, com.razorpay.R.attr.colorControlHighlight,
            com.razorpay.R.attr.colorControlNormal, com.razorpay.R.attr.colorError, com.razorpay.R.attr.colorPrimary,
            com.razorpay.R.attr.colorPrimaryDark, com.razorpay.R.attr.colorSwitchThumbNormal,
            com.razorpay.R.attr.controlBackground, com.razorpay.R.attr.dialogCornerRadius,
            com.razorpay.R.attr.dialogPreferredPadding, com.razorpay.R.attr.dialogTheme,
            com.razorpay.R.attr.dividerHorizontal, com.razorpay.R.attr.dividerVertical,
            com.razorpay.R.attr.dropDownListViewStyle, com.razorpay.R.attr.dropdownListPreferredItemHeight,
            com.razorpay.R.attr.editTextBackground, com.razorpay.R.attr.editTextColor,
            com.razorpay.R.attr.editTextStyle, com.razorpay.R.attr.homeAsUpIndicator,
            com.razorpay.R.attr.imageButtonStyle, com.razorpay.R.attr.listChoiceBackgroundIndicator,
            com.github.appintro.R.attr.listChoiceIndicatorMultipleAnimated,
            com.github.appintro.R.attr.listChoiceIndicatorSingleAnimated, com.razorpay.R.attr.listDividerAlertDialog,
            com.razorpay.R.attr.listMenuViewStyle, com.razorpay.R.attr.listPopupWindowStyle,
            com.razorpay.R.attr.listPreferredItemHeight, com.razorpay.R.attr.listPreferredItemHeightLarge,
            com.razorpay.R.attr.listPreferredItemHeightSmall, com.github.appintro.R.attr.listPreferredItemPaddingEnd,
            com.razorpay.R.attr.listPreferredItemPaddingLeft, com.razorpay.R.attr.listPreferredItemPaddingRight,
            com.github.appintro.R.attr.listPreferredItemPaddingStart, com.razorpay.R.attr.panelBackground,
            com.razorpay.R.attr.panelMenuListTheme, com.razorpay.R.attr.panelMenuListWidth,
            com.razorpay.R.attr.popupMenuStyle, com.razorpay.R.attr.popupWindowStyle,
            com.razorpay.R.attr.radioButtonStyle, com.razorpay.R.attr.ratingBarStyle,
            com.razorpay.R.attr.ratingBarStyleIndicator, com.razorpay.R.attr.ratingBarStyleSmall,
            com.razorpay.R.attr.searchViewStyle, com.razorpay.R.attr.seekBarStyle,
            com.razorpay.R.attr.selectableItemBackground, com.razorpay.R.attr.selectableItemBackgroundBorderless,
            com.razorpay.R.attr.spinnerDropDownItemStyle, com.razorpay.R.attr.spinnerStyle,
            com.razorpay.R.attr.switchStyle, com.razorpay.R.attr.textAppearanceLargePopupMenu,
            com.razorpay.R.attr.textAppearanceListItem, com.razorpay.R.attr.textAppearanceListItemSecondary,
            com.razorpay.R.attr.textAppearanceListItemSmall, com.razorpay.R.attr.textAppearancePopupMenuHeader,
            com.razorpay.R.attr.textAppearanceSearchResultSubtitle, com.razorpay.R.attr.textAppearanceSearchResultTitle,
            com.razorpay.R.attr.textAppearanceSmallPopupMenu, com.razorpay.R.attr.textColorAlertDialogListItem,
            com.razorpay.R.attr.textColorSearchUrl, com.razorpay.R.attr.toolbarNavigationButtonStyle,
            com.razorpay.R.attr.toolbarStyle, com.razorpay.R.attr.tooltipForegroundColor,
            com.razorpay.R.attr.tooltipFrameBackground, com.razorpay.R.attr.viewInflaterClass,
            com.razorpay.R.attr.windowActionBar, com.razorpay.R.attr.windowActionBarOverlay,
            com.razorpay.R.attr.windowActionModeOverlay, com.razorpay.R.attr.windowFixedHeightMajor,
            com.razorpay.R.attr.windowFixedHeightMinor, com.razorpay.R.attr.windowFixedWidthMajor,
            com.razorpay.R.attr.windowFixedWidthMinor, com.razorpay.R.attr.windowMinWidthMajor,
            com.razorpay.R.attr.windowMinWidthMinor, com.razorpay.R.attr.windowNoTitle};
    /**
     * One razorpay attribute, allowStacking, at index 0.
     */
    public static final int[] allowStackingAttrs = {com.razorpay.R.attr.allowStacking};
    /**
     * Four entries: the platform checkMark at 0, then the app's checkMarkCompat, checkMarkTint and
     * checkMarkTintMode at 1 to 3.
     */
    public static final int[] compoundButtonAttrs = {android.R.attr.checkMark, com.fennotro.edigital_pe.R.attr.checkMarkCompat,
            com.fennotro.edigital_pe.R.attr.checkMarkTint, com.fennotro.edigital_pe.R.attr.checkMarkTintMode};
    /**
     * Four entries: the platform button at 0, appintro's buttonCompat at 1, and razorpay's
     * buttonTint and buttonTintMode at 2 and 3.
     */
    public static final int[] buttonAttrs = {android.R.attr.button, com.github.appintro.R.attr.buttonCompat,
            com.razorpay.R.attr.buttonTint, com.razorpay.R.attr.buttonTintMode};
    /**
     * Eight razorpay attributes in alphabetical order, from arrowHeadLength at 0 to thickness at
     * 7.
     */
    public static final int[] drawerArrowAttrs = {com.razorpay.R.attr.arrowHeadLength, com.razorpay.R.attr.arrowShaftLength,
            com.razorpay.R.attr.barLength, com.razorpay.R.attr.color, com.razorpay.R.attr.drawableSize,
            com.razorpay.R.attr.gapBetweenBars, com.razorpay.R.attr.spinBars, com.razorpay.R.attr.thickness};
    /**
     * Nine entries: five platform attributes, gravity to weightSum at 0 to 4, then razorpay's
     * divider, dividerPadding, measureWithLargestChild and showDividers at 5 to 8.
     */
    public static final int[] linearLayoutAttrs = {android.R.attr.gravity, android.R.attr.orientation, android.R.attr.baselineAligned,
            android.R.attr.baselineAlignedChildIndex, android.R.attr.weightSum, com.razorpay.R.attr.divider,
            com.razorpay.R.attr.dividerPadding, com.razorpay.R.attr.measureWithLargestChild,
            com.razorpay.R.attr.showDividers};
    /**
     * Two platform offsets: horizontal at 0 and vertical at 1.
     */
    public static final int[] dropDownOffsetAttrs = {android.R.attr.dropDownHorizontalOffset, android.R.attr.dropDownVerticalOffset};
    /**
     * Six platform attributes, from enabled at 0 to checkableBehavior at 5.
     */
    public static final int[] menuGroupAttrs = {android.R.attr.enabled, android.R.attr.id, android.R.attr.visible,
            android.R.attr.menuCategory, android.R.attr.orderInCategory, android.R.attr.checkableBehavior};
    /**
     * Twenty-three entries: platform attributes from icon to onClick take 0 to 12, and razorpay
     * attributes from actionLayout to tooltipText take 13 to 22.
     */
    public static final int[] menuItemAttrs = {android.R.attr.icon, android.R.attr.enabled, android.R.attr.id,
            android.R.attr.checked, android.R.attr.visible, android.R.attr.menuCategory, android.R.attr.orderInCategory,
            android.R.attr.title, android.R.attr.titleCondensed, android.R.attr.alphabeticShortcut,
            android.R.attr.numericShortcut, android.R.attr.checkable, android.R.attr.onClick,
            com.razorpay.R.attr.actionLayout, com.razorpay.R.attr.actionProviderClass,
            com.razorpay.R.attr.actionViewClass, com.razorpay.R.attr.alphabeticModifiers,
            com.razorpay.R.attr.contentDescription, com.razorpay.R.attr.iconTint, com.razorpay.R.attr.iconTintMode,
            com.razorpay.R.attr.numericModifiers, com.razorpay.R.attr.showAsAction, com.razorpay.R.attr.tooltipText};
    /**
     * Nine entries: seven platform attributes at 0 to 6, then razorpay's preserveIconSpacing and
     * subMenuArrow at 7 and 8.
     */
    public static final int[] menuViewAttrs = {android.R.attr.windowAnimationStyle, android.R.attr.itemTextAppearance,
            android.R.attr.horizontalDivider, android.R.attr.verticalDivider, android.R.attr.headerBackground,
            android.R.attr.itemBackground, android.R.attr.itemIconDisabledAlpha,
            com.razorpay.R.attr.preserveIconSpacing, com.razorpay.R.attr.subMenuArrow};
    /**
     * Three entries: the platform popupBackground and popupAnimationStyle at 0 and 1, then
     * razorpay's overlapAnchor at 2.
     */
    public static final int[] popupWindowAttrs = {android.R.attr.popupBackground, android.R.attr.popupAnimationStyle,
            com.razorpay.R.attr.overlapAnchor};
    /**
     * Two razorpay padding attributes: paddingBottomNoButtons at 0 and paddingTopNoTitle at 1.
     */
    public static final int[] buttonPanelSideAttrs = {com.razorpay.R.attr.paddingBottomNoButtons, com.razorpay.R.attr.paddingTopNoTitle};
    /**
     * Seventeen entries: the platform focusable, maxWidth, inputType and imeOptions at 0 to 3,
     * then thirteen razorpay attributes ending with voiceIcon at 16.
     */
    public static final int[] searchViewAttrs = {android.R.attr.focusable, android.R.attr.maxWidth, android.R.attr.inputType,
            android.R.attr.imeOptions, com.razorpay.R.attr.closeIcon, com.razorpay.R.attr.commitIcon,
            com.razorpay.R.attr.defaultQueryHint, com.razorpay.R.attr.goIcon, com.razorpay.R.attr.iconifiedByDefault,
            com.razorpay.R.attr.layout, com.razorpay.R.attr.queryBackground, com.razorpay.R.attr.queryHint,
            com.razorpay.R.attr.searchHintIcon, com.razorpay.R.attr.searchIcon, com.razorpay.R.attr.submitBackground,
            com.razorpay.R.attr.suggestionRowLayout, com.razorpay.R.attr.voiceIcon};
    /**
     * Five entries: four platform attributes, from entries at 0 to dropDownWidth at 3, then
     * razorpay's popupTheme at 4.
     */
    public static final int[] spinnerAttrs = {android.R.attr.entries, android.R.attr.popupBackground, android.R.attr.prompt,
            android.R.attr.dropDownWidth, com.razorpay.R.attr.popupTheme};
    /**
     * Sixteen entries in which fontFamily appears twice, the platform one at 10 and razorpay's at
     * 12; they are separate ids, so each has its own index.
     */
    public static final int[] textViewAttrs = {android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle,
            android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.textColorLink,
            android.R.attr.shadowColor, android.R.attr.shadowDx, android.R.attr.shadowDy, android.R.attr.shadowRadius,
            android.R.attr.fontFamily, android.R.attr.textFontWeight, com.razorpay.R.attr.fontFamily,
            com.razorpay.R.attr.fontVariationSettings, com.razorpay.R.attr.textAllCaps,
            com.github.appintro.R.attr.textLocale};
    /**
     * Thirty entries: the platform gravity and minHeight at 0 and 1, appintro's menu at 14, and
     * razorpay for the rest, ending with titleTextColor at 29.
     */
    public static final int[] toolbarAttrs = {android.R.attr.gravity, android.R.attr.minHeight, com.razorpay.R.attr.buttonGravity,
            com.razorpay.R.attr.collapseContentDescription, com.razorpay.R.attr.collapseIcon,
            com.razorpay.R.attr.contentInsetEnd, com.razorpay.R.attr.contentInsetEndWithActions,
            com.razorpay.R.attr.contentInsetLeft, com.razorpay.R.attr.contentInsetRight,
            com.razorpay.R.attr.contentInsetStart, com.razorpay.R.attr.contentInsetStartWithNavigation,
            com.razorpay.R.attr.logo, com.razorpay.R.attr.logoDescription, com.razorpay.R.attr.maxButtonHeight,
            com.github.appintro.R.attr.menu, com.razorpay.R.attr.navigationContentDescription,
            com.razorpay.R.attr.navigationIcon, com.razorpay.R.attr.popupTheme, com.razorpay.R.attr.subtitle,
            com.razorpay.R.attr.subtitleTextAppearance, com.razorpay.R.attr.subtitleTextColor,
            com.razorpay.R.attr.title, com.razorpay.R.attr.titleMargin, com.razorpay.R.attr.titleMarginBottom,
            com.razorpay.R.attr.titleMarginEnd, com.razorpay.R.attr.titleMarginStart,
            com.razorpay.R.attr.titleMarginTop, com.razorpay.R.attr.titleMargins,
            com.razorpay.R.attr.titleTextAppearance, com.razorpay.R.attr.titleTextColor};
    /**
     * Five entries in which theme appears twice, the platform one at 0 and razorpay's at 4.
     */
    public static final int[] themedAttrs = {android.R.attr.theme, android.R.attr.focusable, com.razorpay.R.attr.paddingEnd,
            com.razorpay.R.attr.paddingStart, com.razorpay.R.attr.theme};
    /**
     * Three entries: the platform background at 0, then razorpay's backgroundTint and
     * backgroundTintMode at 1 and 2.
     */
    public static final int[] backgroundTintAttrs = {android.R.attr.background, com.razorpay.R.attr.backgroundTint,
            com.razorpay.R.attr.backgroundTintMode};
    /**
     * Three platform attributes: id, layout and inflatedId at 0 to 2.
     */
    public static final int[] includeAttrs = {android.R.attr.id, android.R.attr.layout, android.R.attr.inflatedId};
    /**
     * Six platform attributes, from dither at 0 to exitFadeDuration at 5.
     */
    public static final int[] drawableAttrs = {android.R.attr.dither, android.R.attr.visible, android.R.attr.variablePadding,
            android.R.attr.constantSize, android.R.attr.enterFadeDuration, android.R.attr.exitFadeDuration};
    /**
     * Two platform attributes: id at 0 and drawable at 1.
     */
    public static final int[] layerItemAttrs = {android.R.attr.id, android.R.attr.drawable};
    /**
     * Four platform attributes in which toId comes before fromId, at 1 and 2.
     */
    public static final int[] transitionAttrs = {android.R.attr.drawable, android.R.attr.toId, android.R.attr.fromId,
            android.R.attr.reversible};
    /**
     * One razorpay attribute, elevation, at index 0.
     */
    public static final int[] elevationAttrs = {com.razorpay.R.attr.elevation};
    /**
     * Thirteen entries: the platform itemBackground and cursorVisible at 0 and 1, then eleven of
     * the app's own attributes, from cursorColor at 2 to viewType at 12.
     */
    public static final int[] pinViewAttrs = {android.R.attr.itemBackground, android.R.attr.cursorVisible,
            com.fennotro.edigital_pe.R.attr.cursorColor, com.fennotro.edigital_pe.R.attr.cursorWidth,
            com.fennotro.edigital_pe.R.attr.hideLineWhenFilled, com.fennotro.edigital_pe.R.attr.itemCount,
            com.fennotro.edigital_pe.R.attr.itemHeight, com.fennotro.edigital_pe.R.attr.itemRadius,
            com.fennotro.edigital_pe.R.attr.itemSpacing, com.fennotro.edigital_pe.R.attr.itemWidth,
            com.fennotro.edigital_pe.R.attr.lineColor, com.fennotro.edigital_pe.R.attr.lineWidth,
            com.fennotro.edigital_pe.R.attr.viewType};
    }
}
