/*
 * Captures one photo with a CameraView and returns the saved file's path to the screen that
 * started this one. onCreate fills the title, message and sample image from the launching intent
 * and wires the button to takePicture. The picture listener writes the bytes to a new file on a
 * worker thread, and the write callback sets RESULT_OK with a "file_path" extra and finishes. The
 * camera is opened in onResume, closed in onPause and destroyed in onDestroy, besides being bound
 * to this activity as lifecycle owner.
 */
package com.fennotro.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.internal.WorkerHandler;
import com.fennotro.edigital_pe.R;
import com.fennotro.other_services.EditMember;

import app.camera.FileWriteCallback;
import app.camera.FileWriteTask;

import app.util.OperatorUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends AppCompatActivity {

    public TextView titleView, messageView;
    public CameraView cameraView;
    public FloatingActionButton photoButton;
    public ImageView imageView;
    /**
     * Chooses the class named in the result intent; stays false unless the launching intent
     * carries Title, Message and Photo and also isEditMember.
     */
    public Boolean isEditMember = false;

    /**
     * Builds the name from "IMG_" and a yyyyMMdd_HHmmss timestamp; createTempFile adds a generated
     * part before ".jpg", so two shots in the same second still get distinct files. If the app's
     * external Pictures directory is null, createTempFile falls back to the system temp directory.
     */
    public static File createImageFile(CameraActivity cameraActivity) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = OperatorUtils.concat("IMG_", timeStamp);
        return File.createTempFile(imageFileName,  ".jpg", cameraActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_camera);

        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMessage);
        cameraView = findViewById(R.id.camera);
        photoButton = findViewById(R.id.photoButton);
        imageView = findViewById(R.id.imageView);
        cameraView.setLifecycleOwner(this);

        Intent intent = getIntent();
        // All three extras must be present; if any is missing the views keep their layout content
        // and isEditMember is never read.
        if ((intent.hasExtra("Title")) && (intent.hasExtra("Message")) && (intent.hasExtra("Photo"))) {
            String imageTitle = intent.getStringExtra("Title");
            String imageMessage = intent.getStringExtra("Message");
            int photoImage = intent.getIntExtra("Photo", 0);
            titleView.setText(imageTitle);
            messageView.setText(imageMessage);
            imageView.setImageResource(photoImage);
            if (intent.hasExtra("isEditMember")){
                isEditMember = intent.getBooleanExtra("isEditMember",false);
            }
        }

        photoButton.setOnClickListener(v -> cameraView.takePicture());
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken(PictureResult result) {

                try {
                    File file = createImageFile(CameraActivity.this);
                    // Runs once the bytes are written; the caller gets this intent only as result
                    // data and reads the absolute path from "file_path", whichever class
                    // isEditMember selected.
                    FileWriteCallback callback = (path) -> {
                        Intent i ;
                        if(isEditMember){
                             i = new Intent(CameraActivity.this, EditMember.class);
                        }
                        else{
                             i = new Intent(CameraActivity.this, ProfileNew.class);
                        }
                        i.putExtra("file_path", path.getAbsolutePath());
                        setResult(RESULT_OK, i);
                        finish();
                    };
                    // Write the picture bytes to the file on a worker thread
                    WorkerHandler.execute(new FileWriteTask(result.getData(), file, new Handler(), callback));
                } catch (Exception e) {
                    // A failure creating the file only prints the trace; no result is set and the
                    // activity stays open, so another shot can be taken.
                    e.printStackTrace();
                }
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
        cameraView.close();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opening here and closing in onPause keeps the camera held only while the screen is in
        // the foreground.
        cameraView.open();
    }
}
