/*
 * Shows the result of a card transaction passed in through intent extras and exports the on-screen
 * receipt as a one-page PDF that is then opened, shared or printed. The three menu items and
 * onPrintClick first store an action code in pendingAction and then call requestStoragePermission.
 * That method either asks for storage permission (below Android 10, when write access is not
 * granted) or calls exportReceiptPdf at once. A grant arriving in onRequestPermissionsResult under
 * code 1234 resumes the export. exportReceiptPdf reads pendingAction only after the file is
 * written, so the code must be set before the export starts.
 */
package com.fennotro.money_transfer.matm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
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
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.fennotro.edigital_pe.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import app.network.AppUtils;
import app.network.DocumentPrinter;
import app.network.MessageType;

import app.activity.PermissionUtils;

import app.compat.AppGlobals;

public class MATMReceipt extends AppCompatActivity {

    /**
     * All are bound in onCreate; the text of transactionIdText later also serves as the PDF file
     * name.
     */
    public TextView serviceText, dateText, amountText, balanceText, bankText, cardNumberText, cardTypeText, statusText, bankRrnText, transactionIdText, typeText, transactionTypeText, terminalIdText, messageText;
    public LinearLayout amountLayout, balanceLayout, receiptLayout, typeLayout, terminalIdLayout;
    /**
     * Holds the full-size snapshot of receiptLayout, then is replaced by the copy scaled to the
     * PDF page size.
     */
    public Bitmap bitmap;

    // 0 = none, 1 = download, 2 = share, 3 = print
    public int pendingAction = 0;

    /**
     * Convert Layout to Bitmap and export as PDF.
     */
    public final void exportReceiptPdf() {
        // The size comes from the laid-out view, so export only works once the receipt is on
        // screen; Bitmap.createBitmap rejects a zero width or height.
        int receiptViewWidth = receiptLayout.getWidth();
        int receiptViewHeight = receiptLayout.getHeight();

        // Create bitmap from the receipt view
        bitmap = Bitmap.createBitmap(receiptViewWidth, receiptViewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        receiptLayout.draw(canvas);

        try {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // Calculate proper aspect ratio
            double screenWidth = displayMetrics.widthPixels;
            // The page takes the full screen width and keeps the receipt's proportions: a 720 x
            // 1800 receipt on a 1080-pixel-wide screen gives divide 2.5 and a 1080 x 2700 page.
            double divide = (double) receiptViewHeight / (double) receiptViewWidth;
            int scaledViewHeight = (int) (screenWidth * divide);

            PdfDocument myaux = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder((int) screenWidth, scaledViewHeight, 1).create();
            PdfDocument.Page myPage = myaux.startPage(pageInfo);

            Canvas pdfCanvas = myPage.getCanvas();
            Paint paint = new Paint();
            // Fills the whole page with the Paint's default colour; the bitmap drawn next covers
            // the same area.
            pdfCanvas.drawPaint(paint);

            // Scale bitmap to fit PDF page
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) screenWidth, scaledViewHeight, true);
            paint.setColor(Color.BLUE);
            pdfCanvas.drawBitmap(bitmap, 0, 0, paint);

            // Finish the page
            myaux.finishPage(myPage);

            // The transaction ID becomes the file name, so exporting the same receipt again
            // targets the same name.
            String fileName = transactionIdText.getText().toString().trim();
            OutputStream fos;
            Uri uri;

            // From Android 10 the file is inserted through MediaStore under Documents/<app name>/,
            // which needs no storage permission; this is why requestStoragePermission skips the
            // request on those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".pdf");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(R.string.app_name) + "/");

                Uri collection = MediaStore.Files.getContentUri("external");
                // insert can return null; requireNonNull then throws into the catch below, so
                // nothing is written and no action runs.
                uri = resolver.insert(collection, contentValues);
                fos = resolver.openOutputStream(Objects.requireNonNull(uri));

            } else {
                // Older versions write straight into the public Documents folder, which needs the
                // WRITE_EXTERNAL_STORAGE grant, and create the app's subfolder if it is missing.
                String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getResources().getString(R.string.app_name);
                File dir = new File(filePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // FileOutputStream replaces any existing file with this name.
                File file = new File(filePath, fileName + ".pdf");
                fos = new FileOutputStream(file);

                // A FileProvider content URI is used so that the viewer, share target or printer
                // can read the file through the URI read grant.
                uri = FileProvider.getUriForFile(this, "com.fennotro.edigital_pe.fileprovider", file);
            }

            // The stream is closed before any action runs, so the receiving app gets a complete
            // file.
            myaux.writeTo(fos);
            Objects.requireNonNull(fos).close();
            myaux.close();

            // 1 opens the PDF in a viewer, 2 offers a share chooser and 3 prints it; with 0 or any
            // other value the file is only saved. pendingAction keeps its value after the export.
            if (pendingAction == 1) {
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.setDataAndType(uri, "application/pdf");
                pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                try {
                    startActivity(pdfIntent);
                } catch (ActivityNotFoundException e) {
                    // With no PDF viewer installed, the user gets an error toast; the saved file
                    // stays in place.
                    AppUtils.showToast(this, MessageType.ERROR, getResources().getString(R.string.no_application_available_to_view_pdf));
                }

            } else if (pendingAction == 2) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share using"));

            } else if (pendingAction == 3) {
                DocumentPrinter.printDocument(this, uri);
            }

        } catch (Exception e) {
            // Any failure while drawing, writing or dispatching is only logged; the user sees no
            // message.
            e.printStackTrace();
        }
    }

    /**
     * Below Android 10, when write access is missing, this requests write and read storage
     * permission under code 1234 and returns; the export then waits for
     * onRequestPermissionsResult. In every other case it exports immediately.
     */
    public final void requestStoragePermission() {
        String permissionToRequest;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && AppGlobals.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionToRequest = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                PermissionUtils.requestPermissions(this, new String[]{
                        permissionToRequest,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 1234);
            } else {
                permissionToRequest = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                PermissionUtils.requestPermissions(this, new String[]{
                        permissionToRequest,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, 1234);
            }
        } else {
            exportReceiptPdf();
        }
    }

    /**
     * Binds the views, stamps the current time as the default date, then fills the receipt only
     * when all ten required extras are present. The optional extras Type, TerminalId and BalAmount
     * hide their rows when absent, and TransDate replaces the stamped time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matmreceipt);

        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        serviceText = (TextView) findViewById(R.id.tvService);
        dateText = (TextView) findViewById(R.id.tvDate);
        amountLayout = (LinearLayout) findViewById(R.id.amountLayout);
        amountText = (TextView) findViewById(R.id.tvAmount);
        balanceText = (TextView) findViewById(R.id.tvAccountBalance);
        bankText = (TextView) findViewById(R.id.tvBank);
        cardNumberText = (TextView) findViewById(R.id.tvCardNumber);
        cardTypeText = (TextView) findViewById(R.id.tvCardType);
        balanceLayout = (LinearLayout) findViewById(R.id.balanceLayout);
        statusText = (TextView) findViewById(R.id.tvStatus);
        bankRrnText = (TextView) findViewById(R.id.tvBankRRN);
        transactionIdText = (TextView) findViewById(R.id.tvTransactionID);
        typeText = (TextView) findViewById(R.id.tvType);
        transactionTypeText = (TextView) findViewById(R.id.tvTransactionType);
        terminalIdText = (TextView) findViewById(R.id.tvTerminalID);
        messageText = (TextView) findViewById(R.id.tvMessage);
        receiptLayout = (LinearLayout) findViewById(R.id.linear_layout);
        typeLayout = (LinearLayout) findViewById(R.id.typeLayout);
        terminalIdLayout = (LinearLayout) findViewById(R.id.terminalIDLayout);

        // 12-hour clock with an AM/PM marker; this value stays on the receipt unless a TransDate
        // extra arrives.
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
        dateText.setText(sdf.format(new Date()));

        Intent intent = getIntent();
        // If any one of these ten extras is missing, no field is filled and every optional row
        // stays visible.
        if (intent.hasExtra("SERVICE") && intent.hasExtra("status") && intent.hasExtra("message") && intent.hasExtra("TransAmount") && intent.hasExtra("BankRrn") && intent.hasExtra("TxnId") && intent.hasExtra("TransType") && intent.hasExtra("CardNumber") && intent.hasExtra("CardType") && intent.hasExtra("BankName")) {
            String service = intent.getStringExtra("SERVICE");
            // A missing or non-boolean status reads as false, so the receipt shows the failed
            // state.
            Boolean status = intent.getBooleanExtra("status", false);
            String message = intent.getStringExtra("message");
            String transAmount = intent.getStringExtra("TransAmount");
            String bankRrn = intent.getStringExtra("BankRrn");
            String txnId = intent.getStringExtra("TxnId");
            String transType = intent.getStringExtra("TransType");
            String cardNumber = intent.getStringExtra("CardNumber");
            String cardType = intent.getStringExtra("CardType");
            String bankName = intent.getStringExtra("BankName");

            if (intent.hasExtra("Type")) {
                String type = intent.getStringExtra("Type");
                typeText.setText(type);
            } else {
                typeLayout.setVisibility(View.GONE);
            }

            if (intent.hasExtra("TerminalId")) {
                String terminalId = intent.getStringExtra("TerminalId");
                terminalIdText.setText(terminalId);
            } else {
                terminalIdLayout.setVisibility(View.GONE);
            }

            if (intent.hasExtra("BalAmount")) {
                String balanceAmount = intent.getStringExtra("BalAmount");
                balanceText.setText(balanceAmount);
            } else {
                balanceLayout.setVisibility(View.GONE);
                // With no balance row, the amount row is centred because it is left alone on its
                // line.
                amountLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            if (intent.hasExtra("TransDate")) {
                String transDate = intent.getStringExtra("TransDate");
                dateText.setText(transDate);
            }

            // The code "BE" hides the amount row, centres the balance row and labels the receipt
            // as a balance enquiry; any other code is labelled a cash withdrawal. For example,
            // "BE" with a BalAmount extra shows only the balance.
            if (service.equals("BE")) {
                amountLayout.setVisibility(View.GONE);
                balanceLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                serviceText.setText(R.string.balance_enquiry);
            } else {
                serviceText.setText(R.string.cash_withdrawal);
            }
            amountText.setText(transAmount);
            bankText.setText(bankName);
            cardNumberText.setText(cardNumber);
            cardTypeText.setText(cardType);
            // Success is shown in green and failure in dark red.
            if (status) {
                statusText.setText(R.string.success);
                statusText.setTextColor(AppGlobals.ColorResolver.resolveColor(this, R.color.green));
            } else {
                statusText.setText(R.string.failed);
                statusText.setTextColor(AppGlobals.ColorResolver.resolveColor(this, android.R.color.holo_red_dark));
            }
            bankRrnText.setText(bankRrn);
            transactionIdText.setText(txnId);
            transactionTypeText.setText(transType);
            messageText.setText(message);
        }
    }

    /**
     * Each item records its action before the shared permission and export path runs.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.miDownloadReceipt) {
            pendingAction = 1;
            requestStoragePermission();
        } else if (item.getItemId() == R.id.miShareReceipt) {
            pendingAction = 2;
            requestStoragePermission();
        } else if (item.getItemId() == R.id.miPrintReceipt) {
            pendingAction = 3;
            requestStoragePermission();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.download_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Only code 1234 is handled. Index 0 is the write permission, since it was requested first,
     * and a cancelled request gives empty arrays, which leads to the denial toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    exportReceiptPdf();
                } else {
                    AppUtils.showToast(this, MessageType.WARNING, getResources().getString(R.string.permission_denied));
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Exports the receipt as PDF and sends it to the printer.
     */
    public void onPrintClick(View v) {
        // Takes the same path as the print menu item, so exportReceiptPdf ends by printing.
        pendingAction = 3;
        requestStoragePermission();
    }

}
