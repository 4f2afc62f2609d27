/*
 * Fetches and shows a balance summary for a chosen date range, next to the signed-in user's
 * details and photo. onCreate fills both date fields with the current day, writes the user's name,
 * id and mobile from AppUtils.currentUser, and calls loadReport. loadReport turns the dd/MM/yyyy
 * fields into yyyy-MM-dd, encrypts them and sends an ApiRequest; onSearchClick calls it again.
 * onResponse parses the reply into eight titled amounts for displaySummary, which rebuilds the
 * grid and sizes its cells once layout is done. The date-click handlers open a DatePickerDialog
 * seeded from the field's text, and onProfileLoaded starts ImageLoadTask to load the photo.
 */
package com.fennotro.reports;

import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.internal.firebase_auth_api.g8_2;
import com.fennotro.AppConfig;
import com.fennotro.FormInputHelper;
import com.fennotro.edigital_pe.R;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

import app.util.ValidationUtils;
import androidx.appcompat.app.AppCompatActivity;
import app.network.ApiRequest;
import app.network.ApiUrls;
import app.network.AppUtils;
import app.network.MessageType;
import app.network.MoneyTransferListener;
import app.network.ResponseListener2;
import app.network.ViewUtils;

/**
 * Shows a balance summary for a date range that defaults to today, plus the current user's name,
 * id, mobile number and photo. Report data arrives through onResponse.
 */
public class TodaysSalesReport extends AppCompatActivity implements ResponseListener2, MoneyTransferListener {

    /**
     * Date range inputs in dd/MM/yyyy form; loadReport reads them, and the date-click handlers
     * both read and overwrite them.
     */
    public EditText fromDate, toDate;
    public Button searchButton;
    public TextView customerName, userId, mobileNumber;
    /**
     * Cleared and refilled by every displaySummary call.
     */
    public GridLayout salesGrid;
    /**
     * Receives the bitmap produced by ImageLoadTask.
     */
    public ImageView photo;

    @Override
    public void onResponse(String message, boolean isError) {
        // Only payload responses are drawn; when isError is true nothing happens here. A body of
        // exactly "1" shows a failure toast, and any other body is parsed as a JSON object.
        if(!isError) {
            if(message.equals("1")) {
                AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.failed_to_get_data));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    // getString throws JSONException when a key is missing; the outer catch then
                    // swallows it, so displaySummary is skipped and the grid keeps its previous
                    // cells.
                    String openingBalance = jsonObject.getString("opening_balance");
                    String closingBalance = jsonObject.getString("closing_balance");
                    String totalRecharge = jsonObject.getString("total_recharge");
                    String addBalance = jsonObject.getString("add_balance");
                    String transferAmount = jsonObject.getString("transfer_amt");
                    String refundAmount = jsonObject.getString("refund_amt");
                    String commission = jsonObject.getString("commission");
                    String extraCharges = jsonObject.getString("surcharge");

                    BigDecimal openingBalanceAmount, closingBalanceAmount, addBalanceAmount, transferAmountAmount, refundAmountAmount, commissionAmount, totalRechargeAmount, extraChargesAmount;

                    // Each amount is parsed on its own, so one malformed field such as "abc"
                    // becomes zero and shows as 0.00 while the others still display.
                    try {
                        openingBalanceAmount = new BigDecimal(openingBalance);
                    } catch (Exception e) {
                        openingBalanceAmount = BigDecimal.ZERO;
                    }

                    try {
                        closingBalanceAmount = new BigDecimal(closingBalance);
                    } catch (Exception e) {
                        closingBalanceAmount = BigDecimal.ZERO;
                    }

                    try {
                        totalRechargeAmount = new BigDecimal(totalRecharge);
                    } catch (Exception e) {
                        totalRechargeAmount = BigDecimal.ZERO;
                    }

                    try {
                        addBalanceAmount = new BigDecimal(addBalance);
                    } catch (Exception e) {
                        addBalanceAmount = BigDecimal.ZERO;
                    }

                    try {
                        transferAmountAmount = new BigDecimal(transferAmount);
                    } catch (Exception e) {
                        transferAmountAmount = BigDecimal.ZERO;
                    }

                    try {
                        refundAmountAmount = new BigDecimal(refundAmount);
                    } catch (Exception e) {
                        refundAmountAmount = BigDecimal.ZERO;
                    }

                    try {
                        commissionAmount = new BigDecimal(commission);
                    } catch (Exception e) {
                        commissionAmount = BigDecimal.ZERO;
                    }

                    try {
                        extraChargesAmount = new BigDecimal(extraCharges);
                    } catch (Exception e) {
                        extraChargesAmount = BigDecimal.ZERO;
                    }

                    // Rows are added in a fixed order, which is the order the grid shows them:
                    // opening, closing, added balance, transfer, recharge, refund, commission,
                    // surcharge. This differs from the order in which the keys are read above.
                    ArrayList<HashMap<String, String>> reportData = new ArrayList<>();

                    HashMap<String, String> openingBalanceMap = new HashMap<>();
                    openingBalanceMap.put("title", getResources().getString(R.string.opening_balance));
                    // setScale(2, HALF_UP) rounds to two decimals, and toPlainString avoids
                    // exponent notation: "12.345" shows as 12.35, "7" as 7.00 and "1E+3" as
                    // 1000.00.
                    openingBalanceMap.put("value", openingBalanceAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    reportData.add(openingBalanceMap);

                    HashMap<String, String> closingBalanceMap = new HashMap<>();
                    closingBalanceMap.put("title", getResources().getString(R.string.closing_balance));
                    closingBalanceMap.put("value", closingBalanceAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    reportData.add(closingBalanceMap);

                    HashMap<String, String> addBalanceMap = new HashMap<>();
                    addBalanceMap.put("title", getResources().getString(R.string.add_balance));
                    addBalanceMap.put("value", addBalanceAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    reportData.add(addBalanceMap);

                    HashMap<String, String> transferAmountMap = new HashMap<>();
                    transferAmountMap.put("title", getResources().getString(R.string.balance_transfer));
                    transferAmountMap.put("value", transferAmountAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    reportData.add(transferAmountMap);

                    HashMap<String, String> totalRechargeMap = new HashMap<>();
                    totalRechargeMap.put("title", getResources().getString(R.string.total_recharge));
                    totalRechargeMap.put("value", totalRechargeAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    reportData.add(totalRechargeMap);

                    HashMap<String, String> refundAmountMap = new HashMap<>();
                    refundAmountMap.put("title", getResources().getString(R.string.add_old_refund));
                    refundAmountMap.put("value", refundAmountAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    reportData.add(refundAmountMap);

                    HashMap<String, String> commissionMap = new HashMap<>();
                    commissionMap.put("title", getResources().getString(R.string.commission));
                    commissionMap.put("value", commissionAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    reportData.add(commissionMap);

                    HashMap<String, String> extraChargesMap = new HashMap<>();
                    extraChargesMap.put("title", getResources().getString(R.string.surcharge));
                    extraChargesMap.put("value", extraChargesAmount.setScale(2, RoundingMode.HALF_UP).toPlainString());
                    reportData.add(extraChargesMap);

                    // Reached only when all eight keys were present.
                    displaySummary(reportData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The photo is requested only when the callback reports success and the user's photo file name
     * is non-blank. The URL is AppConfig.PHOTO_BASE_URL with that file name appended.
     */
    @Override
    public void onProfileLoaded(Boolean flag) {
        if (flag) {
            if(!AppUtils.currentUser.getPhoto_file().trim().equals("")) {
                new TodaysSalesReport.ImageLoadTask().execute(AppConfig.PHOTO_BASE_URL + AppUtils.currentUser.getPhoto_file());
            }
        }
    }

    /**
     * Downloads one image in doInBackground and sets it on photo in onPostExecute, which AsyncTask
     * runs on the UI thread. Only the first URL passed to execute is used.
     */
    public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(String... urls) {
            // A failure to open or decode leaves bitmap null, and onPostExecute passes that null
            // to setImageBitmap, which clears the ImageView.
            Bitmap bitmap = null;
            try {
                URL url = new URL(urls[0]);
                InputStream input = url.openStream();
                bitmap = BitmapFactory.decodeStream(input);
            } catch(Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            photo.setImageBitmap(bitmap);
        }
    }

    /**
     * Replaces the grid's children with one inflated sales_report_view per map, in list order,
     * reading each map's "title" and "value" keys. Cell sizes are set later in a listener that
     * runs after layout, because the grid's width and height are only known once it has been laid
     * out.
     */
    public final void displaySummary(ArrayList<HashMap<String, String>> reportData) {
        // Clearing first stops a repeated search from appending a second set of cells.
        salesGrid.removeAllViews();
        for (final HashMap<String, String> item : reportData) {
            final View reportView = LayoutInflater.from(this).inflate(R.layout.sales_report_view, null);

            TextView tvTitle = reportView.findViewById(R.id.tvTitle);
            TextView tvAmount = reportView.findViewById(R.id.tvAmount);

            tvTitle.setText(item.get("title").toString());
            tvAmount.setText(item.get("value").toString());

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);

            // The cell is added with default parameters; its real size is assigned in
            // onGlobalLayout below.
            salesGrid.addView(reportView);
        }
        salesGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once: setting the cells' sizes lays the grid out again, which would call this again.
                salesGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Give every cell an equal share of the grid's width and height
                int gridWidth = salesGrid.getWidth();
                int gridHeight = salesGrid.getHeight();
                int columnCount = salesGrid.getColumnCount();
                int rowCount = salesGrid.getRowCount();
                // Integer division: a 1000 px wide grid with 2 columns gives 500 px per cell, and
                // a 1001 px grid also gives 500, leaving the remainder unused.
                int cellWidth = gridWidth / columnCount;
                int cellHeight = gridHeight / rowCount;

                for (int row = 0; row < rowCount; row++) {
                    for (int column = 0; column < columnCount; column++) {
                        // Children are stored in row-major order, so with 2 columns the cell at
                        // row 1, column 1 is child 3.
                        View view = salesGrid.getChildAt(row * columnCount + column);
                        GridLayout.LayoutParams params = (GridLayout.LayoutParams) view.getLayoutParams();
                        // Subtracting 10 leaves room for the 5 px margin on each side, so in the
                        // example above 490 plus the margins fills the 500 px share.
                        params.width = cellWidth - 10;
                        params.height = cellHeight - 10;
                        params.setMargins(5, 5, 5, 5);
                        salesGrid.getChildAt(row * columnCount + column).setLayoutParams(params);
                    }
                }
            }
        });
    }

    /**
     * Builds the request from the two date fields. A non-empty dd/MM/yyyy value is reformatted as
     * yyyy-MM-dd; a field that is empty or fails to parse keeps the empty initial string. Both
     * keys are always put in the map.
     */
    public final void loadReport() {
        final HashMap<String, String> map = new HashMap<>();
        String sFromDate = "";
        String sToDate = "";
        if (!ValidationUtils.textEquals(fromDate, "")) {
            Date selectedFromDate = null;
            try {
                // SimpleDateFormat is lenient by default, so out-of-range parts roll over instead
                // of failing: day 32 moves into the following month.
                selectedFromDate = new SimpleDateFormat("dd/MM/yyyy").parse(fromDate.getText().toString().trim());
                sFromDate = new SimpleDateFormat("yyyy-MM-dd").format(selectedFromDate);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        if(!ValidationUtils.textEquals(toDate, "")) {
            Date selectedToDate = null;
            try {
                selectedToDate = new SimpleDateFormat("dd/MM/yyyy").parse(toDate.getText().toString().trim());
                sToDate = new SimpleDateFormat("yyyy-MM-dd").format(selectedToDate);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
        // The yyyy-MM-dd text, not the displayed dd/MM/yyyy text, is what goes through
        // AppUtils.encryptAes.
        map.put("from_date", AppUtils.encryptAes(sFromDate));
        map.put("to_date", AppUtils.encryptAes(sToDate));
        new ApiRequest(this, this, ApiUrls.TODAYS_SALES_REPORT, map, this, Boolean.TRUE).execute();
    }

    /**
     * Order matters here. The views must be looked up before the date defaults and user details
     * are written to them, and loadReport runs last because it reads the date fields that were
     * just filled.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todays_sales_report);

        getSupportActionBar().setTitle(R.string.todays_sales_report);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fromDate = findViewById(R.id.txtFromDate);
        toDate = findViewById(R.id.txtToDate);
        searchButton = findViewById(R.id.btnSearch);

        customerName = findViewById(R.id.tvCustomerName);
        userId = findViewById(R.id.tvUserID);
        mobileNumber = findViewById(R.id.tvMobileNumber);
        salesGrid = findViewById(R.id.grid_layout);
        photo = findViewById(R.id.ivPhoto);

        // Both fields start on the current day, so the first request covers a single day.
        fromDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        toDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        // Reads AppUtils.currentUser, which must already be set when this activity is created. The
        // values are copied once and are not refreshed.
        customerName.setText(AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
        userId.setText(AppUtils.currentUser.getId());
        mobileNumber.setText(AppUtils.currentUser.getMobile());

        new g8_2(this, this,this, Boolean.FALSE, 5).e();
        ViewUtils.prepareViews(fromDate, toDate, searchButton);
        loadReport();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Opens a picker at the date currently in fromDate, or at the current day when the field is
     * empty; a parse failure is resolved through FormInputHelper.dateFromParseError. The chosen
     * date is written back as dd/MM/yyyy, but the report is not reloaded until search is pressed.
     */
    public void onFromDateClick(View view) {
        final Calendar cldr = Calendar.getInstance();
        if (!ValidationUtils.textEquals(fromDate, "")) {
            Date selectedFromDate = null;
            try {
                selectedFromDate = new SimpleDateFormat("dd/MM/yyyy").parse(fromDate.getText().toString().trim());
            } catch (ParseException e) {
                selectedFromDate = FormInputHelper.dateFromParseError(e);
            }
            cldr.setTime(selectedFromDate);
        }
        final int year = cldr.get(Calendar.YEAR);
        final int month = cldr.get(Calendar.MONTH);
        final int day = cldr.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog picker = new DatePickerDialog(TodaysSalesReport.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay) {
                Date d = null;
                try {
                    // DatePicker months are zero-based, hence mMonth + 1: choosing the first month
                    // gives mMonth 0 and the text "1". The rebuilt string is parsed so
                    // FormInputHelper.formatDate can produce the field's text from a Date.
                    d = new SimpleDateFormat("dd/MM/yyyy").parse(mDay + "/" + (mMonth + 1) + "/" + mYear);
                } catch (ParseException e) {
                    d = FormInputHelper.dateFromParseError(e);
                }
                String sDate = FormInputHelper.formatDate("dd/MM/yyyy", d);
                fromDate.setText(sDate);
            }
        }, year, month, day);
        // Display is left to FormInputHelper.showMaxDatePicker, which receives both the inner
        // DatePicker and the dialog.
        FormInputHelper.showMaxDatePicker(picker.getDatePicker(), picker);
    }

    /**
     * Same flow as onFromDateClick, applied to toDate.
     */
    public void onToDateClick(View view) {
        final Calendar cldr = Calendar.getInstance();
        if (!ValidationUtils.textEquals(toDate, "")) {
            Date selectedToDate = null;
            try {
                selectedToDate = new SimpleDateFormat("dd/MM/yyyy").parse(toDate.getText().toString().trim());
            } catch (ParseException e) {
                selectedToDate = FormInputHelper.dateFromParseError(e);
            }
            cldr.setTime(selectedToDate);
        }
        final int year = cldr.get(Calendar.YEAR);
        final int month = cldr.get(Calendar.MONTH);
        final int day = cldr.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog picker = new DatePickerDialog(TodaysSalesReport.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay) {
                Date d = null;
                try {
                    d = new SimpleDateFormat("dd/MM/yyyy").parse(mDay + "/" + (mMonth + 1) + "/" + mYear);
                } catch (ParseException e) {
                    d = FormInputHelper.dateFromParseError(e);
                }
                String todDate = FormInputHelper.formatDate("dd/MM/yyyy", d);
                toDate.setText(todDate);
            }
        }, year, month, day);
        FormInputHelper.showMaxDatePicker(picker.getDatePicker(), picker);
    }

    /**
     * Reloads using whatever the two date fields hold at this moment.
     */
    public void onSearchClick(View view) {
        loadReport();
    }
}
