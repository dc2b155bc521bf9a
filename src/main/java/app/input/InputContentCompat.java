package app.input;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * Content committed by the keyboard (IME): the platform InputContentInfo behind one interface.
 */
public interface InputContentCompat {
    void requestPermission();

    Uri getLinkUri();

    ClipDescription getDescription();

    Object getInfo();

    Uri getContentUri();
}
