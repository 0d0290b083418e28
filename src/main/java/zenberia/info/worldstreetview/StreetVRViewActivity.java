/*
 * Shows a panorama image file in a VR panorama view. The path comes from the intent extra
 * panoImagePath. The file is read into a byte array, decoded to a Bitmap and loaded as one mono
 * image.
 */
package zenberia.info.worldstreetview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public class StreetVRViewActivity extends AppCompatActivity {
    private VrPanoramaView panoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_street_vrview);

        panoView = findViewById(R.id.pano_view);
        panoView.setFullscreenButtonEnabled(true);
        panoView.setInfoButtonEnabled(false);
        panoView.setStereoModeButtonEnabled(true);

        VrPanoramaView.Options options = new VrPanoramaView.Options();
        // TYPE_MONO treats the bitmap as a single panorama shown to both eyes, not a stereo pair.
        options.inputType = VrPanoramaView.Options.TYPE_MONO;

        Bitmap bitmap = null;

        Bundle extras = getIntent().getExtras();
        // Callers must pass panoImagePath. Without extras this line throws, and without the key
        // new File throws on the next line.
        String panoImagePath = extras.getString("panoImagePath");
        File file = new File(panoImagePath);
        byte[] imageBytes = null;

        try (FileInputStream is = new FileInputStream(file)) {
            ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks and writes only the n bytes each read returned.
            while(is.available()>0) {
                byte[] buffer = new byte[1024];
                int n = is.read(buffer);
                swapStream.write(buffer,0,n);
            }
            imageBytes = swapStream.toByteArray();
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("Pano","Save Cache failed!", ex);
        }

        // If reading failed, imageBytes stays null and the activity stays open with an empty
        // panorama view.
        if (imageBytes != null) {
            bitmap = BitmapFactory.decodeByteArray(imageBytes,0,imageBytes.length);
        } else {
            return;
        }
        panoView.loadImageFromBitmap(bitmap,options);
    }

}
