// Stand-in for the arvin picture selector's own picker screen. It hands the pick to the system's
// image picker (or camera), copies the picked image into the app's cache and answers with its path
// as an ImageEntity list under "key2". It does not crop.
package net.arvin.pictureselector;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import net.arvin.pictureselector.entities.ImageEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class PictureSelectorActivity extends Activity {

    public static final String EXTRA_CAMERA = "camera";

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = getIntent().getBooleanExtra(EXTRA_CAMERA, false)
                ? new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                : new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (RuntimeException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        File file = new File(getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        boolean saved = false;
        if (resultCode == RESULT_OK && data != null) {
            try (OutputStream out = new FileOutputStream(file)) {
                if (data.getData() != null) {
                    try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    saved = true;
                } else if (data.getParcelableExtra("data") instanceof Bitmap) {
                    saved = ((Bitmap) data.getParcelableExtra("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            } catch (Exception e) {
                saved = false;
            }
        }
        if (saved) {
            // At most one image is ever returned here, whatever setMaxCount asked for; the
            // library's own grid screen lets the user select several images.
            ArrayList<ImageEntity> images = new ArrayList<ImageEntity>();
            images.add(new ImageEntity(file.getAbsolutePath()));
            setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("key2", images));
        } else {
            file.delete();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
