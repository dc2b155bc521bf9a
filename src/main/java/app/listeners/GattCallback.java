/*
 * Drives a BLE GATT session: connecting starts service discovery, discovery enables notifications
 * on the heart rate, blood pressure measurement and pulse oximeter characteristics, and
 * onCharacteristicChanged parses each notification by UUID. Heart rate and oximeter readings go to
 * static AppConfig members, while blood pressure values are only logged. The shared flags follow
 * the session: ready is set on connect and on each heart rate notification, busy on each oximeter
 * notification, and both are cleared with audioFlag on disconnect. Android calls these methods on
 * a binder thread, not the UI thread.
 */
package app.listeners;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.List;

public final class GattCallback extends BluetoothGattCallback {
    public final Context context;
    public final BluetoothAdapter bluetoothAdapter;

    public GattCallback( Context c, BluetoothAdapter btAdapter ) {
        this.context = c;
        bluetoothAdapter = btAdapter;
    }

    @Override
    public final void onConnectionStateChange( BluetoothGatt gatt, int statut, int etat ) {
        if (etat == BluetoothProfile.STATE_CONNECTED) {
            Log.d( "BT", "CONNECT to GATT Server : Discovering Services" );
            AppConfig.ready = true;
            if (gatt != null)
                try {
                    gatt.discoverServices( );
                } catch (SecurityException e) {
                    e.printStackTrace();
                    AppConfig.showDelayedToast( context, "Pas de Bluetooth !", 1, 0 );
                }
        } else if (etat == BluetoothProfile.STATE_DISCONNECTED) {
            if (gatt != null)
                try {
                    gatt.disconnect( );
                } catch (SecurityException e) {
                    e.printStackTrace();
                    AppConfig.showDelayedToast( context, "Pas de Bluetooth !", 1, 0 );
                }
            // Disconnect resets audioFlag, ready and busy, then passes the adapter to
            // AppConfig.disableBluetooth, so the next session starts from cleared flags.
            AppConfig.audioFlag = false;
            Log.d( "BT", "DISCONNECT from GATT Server !" );
            AppConfig.ready = false;
            AppConfig.busy = false;
            AppConfig.disableBluetooth( context, bluetoothAdapter );
        } else
            Log.d( "BT", "On Connexion State Changed : Other !" );
    }

    @Override
    public final void onServicesDiscovered( BluetoothGatt gatt, int status ) {
        Log.d( "BT", "On Services Discovered !" );
        List<BluetoothGattService> gattServices = gatt.getServices( );

        Log.d( "BT", (status == BluetoothGatt.GATT_SUCCESS) ? "onServicesDiscovered : SUCCESS" :
                "onServicesDiscovered - Status : " + status );

        // Services are walked whatever the status; an empty list just skips the loop. Every
        // characteristic whose UUID matches one of the three goes to enableNotifications, even
        // when several services contain it.
        for (BluetoothGattService it : gattServices) {
            List<BluetoothGattCharacteristic> gattCharacteristics =
                    it.getCharacteristics( );
            Log.d( "BT", "OnServiceDiscovered : Size = " + gattCharacteristics.size( ) + " - " + gattCharacteristics );
            for (int i = 0; i < gattCharacteristics.size( ); i++) {
                Log.d( "BT", "SERVICES : " + gattCharacteristics.get( i ).getUuid( ) );

                if (AppConfig.heartRateUuid.equals( gattCharacteristics.get( i ).getUuid( ) ) ||
                        AppConfig.bloodPressureMeasurementUuid.equals( gattCharacteristics.get( i ).getUuid( ) ) ||
                        AppConfig.pulseOximeterUuid.equals( gattCharacteristics.get( i ).getUuid( ) ))
                    AppConfig.enableNotifications( gatt, gattCharacteristics.get( i ) );
            }
        }
    }

    @Override
    public final void onCharacteristicRead( BluetoothGatt g, BluetoothGattCharacteristic c, int status ) {
        // Reads are only logged; the readings themselves arrive as notifications in
        // onCharacteristicChanged.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Log.d( "BT", "NOTIFICATION onCharacteristicRead : " + c.getUuid( ) );
        }
    }

    @Override
    public final void onCharacteristicChanged( BluetoothGatt gatt, BluetoothGattCharacteristic c ) {
        Log.d( "BT", "NOTIFICATION onCharacteristicChanged : " + c.getUuid( ) );
        int nProperty;

        if (AppConfig.heartRateUuid.equals( c.getUuid( ) )) {
            // Byte 0 holds the flags, and bit 0 set means a 16-bit little-endian rate. Bytes 00 48
            // give flag 0 and a UINT8 rate of 72; bytes 01 2C 01 give flag 1 and a UINT16 rate of
            // 300.
            nProperty = c.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 0 );
            int rate = c.getIntValue( (nProperty & 0x01) != 0 ? BluetoothGattCharacteristic.FORMAT_UINT16 :
                    BluetoothGattCharacteristic.FORMAT_UINT8, 1 );

            String debugMsg = AppConfig.audioFlag ? String.format( "Heart Rate : %d - Flag : %d - Status : ON", rate, nProperty ) :
                    String.format( "Heart Rate : %d - Flag : %d - Status : OFF", rate, nProperty );
            Log.d( "BT", debugMsg );

            AppConfig.ready = true;

            AppConfig.setAlertLevel( rate );

        } else if (AppConfig.bloodPressureMeasurementUuid.equals( c.getUuid( ) )) {
            // Here nProperty is the characteristic's properties bitmask, not the flags byte, and
            // it is only logged.
            nProperty = c.getProperties( );
            // Each SFLOAT takes two bytes, so offsets 1, 3 and 5 are adjacent. When the timestamp
            // flag is set, bytes 7 to 13 are skipped before the value read at 14, otherwise it is at 7.
            int bpFlags = c.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 0 );
            float sys = c.getFloatValue( BluetoothGattCharacteristic.FORMAT_SFLOAT, 1 );
            float dia = c.getFloatValue( BluetoothGattCharacteristic.FORMAT_SFLOAT, 3 );
            float mean = c.getFloatValue( BluetoothGattCharacteristic.FORMAT_SFLOAT, 5 );
            float pr = c.getFloatValue( BluetoothGattCharacteristic.FORMAT_SFLOAT, (bpFlags & 0x02) != 0 ? 14 : 7 );

            // The SFLOAT values are truncated to int for %d, so 120.7 logs as 120; the leading 1
            // is a fixed count.
            String debugMsg = String.format( "n° %d - SYS : %d - DIA : %d - Mean : %d - Flag : %d - PR : %d", 1, (int) sys, (int) dia, (int) mean, nProperty, (int) pr );
            Log.d( "BT", debugMsg );

        } else if (AppConfig.pulseOximeterUuid.equals( c.getUuid( ) )) {
            nProperty = c.getProperties( );
            // Two SFLOATs are read, at offsets 1 and 3. The first is narrowed to byte for
            // setSportCode, which keeps its low 8 bits, so 97.0 stays 97; the second is truncated
            // to int for setAlertLevel.
            float prVal = c.getFloatValue( BluetoothGattCharacteristic.FORMAT_SFLOAT, 1 );
            float csu = c.getFloatValue( BluetoothGattCharacteristic.FORMAT_SFLOAT, 3 );
            AppConfig.busy = true;
            AppConfig.setSportCode( ( byte ) prVal );
            AppConfig.setAlertLevel( ( int ) csu );
            String debugMsg = String.format( "SpO2 : %d - FC : %d - Flag : %d", (int) prVal, (int) csu, nProperty );
            Log.d( "BT", debugMsg );

        } else
            Log.d( "BT", "Received Other Component Data" );
    }
}
