/*
 * Shows an AEPS mini statement built from intent extras: the balance, a list of dated transaction
 * groups, and a flat report layout with one row per transaction. The save, share and print buttons
 * record an action code and then go through a storage-permission check. That check may finish at
 * once or later in the permission callback, and both paths end in generatePdf. generatePdf draws
 * the report layout into a one-page PDF, writes it under Documents/<app name>, and then views,
 * shares or prints it according to the recorded code. The cash-withdrawal button, hidden at start,
 * opens the matching AEPS screen for whichever bank extra arrived.
 */
package com.fennotro.money_transfer.aeps.instant_pay;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.fennotro.edigital_pe.R;
import com.fennotro.money_transfer.aeps.instant_pay.data.InstantPayBank;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatement;
import com.fennotro.money_transfer.aeps.instant_pay.data.MiniStatementDetails;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSActivity;
import com.fennotro.money_transfer.aeps.teldevik.data.TeldevikAEPSBank;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import app.network.AppUtils;
import app.network.DocumentPrinter;
import app.network.MessageType;
import app.network.ViewTagger;

import app.compat.AppGlobals;

import app.activity.PermissionUtils;

import app.aeps.model.AepsMode;

public class ViewStatement extends AppCompatActivity {

    public TextView tvAccountBalance, tvPDFAccountNumber, tvPDFAccountBalance;
    public RelativeLayout emptyView;
    public ListView listView;
    public Button btnSavePDF, btnCashWithdrawal, btnSharePDF;
    public LinearLayout accountNumberLayout, miniStatementLayout, reportView;

    /**
     * Records which button started PDF generation: 0 means none, 1 save-and-view, 2 share, 3
     * print. It is stored in a field because generatePdf may run later, from the permission
     * callback, and must still know the choice.
     */
    public int action = 0;
    public String aadhaarNumber = "", mobileNumber = "";
    /**
     * At most one of the two bank fields is filled from the extras. Both stay null when neither
     * extra is present.
     */
    public InstantPayBank instantPayBank = null;
    public TeldevikAEPSBank teldevikBank = null;
    /**
     * Holds the raw capture of reportView, which generatePdf then replaces with a copy scaled to
     * the page size.
     */
    public Bitmap reportBitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_statement);

        getSupportActionBar().setTitle(R.string.mini_statement);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvAccountBalance = findViewById(R.id.tvAccountBalance);
        emptyView = findViewById(R.id.emptyView);
        listView = findViewById(R.id.listView);
        btnSavePDF = findViewById(R.id.btnSavePDF);
        btnCashWithdrawal = findViewById(R.id.btnCashWithdrawal);
        btnSharePDF = findViewById(R.id.btnSharePDF);
        accountNumberLayout = findViewById(R.id.accountNumberLayout);
        btnCashWithdrawal.setVisibility(View.GONE);

        tvPDFAccountNumber = findViewById(R.id.tvPDFAccountNumber);
        tvPDFAccountBalance = findViewById(R.id.tvPDFAccountBalance);
        miniStatementLayout = findViewById(R.id.miniStatementLayout);
        reportView = findViewById(R.id.reportView);
        LinearLayout pdfLayout = findViewById(R.id.pdfLayout);

        Intent intent = getIntent();
        // All four extras are required. If any is missing, nothing is shown, no report rows are
        // built, and aadhaarNumber, mobileNumber and both bank fields keep their defaults.
        if (intent.hasExtra("balance") && intent.hasExtra("mini_statement") && intent.hasExtra("aadhaar_number") && intent.hasExtra("mobile_number")) {
            tvAccountBalance.setText(getResources().getString(R.string.rupee) + " " + intent.getStringExtra("balance"));

            ArrayList<MiniStatement> miniStatementList = (ArrayList<MiniStatement>) intent.getSerializableExtra("mini_statement");
            ViewStatement.MiniStatementAdapter miniStatementAdapter = new ViewStatement.MiniStatementAdapter(this, R.layout.mini_statement_view, miniStatementList);
            listView.setAdapter(miniStatementAdapter);
            listView.setEmptyView(emptyView);

            // PDF
            if (intent.hasExtra("instant_pay_bank")) {
                instantPayBank = (InstantPayBank) intent.getSerializableExtra("instant_pay_bank");
            } else if (intent.hasExtra("teldevik_bank")) {
                teldevikBank = (TeldevikAEPSBank) intent.getSerializableExtra("teldevik_bank");
            }

            // The account-number row in the report is shown only when the caller passed
            // "account_no".
            if (intent.hasExtra("account_no")) {
                accountNumberLayout.setVisibility(View.VISIBLE);
                tvPDFAccountNumber.setText(intent.getStringExtra("account_no"));
            } else {
                accountNumberLayout.setVisibility(View.GONE);
            }
            tvPDFAccountBalance.setText(intent.getStringExtra("balance"));
            aadhaarNumber = intent.getStringExtra("aadhaar_number");
            mobileNumber = intent.getStringExtra("mobile_number");

            // Flattens the nested statement into report rows, each detail carrying its group's
            // date. For example, two dates holding 3 and 1 entries give 4 rows.
            for (int i = 0; i < miniStatementList.size(); i++) {
                MiniStatement m = miniStatementList.get(i);
                String date = m.getDate();
                ArrayList<MiniStatementDetails> miniStatementDetailsList = m.getDetailsList();
                for (int j = 0; j < miniStatementDetailsList.size(); j++) {
                    MiniStatementDetails miniStatementDetails = miniStatementDetailsList.get(j);
                    String txnType = miniStatementDetails.getTxnType();
                    String amount = miniStatementDetails.getAmount();
                    String narration = miniStatementDetails.getNarration();

                    View view = LayoutInflater.from(this).inflate(R.layout.mini_statement_report_view, null);
                    TextView tvAmount = view.findViewById(R.id.tvAmount);
                    TextView tvDate = view.findViewById(R.id.tvDate);
                    TextView tvNarration = view.findViewById(R.id.tvNarration);

                    // "dd/MM" is reformatted as "dd MMM", so "05/03" becomes "05" plus the default
                    // locale's short name for March. If parsing fails, the date cell is left blank
                    // instead of showing the raw text.
                    String d = "";
                    try {
                        Date splitDate = new SimpleDateFormat("dd/MM").parse(date);
                        d = new SimpleDateFormat("dd MMM").format(splitDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    tvDate.setText(d);
                    // The text is the rupee string, the amount and the transaction type joined by
                    // single spaces.
                    tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount + " " + txnType);
                    tvNarration.setText(narration);

                    // Only the exact string "CR" is coloured green. Any other value, including
                    // "DR" or a lowercase "cr", is coloured red.
                    if (txnType.equals("CR")) {
                        tvAmount.setTextColor(AppGlobals.ColorResolver.getColor(this, R.color.green));
                    } else {
                        tvAmount.setTextColor(AppGlobals.ColorResolver.getColor(this, android.R.color.holo_red_dark));
                    }
                    miniStatementLayout.addView(view);
                }
            }
        }

        ViewTagger.tag(btnSavePDF, btnSharePDF, btnCashWithdrawal);
    }

    /**
     * The chosen screen also receives the cash-withdrawal service mode and the aadhaar and mobile
     * numbers this screen was given.
     */
    public void onCashWithdrawalClick(View view) {
        Intent intent;
        // A Teldevik bank routes to TeldevikAEPSActivity. Otherwise AEPSActivity is opened,
        // carrying the Instant Pay bank when there is one.
        if (teldevikBank != null) {
            intent = new Intent(this, TeldevikAEPSActivity.class);
            intent.putExtra("teldevik_bank", teldevikBank);
        } else {
            intent = new Intent(this, AEPSActivity.class);
            if (instantPayBank != null) {
                intent.putExtra("instant_pay_bank", instantPayBank);
            }
        }
        intent.putExtra("AEPSService", AepsMode.CASH_WITHDRAWAL);
        intent.putExtra("aadhaar_number", aadhaarNumber);
        intent.putExtra("mobile_number", mobileNumber);
        startActivity(intent);
    }

    /**
     * Request code that ties onRequestPermissionsResult back to ensureStoragePermission's request.
     */
    private static final int STORAGE_PERMISSION_CODE = 1234;

    public void onSavePDFClick(View view) {
        action = 1;
        ensureStoragePermission();
    }

    public void onSharePDFClick(View view) {
        action = 2;
        ensureStoragePermission();
    }

    public void onPrintClick(View view) {
        action = 3;
        ensureStoragePermission();
    }

    /**
     * Generates at once when write access is already granted or, from Android Q, not needed because
     * the file goes through MediaStore. Otherwise it requests write and read
     * access together and leaves generation to onRequestPermissionsResult.
     */
    public final void ensureStoragePermission() {
        int permission = AppGlobals.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // From Android Q the permission state is not consulted at all and generation starts
        // immediately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && permission != PackageManager.PERMISSION_GRANTED) {
            // Both branches make the same request, so the rationale result does not change what
            // happens.
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION_CODE);
            } else {
                PermissionUtils.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        STORAGE_PERMISSION_CODE);
            }
        } else {
            generatePdf();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == STORAGE_PERMISSION_CODE) {
            // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE because it comes
            // first in the request. On denial, a warning toast is shown and no PDF is made.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted, generate the PDF
                generatePdf();
            } else {
                AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.permission_denied));
            }
        }
    }

    public final void generatePdf() {
        // reportView must already be laid out with a nonzero size, because createBitmap rejects
        // zero dimensions and this call sits outside the try.
        reportBitmap = Bitmap.createBitmap(reportView.getWidth(), reportView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(reportBitmap);
        reportView.draw(canvas);
        try {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int displayWidth = displayMetrics.widthPixels;
            // The page width is the screen width, and the height keeps the report's aspect ratio,
            // truncated to an int. For example, a 1000×2500 report on a 1080-pixel-wide screen
            // gives a 1080×2700 page.
            int displayHeight = (int) (displayWidth * ((double) reportView.getHeight() / reportView.getWidth()));

            PdfDocument document = new PdfDocument();
            // The whole report goes on one page, page number 1, however long it is.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(displayWidth, displayHeight, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);

            Canvas pageCanvas = page.getCanvas();
            Paint paint = new Paint();
            // Fills the page with the Paint's default colour before the bitmap is drawn, so any
            // transparent pixels in the capture show that colour.
            pageCanvas.drawPaint(paint);
            reportBitmap = Bitmap.createScaledBitmap(reportBitmap, displayWidth, displayHeight, true);
            paint.setColor(Color.BLUE);
            pageCanvas.drawBitmap(reportBitmap, 0, 0, paint);
            document.finishPage(page);

            // The file name is the mini-statement title plus the current day as dd-MM-yyyy. Two
            // saves on the same day therefore use the same name.
            String path = getResources().getString(R.string.mini_statement);
            path += " " + new SimpleDateFormat("dd-MM-yyyy").format(new Date());

            Uri uri;
            OutputStream fos;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, path + ".pdf");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                // The file is stored in Documents/<app name>/ in shared storage, where the system
                // makes it reachable by other apps without a FileProvider.
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(R.string.app_name) + "/");
                uri = resolver.insert(MediaStore.Files.getContentUri("external"), contentValues);
                // If the MediaStore insert returns null, requireNonNull throws here. The outer
                // catch then only prints the stack trace and no action runs.
                fos = resolver.openOutputStream(Objects.requireNonNull(uri));
            } else {
                String myDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getResources().getString(R.string.app_name);
                File file = new File(myDir);
                if (!file.exists()) {
                    // The result of mkdirs is not checked. If the folder cannot be created, the
                    // FileOutputStream constructor throws and the outer catch handles it.
                    file.mkdirs();
                }
                file = new File(myDir, path + ".pdf");
                fos = new FileOutputStream(file);
                // The authority string must match a FileProvider declared for this app. The
                // content URI lets the viewer, share or print target read the file.
                uri = FileProvider.getUriForFile(this, "com.fennotro.edigital_pe.fileprovider", file);
            }

            // The stream is closed before the document, and both are closed before any intent is
            // sent, so the receiving app reads a complete file.
            document.writeTo(fos);
            Objects.requireNonNull(fos).close();
            document.close();

            if (action == 1) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                // setFlags replaces the flags rather than adding to them, so after these two calls
                // only FLAG_GRANT_READ_URI_PERMISSION is set.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no installed app can open a PDF, the exception message is shown as an
                    // error toast.
                    AppUtils.showToast(this, MessageType.ERROR, e.getMessage());
                }
            } else if (action == 2) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser lets the user pick the target app. The read grant flag lets that app
                // open the content URI.
                startActivity(Intent.createChooser(shareIntent, "Share using"));
            } else if (action == 3) {
                DocumentPrinter.printDocument(this, uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds one list row per date group and fills that row's details container with one child view
     * per transaction.
     */
    public class MiniStatementAdapter extends ArrayAdapter<MiniStatement> {

        public Context context;
        public int layoutResId;
        public ArrayList<MiniStatement> miniStatement;

        public MiniStatementAdapter(Context context, int layoutResId, ArrayList<MiniStatement> miniStatement) {
            super(context, layoutResId, miniStatement);
            this.context = context;
            this.layoutResId = layoutResId;
            this.miniStatement = miniStatement;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflating a new row on every call means the details container starts empty. Details
            // are never stacked onto a recycled row that already holds another group's entries.
            View row = LayoutInflater.from(context).inflate(layoutResId, null);

            TextView tvDate = row.findViewById(R.id.tvDate);
            LinearLayout detailsLayout = row.findViewById(R.id.detailsLayout);

            MiniStatement m = miniStatement.get(position);
            String d = "";
            try {
                // Uses the same "dd/MM" to "dd MMM" conversion as the report rows. A blank date is
                // shown if parsing fails.
                Date splitDate = new SimpleDateFormat("dd/MM").parse(m.getDate());
                d = new SimpleDateFormat("dd MMM").format(splitDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tvDate.setText(d);

            ArrayList<MiniStatementDetails> miniStatementDetails = m.getDetailsList();
            for (int i = 0; i < miniStatementDetails.size(); i++) {
                MiniStatementDetails miniStatementDetail = miniStatementDetails.get(i);

                View view = LayoutInflater.from(context).inflate(R.layout.mini_statement_details_view, null);
                TextView tvAmount = view.findViewById(R.id.tvAmount);
                TextView tvNarration = view.findViewById(R.id.tvNarration);

                tvAmount.setText(getResources().getString(R.string.rupee) + " " + miniStatementDetail.getAmount() + " " + miniStatementDetail.getTxnType());
                tvNarration.setText(miniStatementDetail.getNarration());

                // Uses the same colour rule as the report: green only for exactly "CR", red for
                // everything else.
                if (miniStatementDetail.getTxnType().equals("CR")) {
                    tvAmount.setTextColor(AppGlobals.ColorResolver.getColor(context, R.color.green));
                } else {
                    tvAmount.setTextColor(AppGlobals.ColorResolver.getColor(context, android.R.color.holo_red_dark));
                }
                detailsLayout.addView(view);
            }

            return row;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
