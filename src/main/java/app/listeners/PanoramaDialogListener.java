/*
 * Handles the delete-all and cancel buttons of the panorama dialog built by MapActionListener.
 * Code 0 refreshes the panorama items, then calls updatePanoramaFile with zero coordinates and
 * mode 2 and toasts the message it returns. Any other code toasts "Action Annulée".
 */
package app.listeners;

import android.content.DialogInterface;

import com.lorlevia.GeoMapActivity;

public final class PanoramaDialogListener implements DialogInterface.OnClickListener { // 0 = delete all panoramas, otherwise cancel
    public final int l;
    /**
     * The MapActionListener that built the dialog; its mapActivity supplies the context for the
     * file call and the toasts.
     */
    public final MapActionListener parent;

    public PanoramaDialogListener(MapActionListener act, int linker ) {
        l = linker;
        parent = act;
    }

    @Override
    public void onClick( DialogInterface dialog, int id ) {
        switch (l) {
            case 0: // All
                AppConfig.refreshItems( GeoMapActivity.panoramas );
                GeoMapActivity subject = parent.mapActivity;
                String message = AppConfig.updatePanoramaFile( subject.mapView.getContext( ),
                        0, 0, 0, 0, 2, AppConfig.getTimeLabel() );
                AppConfig.showDelayedToast( subject.mapView.getContext( ), message, 0, 0 );
                break;
            default: // NO
               AppConfig.showDelayedToast( parent.mapActivity.mapView.getContext(), "Action Annulée", 0, 0 );
                break;
        }
    }
}
