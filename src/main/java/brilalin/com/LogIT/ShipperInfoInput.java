/*
 * Collects shipper name, commodity and bill of lading into the shared AppStatus and saves it to
 * the "TruckLogStatus" preferences. Each field starts empty, with the stored value shown only as a
 * hint. On Done, Back or pause, a field is copied into AppStatus only if the user typed something,
 * and the copy marks the status dirty. Done and Back both open DriverInfoInput and close this
 * screen, so Back does not return to whatever screen came before.
 */
package brilalin.com.LogIT;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class ShipperInfoInput extends Activity {

    EditText billOfLadingName;
    EditText shipperName;
    EditText commodityName;

    Button btnDone;

    SharedPreferences savedAppStatus;

    AppStatus TLStatus;

    Intent parentActivityIntent;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shipper_info_input);

        TLStatus = AppStatus.getInstance();

        btnDone = (Button) findViewById(R.id.btnShipperDone);
        btnDone.setOnClickListener(btnDoneClickListener);

        shipperName = (EditText) findViewById(R.id.etShipperName);
        commodityName = (EditText) findViewById(R.id.etCommodity);
        billOfLadingName = (EditText) findViewById(R.id.etBillOfLading);

        savedAppStatus = getSharedPreferences("TruckLogStatus", 0);

        // These are hints, not text, so a field left blank leaves its stored value unchanged,
        // because every save path below skips zero-length input.
        shipperName.setHint(TLStatus.getShipperName());
        commodityName.setHint(TLStatus.getCommodity());
        billOfLadingName.setHint(TLStatus.getBillOfLading());

    }
    /**
     * Replaces the default back behaviour without calling super: it saves, starts DriverInfoInput
     * and finishes. The finish() then triggers onPause, which repeats the same copy and save with
     * the same text.
     */
    public void onBackPressed() {

        if (shipperName.getText().length() != 0) {
            TLStatus.setShipperName(shipperName.getText().toString());
            TLStatus.setDirty(true);
        }
        if (commodityName.getText().length() != 0) {
            TLStatus.setCommodity(commodityName.getText().toString());
            TLStatus.setDirty(true);
        }
        if (billOfLadingName.getText().length() != 0) {
            TLStatus.setBillOfLading(billOfLadingName.getText().toString());
            TLStatus.setDirty(true);
        }

        // Re-fetched before each save; it names the same file as the handle taken in onCreate.
        savedAppStatus = getSharedPreferences("TruckLogStatus", 0);
        TLStatus.saveTLStatus(savedAppStatus);

        Intent i=new Intent(this, DriverInfoInput.class);
        startActivity(i);
        finish();
    }

    /**
     * Covers leaving the screen by routes other than Done or Back, so typed text still reaches
     * AppStatus and storage.
     */
    public void onPause () {

        super.onPause();

        if (shipperName.getText().length() != 0) {
            TLStatus.setShipperName(shipperName.getText().toString());
            TLStatus.setDirty(true);
        }
        if (commodityName.getText().length() != 0) {
            TLStatus.setCommodity(commodityName.getText().toString());
            TLStatus.setDirty(true);
        }
        if (billOfLadingName.getText().length() != 0) {
            TLStatus.setBillOfLading(billOfLadingName.getText().toString());
            TLStatus.setDirty(true);
        }

        savedAppStatus = getSharedPreferences("TruckLogStatus", 0);
        TLStatus.saveTLStatus(savedAppStatus);

    }

    /**
     * Performs the same copy, save and move to DriverInfoInput as onBackPressed.
     */
    public View.OnClickListener btnDoneClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (shipperName.getText().length() != 0) {
                TLStatus.setShipperName(shipperName.getText().toString());
                TLStatus.setDirty(true);
            }
            if (commodityName.getText().length() != 0) {
                TLStatus.setCommodity(commodityName.getText().toString());
                TLStatus.setDirty(true);
            }
            if (billOfLadingName.getText().length() != 0) {
                TLStatus.setBillOfLading(billOfLadingName.getText().toString());
                TLStatus.setDirty(true);
            }

            savedAppStatus = getSharedPreferences("TruckLogStatus", 0);
            TLStatus.saveTLStatus(savedAppStatus);

            Intent i = new Intent(ShipperInfoInput.this, DriverInfoInput.class);
            startActivity(i);
            finish();
        }
    };


}
