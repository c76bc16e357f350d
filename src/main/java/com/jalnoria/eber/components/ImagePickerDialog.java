package com.jalnoria.eber.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaincar.client.R;

/**
 * Asks where a picture comes from: the camera or the gallery. Taps are routed by view id to
 * onCameraClicked or onGalleryClicked; the handler closes the dialog.
 */
public abstract class ImagePickerDialog extends Dialog implements View.OnClickListener {

    public ImagePickerDialog(Context context) {
        super(context);
        // This must come before setContentView, or the request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_image_picker);
        MyFontTextView cameraView = findViewById(R.id.tvPickCamera);
        MyFontTextView galleryView = findViewById(R.id.tvPickGallery);
        cameraView.setOnClickListener(this);
        galleryView.setOnClickListener(this);
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(layoutParams);
        // A transparent window background lets the layout's own shape show.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Back and outside taps close it without a choice.
        this.setCancelable(true);
    }

    @Override
    public void onClick(View view) {
        // Switching on R.id values needs them to be constants, as they are in an app module. Other
        // views fall through with no action.
        switch (view.getId()) {
            case R.id.tvPickCamera:
                onCameraClicked();
                break;
            case R.id.tvPickGallery:
                onGalleryClicked();
                break;
        }
    }

    public abstract void onCameraClicked();

    public abstract void onGalleryClicked();
}
