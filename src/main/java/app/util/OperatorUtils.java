/*
 * Collects small stateless helpers for the operator and payment screens: URL building on a
 * caller's StringBuilder, in-place replacement in an operator list, text comparisons, copying
 * field text into confirmation dialogs, encrypted request pairs, intent extras, colours,
 * backgrounds and amount text. Many methods are plain aliases that forward to one body, so
 * changing a body changes every alias. Nothing here holds state, and the view calls must run on
 * the main thread, as Android views require.
 */
package app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fennotro.data.Operator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Map;

import app.network.AppUtils;

/**
 * R8-outlined helpers used around the operator screens (recharge confirmations, operator icons,
 * request parameters, status colours). As with ValidationUtils, the refactor gave one fragment a
 * name per call site, so several names share a body; each name callers use is kept.
 */
public final class OperatorUtils {

    private OperatorUtils() {
    }

    // ---- operator icon URLs ---------------------------------------------------------------------

    /**
     * Appends the operator's image name to a builder that already holds the image base URL and
     * returns the whole URL.
     */
    public static String buildImageUrl(Operator operator, StringBuilder urlBuilder) {
        // The builder is mutated before it is turned into text; reusing one builder for two
        // operators would chain both names onto one base.
        urlBuilder.append(operator.getImage_name());
        return urlBuilder.toString();
    }

    /**
     * appendImageName, buildIconUrl, getImageUrl and getOperatorImageUrl all forward to
     * buildImageUrl.
     */
    public static String appendImageName(Operator operator, StringBuilder urlBuilder) {
        return buildImageUrl(operator, urlBuilder);
    }

    public static String buildIconUrl(Operator operator, StringBuilder urlBuilder) {
        return buildImageUrl(operator, urlBuilder);
    }

    public static String getImageUrl(Operator operator, StringBuilder urlBuilder) {
        return buildImageUrl(operator, urlBuilder);
    }

    public static String getOperatorImageUrl(Operator operator, StringBuilder urlBuilder) {
        return buildImageUrl(operator, urlBuilder);
    }

    /**
     * sb + base + name, e.g. (empty builder, IMAGE_BASE_URL, "plan.png") gives the plan image URL.
     */
    public static String buildUrl(StringBuilder sb, String base, String name) {
        // Whatever sb already holds stays in front, so the builder must be empty or hold only a
        // prefix meant for the URL.
        sb.append(base);
        sb.append(name);
        return sb.toString();
    }

    // ---- operator list updates after an icon download -------------------------------------------

    /**
     * Puts updated (the same operator with its downloaded icon) in place of operator in the list
     * and returns its id, which callers compare with the selected operator id.
     */
    public static String replaceOperator(Operator operator, ArrayList<Operator> operators, Operator updated) {
        // The slot is found by the old operator's id, and the list is changed in place, so every
        // holder of this list sees the new entry.
        operators.set(AppUtils.indexOfOperator(operators, operator.getOperator_id()), updated);
        // Returning updated's id lets the caller check in one expression whether the replaced
        // operator is the selected one.
        return updated.getOperator_id();
    }

    /**
     * findOperatorId, resolveOperatorId, resolveOperatorImage and updateOperatorList all replace
     * the entry as well, not just look it up.
     */
    public static String findOperatorId(Operator operator, ArrayList<Operator> operators, Operator updated) {
        return replaceOperator(operator, operators, updated);
    }

    public static String resolveOperatorId(Operator operator, ArrayList<Operator> operators, Operator updated) {
        return replaceOperator(operator, operators, updated);
    }

    public static String resolveOperatorImage(Operator operator, ArrayList<Operator> operators, Operator updated) {
        return replaceOperator(operator, operators, updated);
    }

    public static String updateOperatorList(Operator operator, ArrayList<Operator> operators, Operator updated) {
        return replaceOperator(operator, operators, updated);
    }

    // ---- (view, value) -> whether the view's text equals value ----------------------------------

    public static boolean textEquals(TextView view, String value) {
        // Exact, case-sensitive comparison with no trimming: a field showing "12 " does not equal
        // "12", and a null value gives false.
        return view.getText().toString().equals(value);
    }

    /**
     * bindOperatorId, hasText, isTextEqual, matchesOperator, matchesText and operatorMatches only
     * compare, like textEquals.
     */
    public static boolean bindOperatorId(TextView view, String value) {
        return textEquals(view, value);
    }

    public static boolean hasText(TextView view, String value) {
        return textEquals(view, value);
    }

    public static boolean isTextEqual(TextView view, String value) {
        return textEquals(view, value);
    }

    public static boolean matchesOperator(TextView view, String value) {
        return textEquals(view, value);
    }

    public static boolean matchesText(TextView view, String value) {
        return textEquals(view, value);
    }

    public static boolean operatorMatches(TextView view, String value) {
        return textEquals(view, value);
    }

    /**
     * The same comparison as textEquals (the refactor's name notwithstanding, nothing is set).
     */
    public static boolean setTextIfChanged(TextView view, String value) {
        return textEquals(view, value);
    }

    public static boolean textMatches(TextView view, CharSequence value) {
        // A null value throws NullPointerException here, unlike in textEquals, because toString is
        // called on it.
        return view.getText().toString().equals(value.toString());
    }

    /**
     * Whether value is the text of stringRes; the service menus match a tapped label this way.
     */
    public static boolean matchesString(Context context, int stringRes, String value) {
        // The resource is resolved in the context's current language, so a label matches only text
        // shown in that same language.
        return context.getResources().getString(stringRes).equals(value);
    }

    // ---- recharge confirmation dialog -----------------------------------------------------------

    /**
     * Shows the selected operator's downloaded icon: the one whose id is the text of operatorIdView.
     */
    public static void setOperatorImage(TextView operatorIdView, ArrayList<Operator> operators, ImageView imageView) {
        // The id is whatever the view shows, untrimmed; the bitmap is found by
        // AppUtils.getOperatorImage.
        imageView.setImageBitmap(AppUtils.getOperatorImage(operators, operatorIdView.getText().toString()));
    }

    /**
     * loadOperatorImage and showOperatorImage forward unchanged.
     */
    public static void loadOperatorImage(TextView operatorIdView, ArrayList<Operator> operators, ImageView imageView) {
        setOperatorImage(operatorIdView, operators, imageView);
    }

    public static void showOperatorImage(TextView operatorIdView, ArrayList<Operator> operators, ImageView imageView) {
        setOperatorImage(operatorIdView, operators, imageView);
    }

    /**
     * Copies the trimmed text of a form field (the number) into the dialog's view.
     */
    public static void copyText(TextView source, TextView target) {
        // Surrounding spaces are dropped: "  9876 " is shown as "9876".
        target.setText(source.getText().toString().trim());
    }

    /**
     * copyTrimmedText, setNumber, setNumberText, setOperatorNumber and showNumber forward to
     * copyText.
     */
    public static void copyTrimmedText(TextView source, TextView target) {
        copyText(source, target);
    }

    public static void setNumber(TextView source, TextView target) {
        copyText(source, target);
    }

    public static void setNumberText(TextView source, TextView target) {
        copyText(source, target);
    }

    public static void setOperatorNumber(TextView source, TextView target) {
        copyText(source, target);
    }

    public static void showNumber(TextView source, TextView target) {
        copyText(source, target);
    }

    /**
     * Copies the field text into target and returns a new, empty StringBuilder, on which the
     * caller builds the next line of the dialog (e.g. the rupee sign and the amount).
     */
    public static StringBuilder copyTextToBuilder(TextView source, TextView target) {
        copyText(source, target);
        // The builder is linked to neither view; the caller must set its text on a view itself.
        return new StringBuilder();
    }

    /**
     * The same with the text already read into a String.
     */
    public static StringBuilder copyTextToBuilder(String text, TextView target) {
        // This overload sets the text as given, without trimming.
        target.setText(text);
        return new StringBuilder();
    }

    /**
     * Each of the following names copies the trimmed text and returns a fresh empty builder, like
     * copyTextToBuilder.
     */
    public static StringBuilder buildCircleText(TextView source, TextView target) {
        return copyTextToBuilder(source, target);
    }

    public static StringBuilder buildLabel(TextView source, TextView target) {
        return copyTextToBuilder(source, target);
    }

    public static StringBuilder copyNumber(TextView source, TextView target) {
        return copyTextToBuilder(source, target);
    }

    public static StringBuilder copyTextAndCreateBuilder(TextView source, TextView target) {
        return copyTextToBuilder(source, target);
    }

    public static StringBuilder fillOperatorText(TextView source, TextView target) {
        return copyTextToBuilder(source, target);
    }

    public static StringBuilder getOperatorCircle(TextView source, TextView target) {
        return copyTextToBuilder(source, target);
    }

    public static StringBuilder getOperatorCircleText(TextView source, TextView target) {
        return copyTextToBuilder(source, target);
    }

    public static StringBuilder joinTexts(TextView source, TextView target) {
        return copyTextToBuilder(source, target);
    }

    public static StringBuilder setOperatorCircle(TextView source, TextView target) {
        return copyTextToBuilder(source, target);
    }

    public static StringBuilder showOperatorCircle(TextView source, TextView target) {
        return copyTextToBuilder(source, target);
    }

    // ---- payment menu dialog --------------------------------------------------------------------

    /**
     * Fills the payment menu's wallet tile and builds the dialog around view: the tile title is
     * titleFormat (the "app_name_wallet" string) formatted with titleArgs, and the balance view gets
     * the plain balance text, which the wallet option later parses as a number.
     */
    public static AlertDialog buildWalletDialog(String titleFormat, Object[] titleArgs, TextView titleView, TextView balanceView, String balance, AlertDialog.Builder builder, View view) {
        // String.format uses the default locale, and titleArgs must supply every placeholder in
        // titleFormat or the call throws.
        titleView.setText(String.format(titleFormat, titleArgs));
        balanceView.setText(balance);
        // The dialog is created but not shown; the caller decides when to show it.
        builder.setView(view);
        return builder.create();
    }

    /**
     * buildDialog and the four names below it forward to buildWalletDialog.
     */
    public static AlertDialog buildDialog(String titleFormat, Object[] titleArgs, TextView titleView, TextView balanceView, String balance, AlertDialog.Builder builder, View view) {
        return buildWalletDialog(titleFormat, titleArgs, titleView, balanceView, balance, builder, view);
    }

    public static AlertDialog buildPaymentDialog(String titleFormat, Object[] titleArgs, TextView titleView, TextView balanceView, String balance, AlertDialog.Builder builder, View view) {
        return buildWalletDialog(titleFormat, titleArgs, titleView, balanceView, balance, builder, view);
    }

    public static AlertDialog buildPaymentMenu(String titleFormat, Object[] titleArgs, TextView titleView, TextView balanceView, String balance, AlertDialog.Builder builder, View view) {
        return buildWalletDialog(titleFormat, titleArgs, titleView, balanceView, balance, builder, view);
    }

    public static AlertDialog createPaymentDialog(String titleFormat, Object[] titleArgs, TextView titleView, TextView balanceView, String balance, AlertDialog.Builder builder, View view) {
        return buildWalletDialog(titleFormat, titleArgs, titleView, balanceView, balance, builder, view);
    }

    public static AlertDialog createWalletDialog(String titleFormat, Object[] titleArgs, TextView titleView, TextView balanceView, String balance, AlertDialog.Builder builder, View view) {
        return buildWalletDialog(titleFormat, titleArgs, titleView, balanceView, balance, builder, view);
    }

    // ---- two request parameters at once ---------------------------------------------------------

    /**
     * params.put(firstKey, encryptAes(firstValue)); params.put(secondKey, encryptAes(secondValue)).
     * Used for number + service type, operator + circle, from/to dates, upi mode + vpa.
     */
    public static void putPair(String firstValue, Map<String, String> params, String firstKey, String secondValue, String secondKey) {
        // Each value is encrypted separately and the keys stay plain. An existing key is
        // overwritten, so two calls with the same keys keep only the last values.
        params.put(firstKey, AppUtils.encryptAes(firstValue));
        params.put(secondKey, AppUtils.encryptAes(secondValue));
    }

    /**
     * The same with a numeric second value (a service type or circle id), sent as its decimal text.
     */
    public static void putPair(String firstValue, Map<String, String> params, String firstKey, int secondValue, String secondKey) {
        // The int is turned into decimal text before encryption, so 5 is encrypted as "5".
        putPair(firstValue, params, firstKey, String.valueOf(secondValue), secondKey);
    }

    /**
     * putChargeParams, putDateRange, putParams and putUpiMode forward to the String overload;
     * putDateRange puts fromDate under fromKey and toDate under toKey.
     */
    public static void putChargeParams(String firstValue, Map<String, String> params, String firstKey, String secondValue, String secondKey) {
        putPair(firstValue, params, firstKey, secondValue, secondKey);
    }

    public static void putDateRange(String fromDate, Map<String, String> params, String fromKey, String toDate, String toKey) {
        putPair(fromDate, params, fromKey, toDate, toKey);
    }

    public static void putParams(String firstValue, Map<String, String> params, String firstKey, String secondValue, String secondKey) {
        putPair(firstValue, params, firstKey, secondValue, secondKey);
    }

    public static void putUpiMode(String upiMode, Map<String, String> params, String modeKey, String vpa, String vpaKey) {
        putPair(upiMode, params, modeKey, vpa, vpaKey);
    }

    /**
     * putOperatorParams, putTextAndCode and putTextWithCode use the int overload.
     */
    public static void putOperatorParams(String firstValue, Map<String, String> params, String firstKey, int secondValue, String secondKey) {
        putPair(firstValue, params, firstKey, secondValue, secondKey);
    }

    public static void putTextAndCode(String firstValue, Map<String, String> params, String firstKey, int secondValue, String secondKey) {
        putPair(firstValue, params, firstKey, secondValue, secondKey);
    }

    public static void putTextWithCode(String firstValue, Map<String, String> params, String firstKey, int secondValue, String secondKey) {
        putPair(firstValue, params, firstKey, secondValue, secondKey);
    }

    /**
     * Puts the service id (as a String, which the service screens read with getStringExtra) and
     * the service's name resource id (an int, read with getIntExtra) as two extras.
     */
    public static void putServiceExtras(int serviceId, Intent intent, String idKey, String nameKey, int nameRes) {
        // Service id 12 becomes the extra "12"; reading idKey with getIntExtra would return the
        // default instead.
        intent.putExtra(idKey, String.valueOf(serviceId));
        // The name stays an int resource id and is read back with getIntExtra.
        intent.putExtra(nameKey, nameRes);
    }

    // ---- colours, backgrounds, amounts ----------------------------------------------------------

    public static void setTextColor(Context context, int colorRes, TextView view) {
        // colorRes is a resource id resolved through ContextCompat; a raw colour value passed
        // instead would fail the lookup.
        view.setTextColor(ContextCompat.getColor(context, colorRes));
    }

    /**
     * setTextColorRes and setTextColorResource forward unchanged.
     */
    public static void setTextColorRes(Context context, int colorRes, TextView view) {
        setTextColor(context, colorRes, view);
    }

    public static void setTextColorResource(Context context, int colorRes, TextView view) {
        setTextColor(context, colorRes, view);
    }

    /**
     * Colours a status view and sets its text from a string resource.
     */
    public static void setColorAndText(Context context, int colorRes, TextView view, int stringRes) {
        setTextColor(context, colorRes, view);
        // setText(int) looks the string up, so stringRes must be a string resource id.
        view.setText(stringRes);
    }

    /**
     * setStatusText and setTextColorAndText forward unchanged.
     */
    public static void setStatusText(Context context, int colorRes, TextView view, int stringRes) {
        setColorAndText(context, colorRes, view, stringRes);
    }

    public static void setTextColorAndText(Context context, int colorRes, TextView view, int stringRes) {
        setColorAndText(context, colorRes, view, stringRes);
    }

    /**
     * Sets a drawable resource as the view's background (the profile step separators).
     */
    public static void setBackground(Context context, int drawableRes, Resources.Theme theme, View view) {
        // Resources.getDrawable with a theme needs API 21 or later; a null theme loads the
        // drawable without theme attributes.
        view.setBackground(context.getResources().getDrawable(drawableRes, theme));
    }

    /**
     * setBackgroundFromResource and setDrawable forward unchanged.
     */
    public static void setBackgroundFromResource(Context context, int drawableRes, Resources.Theme theme, View view) {
        setBackground(context, drawableRes, theme, view);
    }

    public static void setDrawable(Context context, int drawableRes, Resources.Theme theme, View view) {
        setBackground(context, drawableRes, theme, view);
    }

    /**
     * Shows an amount as "₹ " and two decimals rounded half up, e.g. 12.345 as "₹ 12.35".
     */
    public static void showAmount(BigDecimal amount, TextView view) {
        // HALF_UP rounds ties away from zero, so -1.005 shows as "₹ -1.01" and 7 as "₹ 7.00";
        // toPlainString keeps exponent notation out of the text.
        view.setText("\u20B9 " + amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
    }

    /** The shop's totals (cart, billing): the number alone with two decimals, which the next screen reads back as the amount (the layout shows the rupee sign beside it). */
    public static void formatAmount(BigDecimal amount, TextView view) {
        // No sign, so the text parses back as a number: 7 becomes "7.00" and 2.675 becomes "2.68".
        view.setText(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
    }

    /**
     * setAmount gives the bare number, but setAmountText below adds the rupee sign through
     * showAmount.
     */
    public static void setAmount(BigDecimal amount, TextView view) {
        formatAmount(amount, view);
    }

    public static void setAmountText(BigDecimal amount, TextView view) {
        showAmount(amount, view);
    }

    // ---- plain strings and numbers --------------------------------------------------------------

    public static String concat(String first, String second) {
        // Plain concatenation: a null part becomes the text "null".
        return first + second;
    }

    public static String buildFileName(String prefix, String timeStamp) {
        // No separator is added between prefix and timeStamp.
        return prefix + timeStamp;
    }

    /**
     * (end - start) * fraction + base; the interpolator passes its segment's start as base, so
     * this is the point fraction of the way from start to end.
     */
    public static float lerp(float end, float start, float fraction, float base) {
        // With end 10, start 4, fraction 0.5 and base 4 the result is 6 * 0.5 + 4 = 7, halfway. A
        // base other than start shifts the result by the difference.
        return (end - start) * fraction + base;
    }
}
