/*
 * Loads the image file named by the launching intent's "imagePath" extra and shows it in the
 * layout's image view, decoding it on the main thread during onCreate.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.commonactivities;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;

/**
 * Shows an image course. The extra "imagePath" is the absolute path of the image file.
 */
public class ImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        // The intent must carry extras; without any, getExtras() returns null and this line
        // throws.
        String imagePath = getIntent().getExtras().getString("imagePath");
        ImageView imageView = (ImageView) findViewById(R.id.courseImage);
        // decodeFile returns null when the file is missing or is not an image, which leaves the
        // view empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
    }
}
