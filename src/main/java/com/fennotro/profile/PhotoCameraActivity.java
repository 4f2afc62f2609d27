/*
 * Captures a photo with a CameraView, saves the JPEG to a new file in the app's pictures
 * directory, and returns that file's absolute path to the calling activity under the "file_path"
 * extra with RESULT_OK. onCreate fills the header from the launch intent, wires the shutter and
 * the front/back toggles, and registers a camera listener. Each picture result is written to disk
 * by FileWriteTask, whose callback sets the result and finishes the activity. isEditMember is set
 * once from the intent and only decides which class the result intent names. The camera is opened
 * in onResume, closed in onPause and destroyed in onDestroy.
 */
package com.fennotro.profile;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.CameraCallback;
import app.camera.FileWriteCallback;
import app.camera.FileWriteTask;
import app.camera.Logger;
import app.camera.LoggerHolder;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.fennotro.edigital_pe.R;
import com.fennotro.other_services.EditMember;

import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.internal.WorkerHandler;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoCameraActivity extends AppCompatActivity {

    public CameraView cameraView;
    public TextView titleView, messageView;
    public FloatingActionButton photoButton, frontButton, backButton;
    public ImageView imageView;
    public Boolean isEditMember = false;

    /**
     * Builds the target file for one capture. File.createTempFile inserts a generated string
     * between the "IMG_" timestamp prefix and ".jpg", so two pictures taken within the same second
     * still get distinct files. getExternalFilesDir can return null when shared storage is
     * unavailable, and createTempFile then uses the system temporary directory. An IOException
     * propagates to the picture callback.
     */
    @SuppressLint("SimpleDateFormat")
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_photo_camera);

        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMessage);
        cameraView = findViewById(R.id.camera);
        photoButton = findViewById(R.id.photoButton);
        imageView = findViewById(R.id.imageView);
        frontButton = findViewById(R.id.frontButton);
        backButton = findViewById(R.id.backButton);

        // Ties the camera to this activity's lifecycle, in addition to the explicit open and close
        // calls in onResume and onPause.
        cameraView.setLifecycleOwner(this);

        Intent intent = getIntent();
        String title, message;
        int photo;
        // The header views and isEditMember are set only when all three extras are present.
        // Otherwise the layout defaults stay, and isEditMember remains false even if its own extra
        // was sent.
        if (intent.hasExtra("Title") && intent.hasExtra("Message") && intent.hasExtra("Photo")) {
            title = intent.getStringExtra("Title");
            message = intent.getStringExtra("Message");
            photo = intent.getIntExtra("Photo", 0);

            titleView.setText(title);
            messageView.setText(message);
            imageView.setImageResource(photo);

            if (intent.hasExtra("isEditMember")) {
                isEditMember = intent.getBooleanExtra("isEditMember", false);
            }
        }

        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraView.takePicture();
            }
        });

        // Runs once per takePicture call. On any failure here, including an IOException from
        // createImageFile, the stack trace is printed and the activity stays open with no result
        // set, so the user can shoot again.
        cameraView.addCameraListener(new CameraCallback() {
            @Override
            public void onPictureTaken(PictureResult result) {
                try {
                    File photoFile = createImageFile();
                    FileWriteCallback fileWriteCallback = new FileWriteCallback() {
                        @Override
                        public void onFileWritten(File file) {
                            Intent newIntent;
                            // Both branches carry the same extra; the chosen class is only the
                            // component of the intent handed back through setResult.
                            if (isEditMember) {
                                newIntent = new Intent(PhotoCameraActivity.this, EditMember.class);
                            } else {
                                newIntent = new Intent(PhotoCameraActivity.this, ProfileNew.class);
                            }
                            newIntent.putExtra("file_path", file.getAbsolutePath());
                            setResult(RESULT_OK, newIntent);
                            finish();
                        }
                    };
                    byte[] data = result.getData();
                    Logger logger = LoggerHolder.logger;
                    // new Handler() binds to the looper of the thread running this callback. That
                    // is where onFileWritten is delivered, so setResult and finish run there
                    // rather than on the writer thread.
                    Handler handler = new Handler();
                    // Writes the picture bytes to the file in the background and reports back on the handler
                    WorkerHandler.execute(new FileWriteTask(data, photoFile, handler, fileWriteCallback));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        frontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one of the two toggles is visible at a time: the one that switches to the
                // other camera.
                frontButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                cameraView.setFacing(Facing.FRONT);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frontButton.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                cameraView.setFacing(Facing.BACK);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while the screen is not in the foreground; onResume reopens it.
        cameraView.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.open();
    }
}
