/*
 * Shows a finished bill payment's details from a serialized Transaction and turns the on-screen
 * receipt into a one-page PDF saved under Documents, in a folder named after the app. The menu
 * items and the print button store the wanted follow-up in pendingAction, then call
 * checkPermissionAndSave. That method either saves at once or asks for storage permission and lets
 * onRequestPermissionsResult save later. saveReceiptPdf reads pendingAction only after the file is
 * written, so the field must be set before the permission check; the same value then decides
 * whether the file is viewed, shared or printed.
 */
package com.fennotro.recharge;

import android.Manifest;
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.fennotro.data.Transaction;
import com.fennotro.edigital_pe.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;

import app.network.AppUtils;
import app.network.DocumentPrinter;
import app.network.MessageType;
import app.network.TransactionStatus;
import app.compat.AppGlobals;
import app.activity.PermissionUtils;

public class BillPaymentReceipt extends AppCompatActivity {
    public TextView amountText, dateText, operatorNameText, consumerNumberText, serviceText, statusText, transactionIdText, operatorReferenceText, messageText, consumerNameText, billAmountText;
    public ImageView operatorImage;
    public LinearLayout receiptLayout, consumerNameLayout, serviceChargesLayout;
    /**
     * Holds the latest capture of receiptLayout; each save replaces it with the page-sized scaled
     * copy.
     */
    public Bitmap generateBitmap;

    // 1 = view, 2 = share, 3 = print
    public int pendingAction = 0;

    /**
     * Draws receiptLayout into a bitmap at its current size, so this must run after the layout has
     * been measured and drawn, since the bitmap takes the layout's width and height. Any exception
     * inside the try, from opening the stream to starting the follow-up, is only printed to the
     * log and the user sees no message.
     */
    public final void saveReceiptPdf() {
        Bitmap bitmap = Bitmap.createBitmap(receiptLayout.getWidth(), receiptLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        receiptLayout.draw(canvas);
        generateBitmap = bitmap;

        try {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int width = displaymetrics.widthPixels;
            // The page keeps the receipt's aspect ratio at the screen width. For example, a
            // 1080-pixel-wide display and a 720x1440 layout give a height of 1080 * (1440 / 720.0)
            // = 2160, so the page is 1080x2160.
            int height = (int) (displaymetrics.widthPixels * ((double) receiptLayout.getHeight() / (double) receiptLayout.getWidth()));

            PdfDocument document = new PdfDocument();
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(width, height, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);

            Canvas canvas2 = page.getCanvas();
            Paint paint = new Paint();
            canvas2.drawPaint(paint);
            // Scaling to exactly the page size makes the capture fill the whole page when it is
            // drawn at the origin.
            generateBitmap = Bitmap.createScaledBitmap(generateBitmap, (int) width, (int) height, true);
            paint.setColor(Color.BLUE);
            canvas2.drawBitmap(generateBitmap, 0, 0, paint);
            document.finishPage(page);

            // The file name comes from the shown consumer number and transaction ID: 9876543210
            // and TX1 give 9876543210 (TX1).pdf.
            String fileName =  consumerNumberText.getText().toString().trim() + " (" + transactionIdText.getText().toString().trim() + ")";
            OutputStream outputStream;
            Uri fileUri;
            // From Android Q the PDF is inserted through MediaStore under Documents/<app name>/,
            // and the returned content URI is used for the follow-up; this path needs no storage
            // permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".pdf");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/" + getResources().getString(R.string.app_name) + "/");
                Uri collection = MediaStore.Files.getContentUri("external");
                fileUri = resolver.insert(collection, contentValues);
                outputStream = resolver.openOutputStream(Objects.requireNonNull(fileUri));
            } else {
                // Before Q the file is written straight to the public Documents folder, and the
                // app folder is created if it is missing. A FileProvider URI under the app's
                // authority is built so that other apps can be handed the file.
                String saveLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/" + getResources().getString(R.string.app_name);
                File file = new File(saveLocation);
                if (!file.exists()) {
                    file.mkdirs();
                }

                File filePath = new File(saveLocation, fileName + ".pdf");
                outputStream = new FileOutputStream(filePath);
                fileUri = FileProvider.getUriForFile(this, "com.fennotro.edigital_pe.fileprovider", filePath);
            }

            document.writeTo(outputStream);
            Objects.requireNonNull(outputStream);
            outputStream.close();
            document.close();

            // pendingAction decides what happens to the saved file: 1 opens it in a PDF viewer, 2
            // offers a share chooser and 3 passes it to DocumentPrinter. Any other value just
            // leaves the file saved.
            if (pendingAction == 1) {
                Intent pdfViewIntent = new Intent(Intent.ACTION_VIEW);
                pdfViewIntent.setDataAndType(fileUri, "application/pdf");
                pdfViewIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pdfViewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivity(pdfViewIntent);
                } catch (ActivityNotFoundException e) {
                    // When no installed app can show a PDF, the file stays saved and an error
                    // toast says so.
                    AppUtils.showToast(BillPaymentReceipt.this, MessageType.ERROR, getResources().getString(R.string.no_application_available_to_view_pdf));
                }
            } else if (pendingAction == 2) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/pdf");
                shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                // The read grant lets the receiving app open the content or FileProvider URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share using"));
            } else if (pendingAction == 3) {
                DocumentPrinter.printDocument(BillPaymentReceipt.this, fileUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When write permission is missing before Android Q (from Q, MediaStore needs none), it asks
     * for write and read with code 1234. Saving then
     * continues in onRequestPermissionsResult only if that is granted.
     */
    public final void checkPermissionAndSave() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && AppGlobals.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            int permissionState = PermissionUtils.permissionState;
            boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            if (showRationale)
                PermissionUtils.requestPermissions(BillPaymentReceipt.this, permissions, 1234);
            else
                PermissionUtils.requestPermissions(BillPaymentReceipt.this, permissions, 1234);
        } else {
            // On Android Q and later, or when write permission is already held, the save happens
            // at once.
            saveReceiptPdf();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each receipt menu item stores its follow-up code before the permission check, because
        // the save may only run later in onRequestPermissionsResult.
        if (item.getItemId() == R.id.miDownloadReceipt) {
            pendingAction = 1;
            checkPermissionAndSave();
        } else if (item.getItemId() == R.id.miShareReceipt) {
            pendingAction = 2;
            checkPermissionAndSave();
        } else if (item.getItemId() == R.id.miPrintReceipt) {
            pendingAction = 3;
            checkPermissionAndSave();
        }
        // Handled items still return the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The print button does the same as the print menu item: it stores code 3, then runs the
     * permission check.
     */
    public void onPrintClick(View view) {
        pendingAction = 3;
        checkPermissionAndSave();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_payment_receipt);

        getSupportActionBar().setTitle(R.string.receipt);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        amountText = findViewById(R.id.tvAmount);
        dateText = findViewById(R.id.tvDate);
        operatorImage = findViewById(R.id.ivOperatorImage);
        operatorNameText = findViewById(R.id.tvOperatorName);
        consumerNumberText = findViewById(R.id.tvConsumerNumber);
        serviceText = findViewById(R.id.tvService);
        statusText = findViewById(R.id.tvStatus);
        transactionIdText = findViewById(R.id.tvTransactionID);
        operatorReferenceText = findViewById(R.id.tvOperatorReference);
        messageText = findViewById(R.id.tvMessage);
        receiptLayout = findViewById(R.id.linear_layout);
        consumerNameLayout = findViewById(R.id.consumerNameLayout);
        serviceChargesLayout = findViewById(R.id.serviceChargesLayout);
        consumerNameText = findViewById(R.id.tvConsumerName);
        billAmountText = findViewById(R.id.tvBillAmount);
        TextView serviceChargesText = findViewById(R.id.tvServiceCharges);

        // Service charges are hidden on every receipt shown here.
        serviceChargesLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Without a Transaction extra, every field keeps the layout's default text.
        if (intent.hasExtra("Transaction")) {
            Transaction t = (Transaction) intent.getSerializableExtra("Transaction");
            dateText.setText(t.getTransactionDateTime());
            AppUtils.loadBannerImage(this, operatorImage, t.getOperatorImage());
            operatorNameText.setText(t.getOperator());
            consumerNumberText.setText(t.getNumber());
            serviceText.setText(t.getServiceType());
            transactionIdText.setText(t.getTransactionID());
            operatorReferenceText.setText(t.getOperatorReference());
            messageText.setText(t.getError());
            consumerNameText.setText(t.getConsumerName());
            billAmountText.setText(t.getAmount());
            amountText.setText(t.getAmount());

            // The status string is compared with each TransactionStatus name to pick a colour and
            // a label; a status that matches none keeps the layout's default status text.
            if (t.getStatus().equals(TransactionStatus.SUCCESS.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.green));
                statusText.setText(R.string.success);
            } else if (t.getStatus().equals(TransactionStatus.FAILED.toString())) {
                statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusText.setText(R.string.failed);
            } else if (t.getStatus().equals(TransactionStatus.PENDING.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.yellow));
                statusText.setText(R.string.pending);
            } else if (t.getStatus().equals(TransactionStatus.REFUND.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.blue));
                statusText.setText(R.string.refund);
            } else if (t.getStatus().equals(TransactionStatus.REQUEST.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.gray));
                statusText.setText(R.string.request);
            }

            // An empty consumer name hides its whole row instead of showing a blank value.
            if (t.getConsumerName().equals(""))
                consumerNameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the items that onOptionsItemSelected matches by ID.
        getMenuInflater().inflate(R.menu.download_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1234: {
                // Only the first result decides whether saving goes ahead, and that is the write
                // permission, which was requested first. A cancelled request gives an empty array
                // and counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveReceiptPdf();
                } else {
                    AppUtils.showToast(BillPaymentReceipt.this, MessageType.WARNING, getResources().getString(R.string.permission_denied));
                }
                break;
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like back.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
