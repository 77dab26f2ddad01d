package altitude.alarm.erol.apps.maps;

import altitude.alarm.erol.apps.R;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a details screen; the extra read here is not yet put into the text view.
 */
public class Legened extends AppCompatActivity {
    private final int id_request_config = -1;

    private final boolean maps_api_ok = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legened);
        TextView tv = findViewById(R.id.details);
        Intent data = getIntent();
        String author = data.getStringExtra("author");

    }
}
