/*
 * Static, stateless helpers that the screens call to read trimmed text from input widgets, compare
 * or measure it, copy it into Intent extras or request-parameter maps, build short strings, and
 * recover from date-parse errors. Many methods share one body and differ only in name or in the
 * widget type they accept. Each reader calls getText().toString().trim(), so leading and trailing
 * whitespace never reaches a comparison, a length, an extra or a map. The map-filling methods
 * store the value returned by AppUtils.encryptAes rather than the raw text.
 */
package com.fennotro;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.mukesh.OtpView;
import com.fennotro.other_services.EditMember;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

import app.network.AppUtils;

public final class FormInputHelper {
    
    /**
     * True only when the trimmed text passes AppUtils.isValidMobileNumber, so a field holding any
     * non-number text still returns false.
     */
    public static boolean hasText(EditText editText) {
        return AppUtils.isValidMobileNumber(editText.getText().toString().trim());
    }
    
    public static boolean hasText(TextInputEditText textInputEditText) {
        return AppUtils.isValidMobileNumber(textInputEditText.getText().toString().trim());
    }
    
    /**
     * Exact and case-sensitive after trimming: " Yes " matches "Yes", but "yes" does not.
     */
    public static boolean textEquals(AutoCompleteTextView textView, String expected) {
        return textView.getText().toString().trim().equals(expected);
    }
    
    public static boolean textEquals(TextInputEditText textInputEditText, String expected) {
        return textInputEditText.getText().toString().trim().equals(expected);
    }
    
    public static boolean otpEquals(OtpView otpView, String expected) {
        return otpView.getText().toString().trim().equals(expected);
    }
    
    /**
     * Counts characters after trimming, so " 1234 " gives 4 and an all-blank field gives 0.
     */
    public static int getTextLength(TextInputEditText textInputEditText) {
        return textInputEditText.getText().toString().trim().length();
    }
    
    public static int getOtpLength(OtpView otpView) {
        return otpView.getText().toString().trim().length();
    }
    
    /**
     * String.valueOf turns a null textValue into "null", which adds 4; for example "AB" with
     * otpLength 6 gives 8.
     */
    public static int addLength(String textValue, int otpLength) {
        return String.valueOf(textValue).length() + otpLength;
    }
    
    /**
     * initialCapacity only sizes the buffer; for example prefix "Code:" and totalLength 6 give
     * "Code:6".
     */
    public static String buildText(int initialCapacity, String prefix, int totalLength) {
        return new StringBuilder(initialCapacity).append(prefix).append(totalLength).toString();
    }
    
    /** A mobile number is ten digits starting with 6 to 9 (see AppUtils.isValidMobileNumber). */
    public static boolean isValidMobile(EditText editText) {
        return AppUtils.isValidMobileNumber(editText.getText().toString().trim());
    }

    public static String getTrimmedText(AutoCompleteTextView textView) {
        return textView.getText().toString().trim();
    }
    
    public static String getTrimmedText(EditText editText) {
        return editText.getText().toString().trim();
    }
    
    public static String getTrimmedText(TextView textView) {
        return textView.getText().toString().trim();
    }
    
    public static String getTrimmedText(TextInputEditText textInputEditText) {
        return textInputEditText.getText().toString().trim();
    }
    
    /**
     * Puts the encrypted field text under key and separately returns the encrypted form of
     * encodedTextValue, which is not added to params.
     */
    public static String putTextAndReturnEncoded(TextInputEditText textInputEditText, HashMap params, String key, String encodedTextValue) {
        params.put(key, AppUtils.encryptAes(textInputEditText.getText().toString().trim()));
        return AppUtils.encryptAes(encodedTextValue);
    }
    
    /**
     * For example "Rs " and 50 give "Rs 50".
     */
    public static String concatWithInt(String prefix, int value) {
        return prefix + value;
    }
    
    public static String concatThree(String first, String second, String third) {
        return first + second + third;
    }
    
    /**
     * A new SimpleDateFormat is built on each call with the default locale; "dd/MM/yyyy" on 5
     * March 2000 gives "05/03/2000".
     */
    public static String formatDate(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }
    
    /**
     * Appends to the caller's builder, so any text already in sb comes back in front of the four
     * parts and stays there afterwards.
     */
    public static String appendFour(StringBuilder sb, String first, String second, String third, String fourth) {
        sb.append(first);
        sb.append(second);
        sb.append(third);
        sb.append(fourth);
        return sb.toString();
    }
    
    /**
     * setScale rounds with the given mode, so 12.345 at scale 2 with HALF_UP becomes "12.35";
     * toPlainString writes 1E+3 as "1000", never in exponent form.
     */
    public static String appendScaled(BigDecimal bigDecimal, int scale, RoundingMode roundingMode, StringBuilder sb, String suffix) {
        sb.append(bigDecimal.setScale(scale, roundingMode).toPlainString());
        sb.append(suffix);
        return sb.toString();
    }
    
    /**
     * Appends the parser's position description, then the suffix, to the caller's builder and
     * returns its whole content.
     */
    public static String appendParserPosition(XmlPullParser parser, StringBuilder sb, String suffix) {
        sb.append(parser.getPositionDescription());
        sb.append(suffix);
        return sb.toString();
    }
    
    /**
     * Prints the stack trace and falls back to the current time, so a failed parse yields today's
     * date.
     */
    public static Date dateFromParseError(ParseException e) {
        e.printStackTrace();
        return new Date();
    }
    
    /**
     * The string is resolved from resourceContext but the toast is shown on context; the two may
     * be different objects.
     */
    public static void showResourceMessage(Context resourceContext, int resId, Context context, Integer messageType) {
        AppUtils.showToast(context, messageType, resourceContext.getResources().getString(resId));
    }
    
    /**
     * The limit is set before show(), so days after the current moment are already disabled when
     * the dialog appears.
     */
    public static void showMaxDatePicker(DatePicker datePicker, DatePickerDialog dialog) {
        datePicker.setMaxDate(System.currentTimeMillis());
        dialog.show();
    }
    
    /**
     * Stores the trimmed text as a String extra under key, replacing any earlier extra with that
     * key.
     */
    public static void putTextExtra(EditText editText, Intent intent, String key) {
        intent.putExtra(key, editText.getText().toString().trim());
    }
    
    public static void putTextExtra(TextView textView, Intent intent, String key) {
        intent.putExtra(key, textView.getText().toString().trim());
    }
    
    public static void putTextExtra(TextInputEditText textInputEditText, Intent intent, String key) {
        intent.putExtra(key, textInputEditText.getText().toString().trim());
    }

    public static void putInputExtra(TextInputEditText textInputEditText, Intent intent, String key) {
        intent.putExtra(key, textInputEditText.getText().toString().trim());
    }
    
    public static void putEncodedText(TextInputEditText textInputEditText, HashMap params, String key) {
        params.put(key, AppUtils.encryptAes(textInputEditText.getText().toString().trim()));
    }
    
    /**
     * Loads the drawable through member's resources with the given theme and sets it as the view's
     * background.
     */
    public static void setBackgroundFromResource(EditMember member, int mipmap, Resources.Theme theme, View view) {
        view.setBackground(member.getResources().getDrawable(mipmap, theme));
    }
    
    /**
     * For example "12", ':' and "30" append "12:30" to sb.
     */
    public static void appendThree(StringBuilder sb, String first, char separator, String second) {
        sb.append(first);
        sb.append(separator);
        sb.append(second);
    }
    
    /**
     * Uses the same rounding as appendScaled but writes the result into the TextView instead of a
     * builder.
     */
    public static void setScaledText(BigDecimal bigDecimal, int scale, RoundingMode roundingMode, TextView textView) {
        textView.setText(bigDecimal.setScale(scale, roundingMode).toPlainString());
    }

    // Outlined text helpers of the money-transfer screens: the *Equals and get*Text forms compare
    // or return the trimmed text, put* store the trimmed text encrypted with AppUtils.encryptAes
    // (as putEncodedText does), and the parse-error forms log and fall back to now.
    public static boolean autoCompleteTextEquals(AutoCompleteTextView textView, String expected) {
        return textView.getText().toString().trim().equals(expected);
    }

    public static boolean dropdownTextEquals(AutoCompleteTextView textView, String expected) {
        return textView.getText().toString().trim().equals(expected);
    }

    public static boolean editTextEquals(TextInputEditText textInputEditText, String expected) {
        return textInputEditText.getText().toString().trim().equals(expected);
    }

    public static int textLength(TextInputEditText textInputEditText) {
        return textInputEditText.getText().toString().trim().length();
    }

    public static String getAutoCompleteText(AutoCompleteTextView textView) {
        return textView.getText().toString().trim();
    }

    public static String getAutoCompleteTrimmedText(AutoCompleteTextView textView) {
        return textView.getText().toString().trim();
    }

    public static String getTrimmedAutoCompleteText(AutoCompleteTextView textView) {
        return textView.getText().toString().trim();
    }

    public static String getDropdownText(AutoCompleteTextView textView) {
        return textView.getText().toString().trim();
    }

    public static String getTrimmedDropdownText(AutoCompleteTextView textView) {
        return textView.getText().toString().trim();
    }

    public static String getInputText(AutoCompleteTextView textView) {
        return textView.getText().toString().trim();
    }

    public static String getFieldText(TextInputEditText textInputEditText) {
        return textInputEditText.getText().toString().trim();
    }

    /**
     * Same body as putEncodedText and putFieldValue: the map receives the encrypted trimmed text,
     * never the raw text.
     */
    public static void putText(TextInputEditText textInputEditText, HashMap params, String key) {
        params.put(key, AppUtils.encryptAes(textInputEditText.getText().toString().trim()));
    }

    public static void putFieldValue(TextInputEditText textInputEditText, HashMap params, String key) {
        params.put(key, AppUtils.encryptAes(textInputEditText.getText().toString().trim()));
    }

    public static void putEditTextExtra(TextInputEditText textInputEditText, Intent intent, String key) {
        intent.putExtra(key, textInputEditText.getText().toString().trim());
    }

    public static void putTextViewExtra(TextView textView, Intent intent, String key) {
        intent.putExtra(key, textView.getText().toString().trim());
    }

    /**
     * These four parse-error methods share one body with dateFromParseError: log the error and
     * return now.
     */
    public static Date onParseError(ParseException e) {
        e.printStackTrace();
        return new Date();
    }

    public static Date onDateParseError(ParseException e) {
        e.printStackTrace();
        return new Date();
    }

    // Outlined helpers of the profile and member screens (same shapes as the ones above).
    public static Date dateOnParseError(ParseException e) {
        e.printStackTrace();
        return new Date();
    }

    public static Date handleParseError(ParseException e) {
        e.printStackTrace();
        return new Date();
    }

    /**
     * Same as setBackgroundFromResource; the resources come from member, not from the view.
     */
    public static void setBackgroundDrawable(EditMember member, int drawableRes, Resources.Theme theme, View view) {
        view.setBackground(member.getResources().getDrawable(drawableRes, theme));
    }

    /** Limits the picker to today, then shows the dialog (as showMaxDatePicker). */
    public static void showDatePicker(DatePicker datePicker, DatePickerDialog dialog) {
        datePicker.setMaxDate(System.currentTimeMillis());
        dialog.show();
    }

    public static String trimmedText(TextInputEditText textInputEditText) {
        return textInputEditText.getText().toString().trim();
    }

    /**
     * Reads a plain EditText, unlike the AutoCompleteTextView overload of the same name.
     */
    public static String getInputText(EditText editText) {
        return editText.getText().toString().trim();
    }

    public static String getTextValue(TextView textView) {
        return textView.getText().toString().trim();
    }

    public static boolean selectionEquals(AutoCompleteTextView textView, String expected) {
        return textView.getText().toString().trim().equals(expected);
    }
}
