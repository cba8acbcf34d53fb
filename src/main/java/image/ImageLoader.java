package image;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

/** Shows a local image, given as a file:// URI, in an ImageView. */
public final class ImageLoader {

    private static ImageLoader instance;

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public void display(String uri, ImageView view) {
        view.setImageBitmap(BitmapFactory.decodeFile(Uri.parse(uri).getPath()));
    }
}
